// Stand-in for smrv's SwipeHorizontalMenuLayout: the horizontal swipe menu (all the work is in SwipeMenuLayout).
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {
    public SwipeHorizontalMenuLayout(Context context) { super(context); }
    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
