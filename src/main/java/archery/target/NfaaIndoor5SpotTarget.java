/*
 * Builds a 914 x 916 five-spot face from five single-spot children at the four corners and the
 * middle. Drawing and scoring are handed to those children, and this face has no rings of its own.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.scoring.Point2;
import app.scoring.Size;
import archery2.ArrowScore;

public class NfaaIndoor5SpotTarget extends ArcheryTarget {

    public NfaaIndoor5SpotTarget() {
        distances.add(40);
        // Each origin is a child's top-left corner in parent units; the middle spot at (274, 275)
        // puts its center near (458, 459).
        NfaaIndoor1SpotTarget target = new NfaaIndoor1SpotTarget(new Point2(0, 0));
        NfaaIndoor1SpotTarget target2 = new NfaaIndoor1SpotTarget(new Point2(549f, 0));
        NfaaIndoor1SpotTarget target3 = new NfaaIndoor1SpotTarget(new Point2(274f, 275f));
        NfaaIndoor1SpotTarget target4 = new NfaaIndoor1SpotTarget(new Point2(0, 551f));
        NfaaIndoor1SpotTarget target5 = new NfaaIndoor1SpotTarget(new Point2(549f, 551f));
        children.add(target);
        children.add(target2);
        children.add(target3);
        children.add(target4);
        children.add(target5);
        spotCount = 11;
        name = "NFAA Indoor 5 Spot";
        size = new Size(914f, 916f);
    }
    /**
     * Children are drawn without going through fitToCanvas, so the parent's scale and highlight
     * state are copied in first. Each child then recomputes alpha from its own arrows, so a dimmed
     * spot with no arrows stays faint even when its siblings have arrows.
     */
    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        for(Object t:children) {
            ArcheryTarget target = (ArcheryTarget)t;
            target.highlighted = highlighted;
            target.dimmed = dimmed;
            target.scale = scale;
            target.updateAlpha();
            target.drawRings(context, canvas, paint, resources, parent);
            target.drawCrosshair(context, canvas, paint, resources, parent);
        }
    }
    /**
     * The point is passed on unshifted in top-left-based parent units, which is how the children's
     * ring centers are laid out.
     */
    @Override
    public ArrowScore hitTest(Point2 point) {
        return hitTestChildren(point);
    }

    @Override
    public boolean matchesAlias(String name) {
        return name.equals("target_1_4_rings_5_set");
    }
}
