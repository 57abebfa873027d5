// Stand-in for MPAndroidChart's components.Legend (the stand-in chart draws no legend; only its switch is kept).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
