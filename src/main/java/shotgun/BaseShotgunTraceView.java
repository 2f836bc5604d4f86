package shotgun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.shotgun2.ShotgunMotion;
import app.shotgun2.ShotgunShot;
import app.util.DebugLog;
import app.util.Utilities;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ui.board.BaseScalableView;

/**
 * Base view for drawing a shotgun shot trace. Subclasses supply the samples; this class holds the
 * marker icons and the shared drawing helpers.
 */
public abstract class BaseShotgunTraceView extends BaseScalableView {

    /**
     * Only motions whose order equals this value feed the trace line. It starts at 1.
     */
    public int shotIndex = 1;
    public boolean showMarkers = false;

    protected Point2 hoverPoint;

    protected Bitmap redXIcon;
    protected Bitmap warningIcon;
    protected Bitmap goIcon;
    protected Bitmap lockonIcon;
    protected Bitmap mountIcon;

    public int markerSize = 14;

    // set by the velocity charts in initView; no initializers, so the values set there stay
    protected boolean velocityMode;
    protected float lineWidth;
    protected int chartWidth;
    protected int chartHeight;

    public BaseShotgunTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void invalidateContent() {
        DebugLog.logInfo("BaseShotgunTraceView", "MY SIZE didMove");
        this.onTick();
    }

    @Override
    protected void initView() {
        super.initView();

        // Icons are decoded once at init, and every drawMarkers call reuses them.
        this.redXIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.real_red_x);
        this.goIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.go_white);
        this.mountIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mount_white);
        this.warningIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.warning_18);
        this.lockonIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lockon_75);
    }

    /**
     * Draws 12 rings around the point. Radius is i*5*scaleFactor, and ring 0 gets 0.5*scaleFactor
     * instead of zero. Alpha starts at 0.7 and drops 0.06 per ring, so ring 11 is drawn at about
     * 0.04. The paint's alpha is put back to 255 afterwards.
     */
    public void drawRings(Canvas canvas, Point2 point, double scaleFactor) {
        paint.setStrokeWidth((float) Utilities.dpToPx(2.0f));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
        paint.setStyle(Paint.Style.STROKE);
        float alpha = 0.7f;

        // Concentric rings that fade out as they grow
        for (int i = 0; i < 12; i++) {
            float radius = (float) (i * 5.0 * scaleFactor);
            if (i == 0)
                radius = (float) (0.5 * scaleFactor);

            paint.setAlpha((int) (alpha*255));
            canvas.drawCircle(point.x, point.y, radius, paint);

            alpha -= 0.06;
        }

        paint.setAlpha(255);
    }

    /**
     * One icon per motion, centred on its position and markerSize dp wide. When a motion has
     * several flags, only the first in the order shot point (red X), mount, lockon, hold point (go)
     * gets drawn. The warning
     * icon is used only when none of those flags are set and the motion has samples. A motion with
     * no flags and no samples gets no icon.
     */
    protected void drawMarkers(Canvas canvas, ArrayList samples, boolean clockWise) {
        float size = (float) Utilities.dpToPx(this.markerSize);
        RectF rect;

        for (Object sampleObject : samples) {
            ShotgunMotion motion = (ShotgunMotion) sampleObject;
            Point2 point = motion.getOrigin();

            rect = new RectF(point.x - (size / 2), point.y - (size / 2), point.x + (size / 2), point.y + (size / 2));
            if (motion.isHidden)
                canvas.drawBitmap(this.redXIcon, null, rect, this.paint);
            else if (motion.mount)
                canvas.drawBitmap(this.mountIcon, null, rect, this.paint);
            else if (motion.lockon)
                canvas.drawBitmap(this.lockonIcon, null, rect, this.paint);
            else if (motion.holdPoint)
                canvas.drawBitmap(this.goIcon, null, rect, this.paint);
            else if (motion.hasSamples())
                canvas.drawBitmap(this.warningIcon, null, rect, this.paint);
        }
    }

    /**
     * The line runs from the mount position to the shot point of the current shotIndex. The hold
     * point stands in when there is no mount. If several motions match, the last one in the
     * list wins.
     */
    protected void drawTraceLine(Canvas canvas, ArrayList samples, double scaleFactor) {
        Point2 start = null, pivot = null, end = null;

        for (Object sampleObject : samples) {
            ShotgunMotion motion = (ShotgunMotion) sampleObject;

            if (motion.mount && motion.order == shotIndex) {
                start = motion.getOrigin();
            }
            else if (motion.holdPoint && motion.order == shotIndex) {
                pivot = motion.getOrigin();
            }
            else if (motion.isHidden && motion.order == shotIndex) {
                end = motion.getOrigin();
            }
        }

        if (start == null) start = pivot;

        // Without both ends no line can be drawn, so the method returns early.
        if (start == null || end == null) {
            DebugLog.logInfo("BaseShotgunTraceView", "Start and end not found");
            return;
        }

        paint.setStrokeWidth((float) (ShotgunShot.lockonMinScore * scaleFactor));
        paint.setStyle(Paint.Style.STROKE);

        // The line is drawn twice: first a wide light-gray band with width lockonMinScore scaled,
        // then a thin gray line on top.
        ColoredPath path = new ColoredPath(R.color.lightGray);
        path.addPoint(start);
        path.addPoint(end);
        path.draw(canvas, paint, getResources());

        path.color = R.color.mantisGray;
        paint.setStrokeWidth(thinStroke);
        path.draw(canvas, paint, getResources());

        paint.setStyle(Paint.Style.STROKE);
        if (this.hoverPoint != null) {
            drawRings(canvas, this.hoverPoint, scaleFactor);
        }

        paint.setStrokeWidth(thinStroke);
    }

}
