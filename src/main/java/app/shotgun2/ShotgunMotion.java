/*
 * A trace point extended with drill flags, an order that defaults to 1, and a ShotgunProblem
 * sample list created on first use. AbstractShotgunChart reads order as a 1-based shot index.
 * getIntValue picks defaultColor or color according to the static ShotgunController.useDecimal
 * flag. getValue reads a component of the inherited delta chosen by label and orientation.
 */
package app.shotgun2;

import app.scoring.TracePoint;

import java.util.ArrayList;

public class ShotgunMotion extends TracePoint {
    private String tag = "ShotgunMotion";
    public String label;
    public int order;
    public boolean pinned;
    public boolean dropped;
    public boolean reversed;
    public boolean mirrored;
    public boolean flipped;
    public boolean marked;
    public ArrayList samples;
    public boolean holdPoint;
    public boolean mount;
    public boolean lockon;
    public boolean flagged;
    public boolean truncated;
    public boolean discarded;
    public boolean clamped;

    public ShotgunMotion(float x, float y) {
        super(x, y);
        this.label = null;
        this.order = 1;
        this.pinned = false;
        this.dropped = false;
        this.reversed = false;
        this.mirrored = false;
        this.flipped = false;
        this.marked = false;
        this.samples = null;
    }

    public void addSample(ShotgunProblem sample) {
        // samples stays null until the first addSample; hasSamples treats null and empty alike.
        if (samples == null) {
            samples = new ArrayList();
        }
        samples.add(sample);
    }

    @Override
    protected ShotgunMotion clone() {
        // Copies base state plus marked, order, pinned, dropped, reversed, holdPoint, mount and
        // lockon; other flags keep constructor values. samples refers to the same list, so a
        // sample added through either object appears in both.
        ShotgunMotion result = new ShotgunMotion(x, y);
        result.copyFrom(this);
        result.marked = this.marked;
        result.order = this.order;
        result.pinned = this.pinned;
        result.dropped = this.dropped;
        result.reversed = this.reversed;
        result.holdPoint = this.holdPoint;
        result.mount = this.mount;
        result.lockon = this.lockon;
        result.samples = this.samples;
        return result;
    }

    public int getIntValue() {
        if (ShotgunController.useDecimal) {
            return this.defaultColor;
        }
        return this.color;
    }

    /**
     * TOTAL returns the magnitude for any orientation. HORIZONTAL returns deltaY, made absolute
     * under Velocity Summation. Any other label, VERTICAL included, returns deltaX, made absolute
     * under Velocity Summation. label must not be null, since equals is called on it.
     */
    public Float getValue(String label, String orientation) {
        if (label.equals(ShotgunController.totalKey)) {
            return delta.magnitude;
        }
        if (label.equals(ShotgunController.horizontalKey)) {
            if (orientation.equals(ShotgunController.velocitySummationKey)) {
                return Math.abs(delta.deltaY);
            }
            return delta.deltaY;
        }
        if (orientation.equals(ShotgunController.velocitySummationKey)) {
            return Math.abs(delta.deltaX);
        }
        return delta.deltaX;
    }

    public boolean hasSamples() {
        return samples != null && samples.size() > 0;
    }

}
