package com.velrazo.croberts.mantis.modules.military;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.scoring.Point2;
import app.scoring.PointTransform;
import app.scoring2.ShootingTarget;
import app.training.Session;
import app.training.Shot;
import app.util.Utilities;
import ui.board.BaseScalableView;

/**
 * Draws one shooting target of a session as a square face with the shots that landed on it (red)
 * and, unless hideOthers is set, the session's other shots (gray), plus the target's hold point.
 * Land points are projected with the target's calibration size around the centre of the view.
 */
public class ShotPlacementView extends BaseScalableView {

    /** Only the shots placed on this target are drawn. */
    public boolean hideOthers = false;
    /** Touches neither pan nor zoom the view (a preview in a list). */
    public boolean locked2 = false;

    private ShootingTarget target;
    private Session session;

    public ShotPlacementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(ShootingTarget target, Session session) {
        this.target = target;
        this.session = session;
    }

    /**
     * Copies locked2 into the base class's locked on each tick. Shots are loaded for the square
     * face size, so loading waits until the view has been measured.
     */
    @Override
    public void onTick() {
        locked = locked2;
        if (target != null && viewWidth > 0) {
            target.loadShots(session, Math.min(viewWidth, viewHeight));
        }
        invalidate();
    }

    @Override
    protected void invalidateContent() {
        onTick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (target == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The face is a square of the shorter side, centred, e.g. 800 x 600 gives a 600 square
        // from x 100 to 700.
        int size = Math.min(viewWidth, viewHeight);
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        canvas.save();
        // Pan, then zoom about the centre. This applies alike to the face, the shots and the hold
        // point.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale, centerX, centerY);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        canvas.drawRect(centerX - size / 2f, centerY - size / 2f, centerX + size / 2f, centerY + size / 2f, paint);

        float radius = Utilities.dpToPx(4);
        if (!hideOthers && session != null) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
            // Other shots are drawn first, so this target's red shots sit on top of them.
            for (Object o : (ArrayList) session.getShots()) {
                // Shots placed on this target are skipped here and drawn red below.
                if (!target.shots.contains(o)) {
                    drawShot(canvas, (Shot) o, size, centerX, centerY, radius);
                }
            }
        }
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
        for (Object o : target.shots) {
            drawShot(canvas, (Shot) o, size, centerX, centerY, radius);
        }

        if (target.holdPoint != null && target.calibration != null) {
            // toScreen gives an offset from the face centre, which is added to the view centre.
            Point2 hold = PointTransform.toScreen(target.holdPoint, size, size, target);
            // The hold point is a ring twice the shot radius, still in red.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickStroke);
            canvas.drawCircle(centerX + hold.x, centerY + hold.y, radius * 2, paint);
        }
        canvas.restore();
    }

    private void drawShot(Canvas canvas, Shot shot, int size, float centerX, float centerY, float radius) {
        Point2 land = shot.getLandPoint();
        // Shots with no land point, or a target with no calibration, draw nothing.
        if (land == null || target.calibration == null) {
            return;
        }
        Point2 p = PointTransform.toScreen(land, size, size, target);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX + p.x, centerY + p.y, radius, paint);
    }
}
