/*
 * Models a scoring target face made of concentric Ring objects. A face can also hold child targets
 * for multi-spot faces, along with the arrows recorded on it and its drawing state (scale and
 * alpha). draw first fits the face's logical size into the parent rectangle, which sets scale. It
 * then picks alpha from the highlight and dim flags, and only then fills and strokes the rings and
 * the crosshair using that scale. Scoring runs through hitTest, which moves a point into ring
 * coordinates and picks the innermost ring that contains it; composite faces hand the point to
 * their children through hitTestChildren. Subclass constructors fill in rings, size, name and
 * distances, and subclasses override the crosshair, ring-drawing and alias hooks.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.scoring.Point2;
import app.scoring.Size;
import app.shotgun2.BoundingBox;
import app.util.DebugLog;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArrowScore;

public abstract class ArcheryTarget {
    private boolean debugOutline = false;
    protected int spotCount = 0;
    protected String name = "";
    /**
     * Null until setMaxScore is called; hasMaxScore treats null or a value of zero or less as
     * unset, and getMaxScore then reports 2000.
     */
    private Integer maxScore;
    /**
     * Ordered from outermost to innermost in the order subclasses add them; hitTest scans from the
     * end so the smallest containing ring wins, and its index is compared with markedRing.
     */
    public ArrayList<Ring> rings;
    private Size preferredSize;
    /**
     * Logical dimensions in target units, 1000 x 1000 by default; fitToCanvas divides the parent
     * rectangle by this to get scale.
     */
    protected Size size;
    /**
     * Pixels per target unit, recomputed by fitToCanvas on each draw and copied into every ring
     * before it is drawn.
     */
    public float scale;
    public boolean enabled;
    public ArrayList<ArcheryTarget> children;
    /**
     * Subclasses multiply ring diameters and size by this to shrink a spot; it stays 1 unless a
     * constructor changes it.
     */
    public float scaleFactor;
    // if origin is null then this is the primary target, otherwise it's a child.
    public Point2 origin;
    public boolean primary;
    // if exclusive only this target can be hit
    public boolean exclusive;
    public boolean highlighted;
    public boolean dimmed;
    public boolean scoresAllRings;
    public ArrayList arrows;
    /**
     * Replaced with a fresh BoundingBox by reset rather than cleared.
     */
    public BoundingBox tally;
    protected int alpha;
    /**
     * Index into rings whose hit sets isX in hitTest; -1 matches no ring.
     */
    protected int markedRing;
    /**
     * Point in target units that subclasses pass to their rings as the ring center; (0, 0) unless
     * a constructor moves it.
     */
    public Point2 center;
    public ArrayList distances;

    /**
     * When this face has children and the shot's extras carry an in-range target_index, the shot
     * is also recorded on that child. It is always added to this face's own list, so a parent
     * holds every arrow and each child holds only its own. An index such as 7 with five children
     * skips the child without error.
     */
    public void recordArrow(ArcheryShot arrow) {
        if(children.size() > 0 && arrow.extras.has("target_index")) {
            int index = arrow.extras.optInt("target_index");
            if (index >= 0 && index < children.size()) {
                ArcheryTarget child = (ArcheryTarget) children.get(index);
                child.recordArrow(arrow);
            }
        }
        arrows.add(arrow);        
    }

    /**
     * Clears this face and its direct children only; children of children are not touched.
     */
    public void reset() {
        arrows.clear();
        tally = new BoundingBox();
        for(Object t:children) {
            ArcheryTarget target = (ArcheryTarget)t;
            target.arrows.clear();
            target.tally = new BoundingBox();
        }
    }

    /**
     * Runs before the subclass constructor body, so subclasses can override size, center,
     * scaleFactor and markedRing afterwards. alpha starts at 255 until updateAlpha runs.
     */
    public ArcheryTarget() {
        maxScore = null;
        rings = new ArrayList();
        preferredSize = null;
        size = new Size(1000f, 1000f);
        enabled = false;
        children = new ArrayList();
        scaleFactor = 1.0f;
        origin = null;
        primary = false;
        exclusive = false;
        highlighted = false;
        dimmed = false;
        scoresAllRings = false;
        arrows = new ArrayList();
        tally = new BoundingBox();
        distances = new ArrayList();
        alpha = 255;
        markedRing = -1;
        center = new Point2(0f, 0f);
    }

    /**
     * fitToCanvas must come first because it sets scale and may translate the canvas. updateAlpha
     * comes before drawing so the rings pick up the current alpha.
     */
    public void draw(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        fitToCanvas(context, canvas, paint, resources, parent);
        updateAlpha();
        drawRings(context, canvas, paint, resources, parent);
        drawCrosshair(context, canvas, paint, resources, parent);
    }

    protected void drawBackground(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {

    }

    /**
     * For each ring, draws the fill (when a fill color is set) and then the stroke, both at the
     * current alpha. Rings run outer to inner, so each inner fill paints over the outer one.
     * ring.scale has to be set because Ring.draw multiplies by its own scale field.
     */
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        for(Object o:rings) {
            Ring ring = (Ring)o;
            ring.scale = scale;
            if(ring.fillColor != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(resources.getColor(ring.fillColor));
                paint.setAlpha(alpha);
                ring.draw(canvas, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(resources.getColor(ring.strokeColor));
            paint.setStrokeWidth(ring.strokeWidth * scale);
            paint.setAlpha(alpha);
            ring.draw(canvas, paint);
        }
    }

    /**
     * Works like drawRings, except the ring at index pass keeps its fill but loses its stroke
     * unless drawSkip is set. drawSkip ends up true when the distance is 2500 or more, the bow
     * type is 4, or scoresAllRings is set. Example: distance 1800, bow type 1, scoresAllRings
     * false and pass 2 leave ring 2 filled but not outlined.
     */
    protected void drawRingsExcept(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent, int pass) {
        int bowType = ArcheryController.getInstance().getBowType();
        boolean longRange = ArcheryController.getInstance().getDistance() >= 2500;
        boolean drawSkip = longRange || scoresAllRings;
        if (!scoresAllRings) {
            // the pass ring is still stroked at long range or for bow type 4
            if(longRange) {
                drawSkip = true;
            } else if(bowType == 4) {
                drawSkip = true;
            }
        }
        for(int x=0; x<rings.size(); x++) {
            Ring ring = (Ring)rings.get(x);
            ring.scale = scale;
            if(ring.fillColor != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(resources.getColor(ring.fillColor));
                paint.setAlpha(alpha);
                ring.draw(canvas, paint);
            }
            // Skips only the stroke; the fill for this ring has already been drawn above.
            if (x == pass && !drawSkip) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(resources.getColor(ring.strokeColor));
            paint.setStrokeWidth(ring.strokeWidth * scale);
            paint.setAlpha(alpha);
            ring.draw(canvas, paint);
        }
    }

    protected void drawCrosshair(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {

    }

    /**
     * A face without children returns a square of the preferred width, or 40 when none is set. A
     * composite face scales its first child's total size by the ratio of its own size to that
     * child's size. Example: 5-spot size 914 x 916 with a 368 x 368 child totalling 40 x 40 gives
     * about 99.3 x 99.6.
     */
    public Size computeTotalSize() {
        float pass = preferredSize == null ? 40 : preferredSize.width;
        if (children.size() > 0) {
            Size childSize = ((ArcheryTarget)children.get(0)).size;
            Size childTotal = ((ArcheryTarget)children.get(0)).computeTotalSize();
            float pw = (childTotal.width * size.width) / childSize.width;
            float ph = (childTotal.height * size.height) / childSize.height;
            return new Size(pw, ph);
        }
        return new Size(pass, pass);
    }

    public int getMaxScore() {
        // Falls back to 2000 whenever hasMaxScore is false.
        return hasMaxScore() ? maxScore : 2000;
    }

    /**
     * Fits the face's aspect ratio into a square of side unit, with the longer side equal to unit,
     * then truncates both to int. Example: 914 x 916 with unit 100 gives height 100 and width
     * 99.78, truncated to 99. Equal sides take the else branch and both become unit.
     */
    public Size getScaledSize(float unit) {
        float pw, ph;
        if (size.width > size.height) {
            pw = unit;
            ph = (size.height / size.width) * unit;
        } else {
            ph = unit;
            pw = (size.width / size.height) * unit;
        }
        return new Size((int)pw, (int)ph);
    }

    public Size getSize() {
        return size;
    }

    /**
     * Returns score 0 with isX false when no ring contains the point.
     */
    public ArrowScore hitTest(Point2 point) {
        ArrowScore score = new ArrowScore(0, false);
        // make the point relative to the target center
        if (origin == null) {
            point = new Point2(point.x - size.width / 2.0, point.y - size.height / 2.0);
        }
        int count = rings.size();
        // Reverse scan over the outer-to-inner list, so the smallest ring containing the point
        // decides the score.
        for (int i=count - 1; i>=0; --i) {
            Ring ring = (Ring)rings.get(i);
            if(ring.containsPoint(point)) {
                score.isX = markedRing == i;
                score.score = ring.score;
                break;
            }
        }
        return score;
    }

    /**
     * Tests every child with the same point and overwrites ringIndex with the child's position in
     * children, not a ring index. The highest score is kept, and on a tie the earlier child wins.
     * A child that is both exclusive and primary ends the loop and wins outright, even with a
     * lower score. When no child beats it, the default ArrowScore is returned.
     */
    public ArrowScore hitTestChildren(Point2 point) {
        ArrowScore score = new ArrowScore();
        for(int i=0; i<children.size(); i++) {
            ArcheryTarget target = (ArcheryTarget)children.get(i);
            ArrowScore childScore = target.hitTest(point);
            childScore.ringIndex = i;
            if (target.exclusive && target.primary) {
                score = childScore;
                break;
            }
            if (childScore.score > score.score) {
                score = childScore;
            }
        }
        return score;
    }

    /**
     * Only each child's first, outermost ring is tested. The point is passed unshifted, so it must
     * already be in the children's coordinates. Children with no rings are skipped, and null is
     * returned when there are no children or none contains the point.
     */
    public ArcheryTarget findChildAt(Point2 screenPoint) {
        ArcheryTarget selected = null;
        if (children.size() == 0) {
            return selected;
        }
        for (int i=0; i<children.size(); ++i) {
            ArcheryTarget target = (ArcheryTarget)children.get(i);
            if (target.rings.size() > 0) {
                Ring ring = (Ring)target.rings.get(0);
                if (ring.containsPoint(screenPoint)) {
                    selected = target;
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Preferred width (or 40) times (ring count - 1) / 10. Example: 6 rings with no preferred size
     * give 40 * 0.5 = 20, so 20 x 20. One ring gives 0, and no rings give -4.
     */
    public Size getPreferredSize() {
        float pass = preferredSize == null ? 40 : preferredSize.width;
        float lf = ((float)rings.size() - 1) / 10.0f;
        float value = pass * lf;
        return new Size(value, value);
    }

    /**
     * Scores like hitTest, but treats the ring at index pass and the ring just outside it (pass -
     * 1) specially. scoreAll is true when the distance is 2500 or more, the bow type is 4, or
     * scoresAllRings is set. Example: pass 3, distance 1800, bow type 1, and a hit in ring 2 worth
     * 9 scores 8.
     */
    protected ArrowScore hitTestSpot(Point2 point, int pass) {
        ArrowScore score = new ArrowScore(0, false); // 0, false
        if (origin == null) {
            point = new Point2(point.x - size.width / 2.0, point.y - size.height / 2.0);
        }
        int bowType = ArcheryController.getInstance().getBowType();
        boolean longRange = ArcheryController.getInstance().getDistance() >= 2500;
        boolean scoreAll = longRange;
        if (!scoreAll) {
            // score all rings at long range or for bow type 4
            if(longRange) {
                scoreAll = true;
            } else {
                scoreAll = bowType == 4;
            }
        }
        if (scoresAllRings) {
            scoreAll = true;
        }
        int count = rings.size();
        for (int i=count-1; i>=0; --i) {
            Ring ring = (Ring)rings.get(i);
            if(ring.containsPoint(point)) {
                // The ring just outside the pass ring loses one point unless scoreAll is set.
                if (i == pass - 1) {
                    score.score = ring.score;
                    if(!scoreAll) {
                        --score.score;
                    }
                } else if(i == pass) {
                    if (scoreAll) {
                        score.isX = true;
                    }
                    score.score = ring.score;
                } else {
                    score.score = ring.score;
                }
                break;
            }
        }
        return score;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onHit(ArrowScore score, int passLine) {

    }

    public boolean hasMaxScore() {
        return maxScore != null && maxScore > 0;
    }

    /**
     * Tries the subclass alias first, then an exact, case-sensitive match against name. With the
     * base matchesAlias, a null argument throws at name.equals.
     */
    public boolean matchesName(String name) {
        if (this.matchesAlias(name)) {
            return true;
        }
        return name.equals(this.name);
    }

    public boolean matchesAlias(String name) {
        return false;
    }

    public void setPreferredSize(Size size) {
        preferredSize = size;
    }

    public void setMaxScore(int score) {
        maxScore = score;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    /**
     * alpha is 255 only when highlighted is true and the face is not both dimmed and empty of
     * arrows; every other combination gives 76. An unhighlighted face is therefore always drawn
     * faint.
     */
    protected void updateAlpha() {
        if (dimmed && arrows.size() == 0) {
            alpha = 76;
        } else {
            if (highlighted) {
                alpha = 255;
            } else {
                alpha = 76;
            }
        }
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }

    /**
     * Takes the smaller of the width and height ratios so the whole face fits without distortion.
     * Example: parent 500 x 800 with size 1000 x 1000 gives scale 0.5 and a 500 x 500 target.
     */
    protected void fitToCanvas(Context context, Canvas canvas, Paint paint, Resources resources, RectF parent) {
        float min = Math.min(parent.width() / size.width, parent.height() / size.height);
        scale = min;
        float targetW = size.width * scale;
        float targetH = size.height * scale;
        float centerW = targetW / 2f;
        float centerH = targetH / 2f;
        // Outlines the parent rectangle, and the scaled paper area centred on the canvas origin,
        // in two colors and logs the fit.
        if (debugOutline) {
            paint.setColor(resources.getColor(R.color.heat_yellow));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(parent, paint);
            paint.setColor(resources.getColor(R.color.heat_teal));
            paint.setStyle(Paint.Style.STROKE);
            DebugLog.logInfo("ArcheryTarget", "Fitting " + size.toString() + " into " + parent.width() + " x " + parent.height() + " :: " + scale);
            RectF paperRect = new RectF(-centerW, -centerH, centerW, centerH);
            canvas.drawRect(paperRect, paint);
        }
        // children are laid out from the top-left corner of the target
        if (hasChildren()) {
            canvas.translate(-centerW, -centerH);
        }
    }
}
