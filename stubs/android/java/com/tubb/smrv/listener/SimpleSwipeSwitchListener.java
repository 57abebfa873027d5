// Stand-in for smrv's listener.SimpleSwipeSwitchListener: told when a swipe menu has fully opened or closed again.
package com.tubb.smrv.listener;

import com.tubb.smrv.SwipeMenuLayout;

public class SimpleSwipeSwitchListener {
    public void beginMenuClosed(SwipeMenuLayout swipeMenuLayout) {
    }

    public void beginMenuOpened(SwipeMenuLayout swipeMenuLayout) {
    }

    public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {
    }

    public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
    }
}
