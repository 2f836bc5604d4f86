/*
 * Provides a custom View with pan and pinch-zoom state that subclasses draw from, plus a shared
 * anti-aliased Paint, stroke widths and theme-dependent X bitmaps. Each touch event goes first to
 * a GestureDetector for taps. Unless the view is locked or ignoring touch, it then goes to a
 * ScaleGestureDetector that accumulates pendingScale, and to manual tracking that sums finger
 * movement into offsetX and offsetY. After each such event the pending scale is folded into scale,
 * invalidateContent is called and the update listener notified. The computeScale family turns a
 * bounding box into a zoom factor that fits the available size.
 */
package ui.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;

import app.scoring.Size;
import app.scoring.Point2;

import app.shotgun2.BoundingBox;

import app.util.DebugLog;
import app.util.Utilities;

public abstract class BaseScalableView extends View {

    public Paint paint;
    protected float thinStroke;
    protected float thickStroke;
    // Tracks pinch zoom events
    protected ScaleGestureDetector scaleDetector;
    protected Bitmap grayXBitmap, redXBitmap;
    /**
     * Product of pinch factors since the last touch event; onTouchEvent multiplies it into scale
     * and resets it to 1.
     */
    protected float pendingScale = 1;
    protected float scale = 1;
    public float offsetY = 0;
    public float offsetX = 0; // Offset from panning

    // Used for calculating touch events and panning
    protected float deltaX = 0, deltaY = 0;
    /**
     * Position of the previous touch sample, used as the anchor for the next move delta.
     */
    protected float lastX = -1, lastY = -1;
    protected float touchX, touchY;
    protected int activePointerId = INVALID_POINTER_ID;
    /**
     * Size multiplier for drawing; AnimatedBoardView scales its halo and highlight radii by it.
     */
    protected float baseScale = 1;
    public int viewWidth;
    public int viewHeight;
    /**
     * Lower bound on the box dimension computeScale divides by, so tiny or zero-sized boxes still
     * give a positive divisor.
     */
    protected float minScale = 0.2f;
    protected boolean useSettingsFlag = false; // read from the trace autozoom setting
    protected boolean hasDrawn = false; // true once the content has been invalidated after the first size change
    protected boolean applyScale = true; // set to false if you don't want to apply the pending scale to the new scale
    public OnUpdateListener updateListener = null; // called after every handled touch event
    public boolean isScrolling = false; // set to true by gesture detector when it detects scroll
    public boolean locked = false; // if true touch events are not handled
    protected boolean ignoreTouch = false; // set to true to ignore touch unless scrolling
    protected Point2 selectedPoint = null;

    public BaseScalableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public abstract void onTick();

    public void onCleared() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // the first time onSizeChanged is called the view dimesions will be known so try to draw
        if (!hasDrawn) {
            hasDrawn = true;
            invalidateContent();
        }
    }

    protected void initView() {
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        thinStroke = Utilities.dpToPx(1.25f);
        thickStroke = Utilities.dpToPx(1.75f);

        // The gray X resource depends on the theme at construction, while redXBitmap always loads
        // the same drawable.
        if (AppSettings.getInstance().isLightTheme()) {
            grayXBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gray_x);
        } else {
            grayXBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.red_x);
        }

        redXBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.real_red_x);

        // detect pinching to scale
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        // grab variables from settings
        useSettingsFlag = AppSettings.getInstance().isTraceAutozoom();
    }

    public void resetTransform() {
        offsetX = 0;
        offsetY = 0;
        scale = 1;
    }

    public float scaleFit(Size dot, BoundingBox transform) {
        return computeScale(dot, transform, Utilities.dpToPxInt(20));
    }

    public float computeScale(Size dot, BoundingBox transform, float padding) {
        float scale = 1;

        // An empty box keeps the factor at 1.
        if (!transform.isEmpty()) {

            float width = transform.getWidth();
            float height = transform.getHeight();

            // If fitting the box to the available width would make it taller than the available
            // height, height is the limit, and the box height is compared instead (hence width =
            // height). E.g. available 1000x500, box 200x200, padding 20, scale 1: 1000/200*200 =
            // 1000 > 500, so 480 / 200 gives 2.4.
            if (dot.width / width * height > dot.height) {
                // Scale by height
                scale = dot.height - padding;
                width = height;
            } else {
                // Scale by width
                scale = dot.width - padding;
            }

            float comparisonSize = width < minScale ? minScale : width;

            // Dividing by comparisonSize / this.scale equals multiplying the fit ratio by the
            // current scale.
            return scale / (comparisonSize / this.scale);

        }

        return scale;
    }

    // Scale range rectangle into the screen
    public float defaultScale(BoundingBox transform) {
        return computeScale(new Size(viewWidth, viewHeight), transform, Utilities.dpToPxInt(20));
    }

    public float scaleWithMargin(BoundingBox transform, float margin) {
        return computeScale(new Size(viewWidth, viewHeight), transform, margin);
    }

    /**
     * Clearing the flag makes the next onSizeChanged call invalidateContent again.
     */
    public void setHasDrawn(boolean hasDrawn) {
        this.hasDrawn = hasDrawn;
    }

    // ================================ TOUCH EVENTS ================================


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // For ACTION_DOWN the detector returns onDown's value, which is true only when locked, so
        // a locked view consumes down events here; single tap ups also come back true and run
        // onTap.
        boolean gesture = gestureDetector.onTouchEvent(ev);

        // If gesture detector consumed the event return
        if (gesture) {
            if (tapPending) {
                tapPending = false;
                isScrolling = false;
                onTap(ev);
            }
            return true;
        }

        // When locked, the remaining events return false and neither pan nor zoom.
        if (locked) {
            isScrolling = false;
            return false;
        }

        // With ignoreTouch set, events are swallowed until the GestureDetector's onScroll sets
        // isScrolling; from then on they pan as usual.
        if (ignoreTouch && !isScrolling) {
            // A new gesture still sets the anchor, so a later scroll measures from its own start.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = ev.getX();
                lastY = ev.getY();
                activePointerId = ev.getPointerId(0);
            }
            return true;
        }

        // Runs before the offsets are updated, so onScale's pendingScale and scaled offsets are
        // applied by this same event.
        scaleDetector.onTouchEvent(ev);

        final int action = MotionEventCompat.getActionMasked(ev);
        float x = ev.getX(), y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!ignoreTouch) {
                    isScrolling = true;
                }

                lastX = x;
                lastY = y;
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Store current touch position
                touchX = x;
                touchY = y;

                float dx = x - lastX;
                float dy = y - lastY;

                deltaX += dx;
                deltaY += dy;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                isScrolling = false;
                break;
            // Lifting the active finger hands tracking to the other of the first two pointers and
            // re-anchors lastX and lastY to it, so the next move does not jump by the gap between
            // fingers.
            case MotionEvent.ACTION_POINTER_UP: {
                isScrolling = false;
                int pointerIndex = ev.getActionIndex();
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                    activePointerId = ev.getPointerId(newIndex);
                }
                break;
            }
        }

        // Flushes the accumulated movement into the pan offsets and clears it, so each movement is
        // applied once.
        offsetX += deltaX;
        offsetY += deltaY;
        deltaX = 0;
        deltaY = 0;

        // With applyScale false the pinch factor is dropped, since pendingScale is reset either
        // way.
        if (applyScale) {
            scale *= pendingScale;
        }

        pendingScale = 1;

        invalidateContent();

        if (updateListener != null) {
            updateListener.onUpdate();
        }

        return true;
    }

    /**
     * Set by onSingleTapUp inside the GestureDetector call and consumed in onTouchEvent.
     */
    private boolean tapPending = false; // set to true on single tap up, cleared once the tap has been handled

    protected void onTap(MotionEvent ev) {
        DebugLog.logInfo("BaseScalableView", "didTap");
    }

    // Called on single tap up with the tapped position
    protected void onSingleTap(Point2 point) {
    }

    private GestureDetector gestureDetector;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (locked) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            DebugLog.logInfo("BaseScalableView", "onSingleTapUp");
            tapPending = true;
            // onSingleTap receives the position immediately; onTap runs afterwards from
            // onTouchEvent with the full event.
            onSingleTap(new Point2(e.getX(), e.getY()));
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning false lets the move continue into the manual pan code; setting isScrolling
            // is what lifts the ignoreTouch gate.
            isScrolling = true;
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Offsets are scaled by the same factor as the zoom, so panned content keeps its place
            // relative to the origin; e.g. factor 1.1 turns offsetX 100 into 110.
            pendingScale *= detector.getScaleFactor();
            offsetX *= detector.getScaleFactor();
            offsetY *= detector.getScaleFactor();

            return true;
        }
    }

    private static final int INVALID_POINTER_ID = -1;

    public interface OnUpdateListener {
        void onUpdate();
    }

    protected abstract void invalidateContent();
}
