/*
 * Answers every ISwipeControlListener callback by doing nothing. A caller can subclass it,
 * override only the events it needs, and pass it to SwipeControl.setListener.
 */
package com.brivotor.a2bis.Utils.SwipeControl;

import android.view.View;

import com.tubb.smrv.SwipeMenuLayout;

public class SwipeControlListener implements ISwipeControlListener {

    @Override
    public void beginMenuClosed(SwipeMenuLayout swipeMenuLayout) {

    }

    @Override
    public void beginMenuOpened(SwipeMenuLayout swipeMenuLayout) {

    }

    @Override
    public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {

    }

    @Override
    public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {

    }

    @Override
    public void onClick(View view) {

    }
}
