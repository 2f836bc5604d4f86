/*
 * Horizontal scroll view that reports each scroll change to one listener and can be set to ignore
 * scroll gestures. With scrolling disabled it stops intercepting touches, so children receive
 * them, and it does not claim a gesture on its first down event.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollListener = null;
    private boolean scrollingEnabled = true;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        installTouchListener();

    }

    /**
     * Installs a touch listener that never consumes events
     */
    private void installTouchListener() {

        // Returning false lets every touch continue on to onTouchEvent.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!scrollingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            // The listener runs before the superclass handling; a new setScrollViewListener call
            // replaces it and null turns it off.
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(scrollingEnabled) {
                return super.onTouchEvent(ev);
            } else {
                // While disabled, a down event returns false so the view doesn't take the gesture;
                // later events still reach the superclass.
                return scrollingEnabled;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollingEnabled(boolean value) {
        scrollingEnabled = value;
    }

}
