/*
 * Shows or hides the soft keyboard for an activity, and reads the default display's size in pixels
 * or in density-independent units. The size methods go through MainActivity's context, so that
 * context must be available. The dp variant converts each side through Functions.pxToDp.
 */
package com.brivotor.a2bis.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brivotor.a2bis.MainActivity;

public class DeviceHelper {

    public static void setKeyboardVisibility(Activity _activity, boolean visible) {
        InputMethodManager inputManager = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = _activity.getCurrentFocus();
        // When nothing has focus, a new unattached View stands in so there is a view to pass to
        // the input manager.
        if (view == null) {
            view = new View(_activity);
        }
        if (!visible) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static Size getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MainActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static Size getScreenSizeDp() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MainActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Each side is converted and rounded separately; for example, 1080 px at density 2.75
        // gives 393 dp.
        return new Size(Functions.pxToDp(dm.widthPixels), Functions.pxToDp(dm.heightPixels));
    }
}
