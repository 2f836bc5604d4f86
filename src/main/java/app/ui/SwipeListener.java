/*
 * Turns fling gestures on one view into direction strings passed to a SwipeCallback. The
 * constructor attaches itself as the view's touch listener and feeds every touch event into a
 * GestureDetector, whose inner listener measures each fling and calls the matching swipe method.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/*
 * Swipe Events
 * 
 * Detects fling gestures on a view and reports the swipe
 * direction ("TOP", "BOTTOM", "LEFT" or "RIGHT") to the callback.
 */

public class SwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;
    /**
     * Public and not set by the constructor; it must be assigned before the first recognised
     * fling, because the swipe methods call it without a null check.
     */
    public SwipeCallback callback;



//---------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------

    public SwipeListener(Context context, View view) {

        this.detector = new GestureDetector(context, new SwipeListener.GestureListener());
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(this);
    }



//---------------------------------------------------------------------
// Swipe actions
//---------------------------------------------------------------------

    void onSwipeDown() { this.callback.onSwipe("BOTTOM"); }



    void onSwipeLeft() { this.callback.onSwipe("LEFT"); }



    void onSwipeRight() { this.callback.onSwipe("RIGHT"); }



    void onSwipeUp() { this.callback.onSwipe("TOP"); }



//---------------------------------------------------------------------
// Touch handling
//---------------------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning the detector's result consumes the events it handled, which includes every
        // down event because onDown returns true.
        return this.detector.onTouchEvent(event);
    }



//---------------------------------------------------------------------
// Gesture listener for swipe detection
//---------------------------------------------------------------------

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;



        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the rest of the gesture flowing to the detector,
            // without which no fling is reported.
            return true;
        }



        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis wins, and a tie goes to the vertical branch. Distance and
                // velocity on that axis must both exceed 100, in pixels and pixels per second.
                // Example: 150 right and 40 down at 500 px/s horizontally gives RIGHT; 80 right
                // and 30 down fails the distance and reports nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if ((Math.abs(diffX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if ((Math.abs(diffY) > SWIPE_THRESHOLD) && (Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)) {
                    // Screen Y grows downward, so a positive difference is a swipe down.
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception, including one thrown by the callback, is printed and leaves
                // result false.
                exception.printStackTrace();
            }
            return result;
        }
    }



//---------------------------------------------------------------------
// Interface for Swipe Callback
//---------------------------------------------------------------------

    public interface SwipeCallback {

        public void onSwipe(String direction);
    }
}
