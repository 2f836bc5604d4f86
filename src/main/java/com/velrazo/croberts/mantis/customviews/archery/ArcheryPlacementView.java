/*
 * Shows an archery target with the session's shots as numbered markers, and lets a shot be placed
 * by dragging and a child target be zoomed onto. setTarget and setShots load the target and
 * rebuild its recorded arrows. selectTargetAt and assignZoom set zoomPoint on a child; placeShotAt
 * sets focusPoint, hit-tests the point and saves the score on the selected shot. Each ends in
 * onTick, which recomputes baseScale and redraws. onDraw offsets the target by both points,
 * tallies shots and marks the selected shot with the centre marker.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.Point2;
import app.scoring.Size;
import app.training.Shot;

import archery.target.ArcheryTarget;
import archery.ui.BaseTargetView;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArrowScore;
import archery2.TargetTransform;

import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

public class ArcheryPlacementView extends BaseTargetView {
    private String       tag = "ArcheryPlacementView";
    private ArcheryShot selectedShot;
    private ArcheryTarget target;
    /**
     * Child centre in drawn-target pixels relative to the target centre; onDraw multiplies it by
     * baseScale.
     */
    public  Point2 zoomPoint  = null;
    /**
     * Drag origin while placing a shot; onDraw subtracts it unscaled.
     */
    public  Point2 focusPoint = null;
    public  Size   zoomSize   = null;
    public  boolean autoSelect = true;
    private ArrayList shots = new ArrayList();
    public ArcheryPlacementView(Context c, AttributeSet a) {
        super(c, a);
        initView();
    }



    @Override
    public void onTick() {
        boolean dirty = false;
        if(this.focusPoint == null && this.zoomPoint == null) {
            dirty = this.baseScale != 1.0f;
            this.baseScale = 1.0f;
        } else {
            // Read before baseScale changes, so only the move away from scale 1 counts as dirty.
            dirty = this.baseScale == 1.0f;
            if(target.children.size() == 0)this.baseScale = 2.0f;
            else {
                // fit the first child target into the frame, with a margin
                float u = getTargetFrameSize();
                Size sz = target.getScaledSize(u);
                ArcheryTarget r = (ArcheryTarget)(target.children.get(0));
                // Example: target width 100, first child width 50 and drawn width 400 give h = 400
                // × 50 × 1.15 / 100 = 230; if that beats v and u is 400, baseScale ≈ 1.74. The
                // 0.65 margin while placing gives a larger scale.
                float marg = this.focusPoint == null ? 1.15f : 0.65f;
                float h = sz.width * r.getSize().width * marg / target.getSize().width;
                float v = sz.height * r.getSize().height * marg / target.getSize().height;

                float bScale = u / Math.max(h, v);
                this.baseScale = bScale;
            }

        }
        // On a scale change the recorded arrows are rebuilt and the selection re-applied.
        if(dirty) {
            this.setShots(shots);
            this.setShot(this.selectedShot);
        }
        invalidate();
    }

    @Override
    protected void invalidateContent() {

    }

    public ArcheryShot getSelected() {
        return selectedShot;
    }

    public ArcheryTarget getTarget() {
        return target;
    }

    /**
     * Half the ratio of drawn target width to zoomSize width; e.g. 800 over 200 gives 2.
     */
    public float getZoomScaler() {
        if(zoomSize == null) return 1.0f;
        Size sz = target.getScaledSize(getTargetFrameSize());
        float scale = sz.width / zoomSize.width / 2.0f;
        return scale;
    }

    @Override
    protected void initView() {
        super.initView();
        applyScale = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(viewHeight == 0 && viewWidth == 0)return;
        hasDrawn = true;
        int frame = getTargetFrameSize();

        ArcheryTarget archeryTarget = this.target;
        Size sz = archeryTarget.getScaledSize(frame);
        float targetDrawX = (float)(viewWidth / 2.0);
        float targetDrawY = (float)(viewHeight / 2.0);
        if(focusPoint != null) {
            targetDrawX -= focusPoint.x;
            targetDrawY -= focusPoint.y;
        }
        if(this.zoomPoint != null) {
            targetDrawX -= this.zoomPoint.x *  baseScale;
            targetDrawY -= this.zoomPoint.y *  baseScale;
        }
        Point2 targetDrawOrigin = new Point2(targetDrawX, targetDrawY);
        canvas.save();
        canvas.translate(targetDrawOrigin.x, targetDrawOrigin.y);

        // Skipped in mirrored mode and while dragging. With children, a shot goes to the child at
        // its target_index; a missing index gives -1 and the shot is not tallied.
        if(!mirrored && !isScrolling) {
            for (Object obj : shots) {
                Shot s = (Shot) obj;
                Point2 pt = s.getLandPoint();
                if (pt == null) continue;
                TargetTransform xf = new TargetTransform(archeryTarget.getSize().width, archeryTarget.getSize().height);
                xf.scaleX = sz.width;
                xf.scaleY = sz.height;

                pt = xf.toScreen(pt);
                if (archeryTarget.children.size() > 0) {
                    int idx = s.extras.optInt("target_index", -1);
                    if (idx >= 0) {
                        ((ArcheryTarget) archeryTarget.children.get(idx)).tally.includePoint(pt, true);
                    }
                } else {
                    archeryTarget.tally.includePoint(pt, true);
                }
            }
        }

        drawOverlay(canvas, archeryTarget, frame, targetDrawOrigin, false);
        Point2 toCenter = null;
        for(int i = 0; i < shots.size(); i++) {
            Shot s = (Shot)(shots.get(i));
            Point2 pt = s.getLandPoint();
            // Shots with no landing point, or all shots while the controller has no session, are
            // not drawn.
            if(pt == null || ArcheryController.getInstance().getSession() == null) continue;
            TargetTransform xf = new TargetTransform(target.getSize().width, target.getSize().height);
            xf.scaleX = sz.width;
            xf.scaleY = sz.height;
            Point2 screenPt = xf.toScreen(pt);

            DebugLog.logInfo(tag, "Shot " + (i +1) + ": " + pt + " => " + screenPt + " in " + sz.toString() + " on target " + target.getSize().toString());
            // Outside mirrored mode the selected shot gets the centre marker instead of a numbered
            // circle.
            if(s.equals(selectedShot))toCenter = screenPt;
            if(!mirrored && s.equals(selectedShot))continue;
            // Mirrored mode draws every shot, the selected one too, as a violet dot.
            if(mirrored) {
                paint.setAlpha(255);
                paint.setColor(getResources().getColor(R.color.violet));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(screenPt.x, screenPt.y, Utilities.dpToPxInt(2),paint);
            }
            else {
                // Alpha 153 is 60% opacity; the number is left out while dragging.
                paint.setColor(getResources().getColor(R.color.mantisGray));
                paint.setAlpha(153);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(screenPt.x, screenPt.y, Utilities.dpToPxInt(8), paint);
                paint.setStrokeWidth(Utilities.dpToPx(1));
                paint.setColor(getResources().getColor(R.color.white35));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(screenPt.x, screenPt.y, Utilities.dpToPxInt(8), paint);
                if(!isScrolling) {
                    paint.setAlpha(255);
                    paint.setTextSize(Utilities.dpToPxInt(8));
                    float tw = Utilities.dpToPxInt(2);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText((i + 1) + "", screenPt.x - tw, screenPt.y + tw, paint);
                }
            }
        }
        // No centre marker in mirrored mode or while placing a shot.
        if(mirrored)return;
        if(this.focusPoint != null)return;
        if(selectedShot != null && toCenter == null) {
            // selected shot not placed yet: mark the top-left corner of the frame
            float corner = -(frame/2.0f) + Utilities.dpToPx(20);
            toCenter = new Point2(corner, corner);

        }
        if(toCenter == null)return;
        drawCenterMarker(canvas, toCenter);
    }
    /**
     * Converts a touch point to drawn-target pixels: scale by baseScale, divide by getZoomScaler,
     * add the scaled zoomPoint. Example: baseScale 2, scaler 1, pt (10, 5), zoomPoint (30, 20)
     * give (80, 50). A null origin ends placement and clears the zoom first.
     */
    public void placeShotAt(Point2 pt, Point2 origin) {
        this.focusPoint = origin;
        if(origin == null) {
            zoomPoint = null;
            isScrolling = false;
        }
        else isScrolling = true;
        float scaler = getZoomScaler();
        float x = (pt.x * baseScale) / scaler;
        float y = (pt.y * baseScale) / scaler;
        float zX = 0.0f;
        float zY = 0.0f;
        if(zoomPoint != null) {
            zX = (zoomPoint.x * baseScale);
            zY = (zoomPoint.y * baseScale);
        }
        float rawx = x + zX;
        float rawy = y + zY;
        pt = new Point2(rawx, rawy);
        if(isScrolling) {
            if (selectedShot != null) {
                if (zoomSize != null) {
                    Size sz = target.getScaledSize(getTargetFrameSize());
                    Size full = target.getSize();
                    TargetTransform xf = new TargetTransform(full.width, full.height);
                    xf.scaleX = sz.width;
                    xf.scaleY = sz.height;
                    // The normalized point's previous value is scaled by the full target size into
                    // target units for hitTest; the end number passed is the current end index
                    // plus one.
                    Point2 normal = xf.toNormalized(pt);
                    Point2 official = normal.previous;
                    official = new Point2((float)(full.width * official.x),(float)(full.height * official.y));
                    ArrowScore score = target.hitTest(official);
                    target.onHit(score, ArcheryController.getInstance().indexOfCurrentEnd() + 1);
                    selectedShot.saveShotResult(score, normal);
                }
            } else {
                target.reset();
                for (Object obj : shots) {
                    Shot s = (Shot) obj;
                    target.recordArrow((ArcheryShot) s);
                }
            }
        }
        this.onTick();
    }
    /**
     * Does nothing without children, without a selected shot, or when target_index is missing;
     * only a primary child is marked exclusive.
     */
    public void assignZoom() {
        if(target.children.size() != 0 && selectedShot != null) {
            for(Object obj : target.children) {
                ArcheryTarget tt = (ArcheryTarget)obj;
                tt.exclusive = false;
            }
            int idx = selectedShot.extras.optInt("target_index", -1);
            if(idx >= 0) {
                Size sz = target.getScaledSize(getTargetFrameSize() / baseScale);

                ArcheryTarget prop = (ArcheryTarget) target.children.get(idx);
                if (prop.primary) prop.exclusive = true;
                float x = sz.width * prop.origin.x / target.getSize().width;
                float y = sz.height * prop.origin.y / target.getSize().height;
                float w = sz.width * prop.getSize().width / target.getSize().width;
                float h = sz.height * prop.getSize().height / target.getSize().height;
                // Example: drawn width 400, target width 100, child origin x 50 and width 50 give
                // x = 200, w = 200, pX = -100, so zoomPoint.x = 100.
                float pX = -(sz.width / 2.0f) + w / 2.0f;
                float pY = -(sz.height / 2.0f) + h / 2.0f;
                Point2 pt = new Point2(pX + x, pY + y);
                zoomPoint = pt;
                DebugLog.logInfo(tag, "Assign zoom at " + zoomPoint);
            }
        }
    }
    public void selectTargetAt(Point2 pt, boolean fromClick) {
        if(target.children.size() == 0)return;
        // A call not from a click ends any drag and re-enables auto-selection.
        if(!fromClick) {
            isScrolling = false;
            focusPoint = null;
            autoSelect = true;
        }
        // While zoomed, a call only zooms back out.
        if(zoomPoint != null) {
            zoomPoint = null;
            onTick();
            return;
        }
        Size sz = target.getScaledSize(getTargetFrameSize());
        float centerX = pt.x - (viewWidth / 2.0f);
        float centerY = pt.y - (viewHeight / 2.0f);
        TargetTransform xf = new TargetTransform(target.getSize().width, target.getSize().height);
        // Like the other conversions, this one normalizes against the drawn target size.
        xf.scaleY = sz.height;
        xf.scaleX = sz.width;
        boolean sel = false;
        for(Object obj : target.children) {
            ArcheryTarget t = (ArcheryTarget)obj;
            t.exclusive = false;
        }
        float ox = -(sz.width / 2) ;
        float oy = -(sz.height / 2);
        if(autoSelect) {
            // The tap, measured from the view centre, is normalized and scaled to target units for
            // findChildAt.
            Point2 rg = xf.toNormalized(new Point2(centerX, centerY)).previous;
            rg = new Point2((float)(target.getSize().width * rg.x),(float)(target.getSize().height * rg.y));

            ArcheryTarget prop = target.findChildAt(rg);
            if (prop != null) {
                float x = sz.width * prop.origin.x / target.getSize().width;
                float y = sz.height * prop.origin.y / target.getSize().height;
                float w = sz.width * prop.getSize().width / target.getSize().width;
                float h = sz.height * prop.getSize().height / target.getSize().height;
                Point2 dest = new Point2(ox + w / 2 + x, oy + h / 2 + y);
                prop.exclusive = true;
                sel = true;
                zoomPoint = dest;
            }
        }
        // A click that hits no child turns auto-selection off, so later clicks zoom nowhere until
        // a non-click call.
        if(fromClick && !sel)autoSelect = false;
        onTick();
    }
    public void setShot(ArcheryShot s) {
        this.selectedShot = s;
    }
    /**
     * Null becomes an empty list, stored even without a target; only shots with a landing point
     * are recorded.
     */
    public void setShots(ArrayList<Shot> shots) {
        if(shots == null)shots = new ArrayList<>();
        this.shots = shots;
        if(target == null)return;
        target.reset();
        for(Object obj : shots) {
            Shot s = (Shot) obj;
            if(s.getLandPoint() != null) target.recordArrow((ArcheryShot) s);
        }

    }
    public void setTarget(ArcheryTarget t) {
        t.enabled = true;
        target = t;

    }
}
