/*
 * Callbacks that SwipeControl passes on from its swipe menu: opens and closes of the start and end
 * menus, plus taps on the menu layout.
 */
package com.brivotor.a2bis.Utils.SwipeControl;

import android.view.View;

import com.tubb.smrv.SwipeMenuLayout;

public interface ISwipeControlListener
{
    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);
    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);
    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);
    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);
    void onClick(View view);
}
