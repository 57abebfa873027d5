/*
 * The constructor attaches click, switch and fraction listeners to the menu, and when
 * firstAnimation is set it schedules openSwipe. The switch listener relays events to the optional
 * ISwipeControlListener. On an open, though, it first spends the hint flag or checks the wait
 * window, and in those cases it closes the menu instead of relaying. Both openSwipe and closeSwipe
 * post a runnable to a new Handler with a 1000 ms delay, so they must be called on a thread that
 * has a Looper.
 */
package com.brivotor.a2bis.Utils.SwipeControl;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SimpleSwipeSwitchListener;
import com.tubb.smrv.listener.SwipeFractionListener;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.Calendar;
import java.util.Date;

/**
 * Wraps a horizontal swipe menu. It can play a one-time open/close hint and suppress opens that
 * fall within menuOpenWaitTime ms of beginMenuOpenTime, the last open passed on to the listener.
 */
public class SwipeControl
{
    SwipeHorizontalMenuLayout swipeMenu;
    ProgressBar pbarLoading;
    SwipeType swipeType;
    boolean firstAnimation;
    int menuOpenWaitTime;
    /**
     * Opens on both sides stamp beginMenuOpenTime, so an open on one side also starts the wait
     * window for the other.
     */
    Date beginMenuOpenTime, endMenuOpenTime;
    private ISwipeControlListener listener;

    public void setListener(ISwipeControlListener listener)
    {
        this.listener = listener;
    }

    public SwipeControl(SwipeHorizontalMenuLayout swipeMenu, SwipeType swipeType, ProgressBar pbarLoading, boolean firstAnimation, int menuOpenWaitTime)
    {
        this.swipeMenu = swipeMenu;
        this.swipeType = swipeType;
        this.pbarLoading = pbarLoading;
        this.firstAnimation = firstAnimation;
        this.menuOpenWaitTime = menuOpenWaitTime;

        // Until setListener is called, all events are dropped. Opens after the hint are then
        // neither stamped nor closed, so the menu simply stays open.
        listener = null;

        swipeMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onClick(view);
            }
        });

        this.swipeMenu.setSwipeListener(new SimpleSwipeSwitchListener()
        {
            @Override
            public void beginMenuClosed(SwipeMenuLayout swipeMenuLayout) {
                if(listener != null)
                    listener.beginMenuClosed(swipeMenuLayout);
            }

            @Override
            public void beginMenuOpened(SwipeMenuLayout swipeMenuLayout) {

                // The first open after construction clears the flag and closes the menu after
                // closeSwipe's delay, whether it comes from openSwipe's hint or from a user swipe.
                if(SwipeControl.this.firstAnimation)
                {
                    SwipeControl.this.firstAnimation = false;
                    SwipeControl.this.closeSwipe();
                }
                else if(SwipeControl.this.beginMenuOpenTime != null && Math.abs(Calendar.getInstance().getTimeInMillis() - SwipeControl.this.beginMenuOpenTime.getTime()) <= SwipeControl.this.menuOpenWaitTime)
                    SwipeControl.this.closeSwipe();
                else if(listener != null) {
                    // Example: with menuOpenWaitTime 2000, an open at t=10000 ms is stamped and
                    // relayed. An open at t=11500 falls within 2000 ms, so it is closed and not
                    // restamped. An open at t=12500 is relayed and stamps a new time. Math.abs
                    // also counts a clock that moved backwards.
                    SwipeControl.this.beginMenuOpenTime = Calendar.getInstance().getTime();
                    listener.beginMenuOpened(swipeMenuLayout);
                }
            }

            @Override
            public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {
                if(listener != null)
                    listener.endMenuClosed(swipeMenuLayout);
            }

            @Override
            public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {

                if(SwipeControl.this.firstAnimation)
                {
                    SwipeControl.this.firstAnimation = false;
                    SwipeControl.this.closeSwipe();
                }
                else if(SwipeControl.this.beginMenuOpenTime != null && Math.abs(Calendar.getInstance().getTimeInMillis() - SwipeControl.this.beginMenuOpenTime.getTime()) <= SwipeControl.this.menuOpenWaitTime)
                    SwipeControl.this.closeSwipe();
                else if(listener != null)
                {
                    // Only the end side shows the progress bar; closeSwipe is what hides it again.
                    if(SwipeControl.this.pbarLoading != null)
                        SwipeControl.this.pbarLoading.setVisibility(View.VISIBLE);

                    SwipeControl.this.beginMenuOpenTime = Calendar.getInstance().getTime();
                    listener.endMenuOpened(swipeMenuLayout);
                }
            }
        });

        this.swipeMenu.setSwipeFractionListener(new SwipeFractionListener()
        {
            @Override
            public void beginMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float v) {

                // During the hint, once either side reaches 40% open, a 500 ms close starts and
                // the flag is cleared. The switch listener's hint branch then does not run for
                // this open.
                if(SwipeControl.this.firstAnimation && v >= 0.4)
                {
                    swipeMenuLayout.smoothCloseMenu(500);
                    SwipeControl.this.firstAnimation = false;
                }
            }

            @Override
            public void endMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float v) {

                // Applies the same 40% rule to the end side.
                if(SwipeControl.this.firstAnimation && v >= 0.4)
                {
                    swipeMenuLayout.smoothCloseMenu(500);
                    SwipeControl.this.firstAnimation = false;
                }
            }
        });

        // This runs after every listener is attached, so the hint's events pass through the
        // fraction and switch handlers above.
        if(this.firstAnimation)
            openSwipe();
    }

    public void closeSwipe()
    {

        // new Handler() binds to the calling thread's Looper. After a 1000 ms wait, the runnable
        // hides the progress bar and closes the menu over 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                if(SwipeControl.this.pbarLoading != null)
                    SwipeControl.this.pbarLoading.setVisibility(View.GONE);

                if(SwipeControl.this.swipeMenu != null)
                    SwipeControl.this.swipeMenu.smoothCloseMenu(1000);
            }
        }, 1000);
    }

    private void openSwipe()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    if(SwipeControl.this.swipeMenu != null)
                    {
                        // Begin opens the start menu and End opens the end menu. Both requests the
                        // start menu and then the end menu right after it.
                        switch (SwipeControl.this.swipeType)
                        {
                            case Begin:

                                SwipeControl.this.swipeMenu.smoothOpenBeginMenu();
                                break;

                            case End:
                                SwipeControl.this.swipeMenu.smoothOpenEndMenu();
                                break;

                            case Both:

                                SwipeControl.this.swipeMenu.smoothOpenBeginMenu();
                                SwipeControl.this.swipeMenu.smoothOpenEndMenu();
                        }
                    }
                }
                catch (Exception exception)
                {
                    // Errors while opening are shown to the user as an error message instead of
                    // propagating out of the posted runnable.
                    tMessage.show(MainActivity.getActivity(), exception.getMessage(), tMessage.MessageType.Error);
                }
            }
        }, 1000);
    }

    /**
     * Chooses which side openSwipe opens for the hint.
     */
    public enum SwipeType
    {
        Begin,
        End,
        Both
    }
}
