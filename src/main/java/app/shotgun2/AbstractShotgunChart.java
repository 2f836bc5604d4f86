/*
 * Turns a list of ShotgunMotion samples into colored screen paths. rebuildPaths maps each motion
 * to screen space with transform and records each mapped point in pathBuilder. It joins the points
 * into ColoredPath curves and starts a new path whenever the next motion's color differs. The line
 * width comes from the hitFlag of the shot in currentSet at position order minus one. The scale,
 * center and origin fields inherited from TraceBase must be set before rebuildPaths runs.
 */
package app.shotgun2;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TraceBase;

import java.util.ArrayList;

public abstract class AbstractShotgunChart extends TraceBase {
    public ArrayList<ShotgunMotion> motions;
    public BoundingBox pathBuilder;
    public ShotgunShotPair currentSet;
    protected Point2 center;

    public AbstractShotgunChart() {
        motions = new ArrayList<ShotgunMotion>();
        pathBuilder = new BoundingBox();
        currentSet = new ShotgunShotPair();
    }

    /**
     * Writes the mapped point into the motion's own origin, so calling it again on the same motion
     * recomputes the same values. Y is negated, so larger values appear higher on screen. Example:
     * x 5, centerX 2, scaleX 10, originX 0 gives 30; y 5, centerY 0, scaleY 10, originY 100 gives
     * 50.
     */
    private ShotgunMotion transform(ShotgunMotion motion) {
        motion.getOrigin().x = ((motion.x - centerX) * scaleX) + originX;
        motion.getOrigin().y = -((motion.y - centerY) * scaleY) + originY;
        return motion;
    }

    public void clearMotions() {
        super.reset();
        this.motions = new ArrayList<ShotgunMotion>();
    }

    public Point2 getCenter() {
        return center;
    }

    public void rebuildPaths() {
        paths = new ArrayList<ColoredPath>();
        pathBuilder.reset();
        // With empty bounds, paths stays an empty list and no motion is transformed.
        if (bounds.isEmpty()) {
            return;
        }
        ColoredPath current = null;
        ShotgunMotion previous;
        ShotgunMotion future;
        Point2 initial;
        Point2 terminal;
        // The width carries over from the last motion that matched a shot, and stays 1 until one
        // does.
        int lineWidth = 1;
        for (int i = 0; i < motions.size(); i++) {
            ShotgunMotion motion = (ShotgunMotion) motions.get(i);
            motion = transform(motion);
            pathBuilder.addPoint(motion.getOrigin());
            // order counts from 1, so order 1 selects shot index 0; an out-of-range order keeps
            // the previous width.
            int index = motion.order - 1;
            if (index >= 0 && index < currentSet.shots.size()) {
                ShotgunShot shot = (ShotgunShot) currentSet.shots.get(index);
                lineWidth = shot.hitFlag;
            }
            if (i == 0) {
                current = new ColoredPath(motion.getIntValue());
                current.lineWidth = lineWidth;
                current.closed = motion.isLocked;
                current.greyed = motion.isVisible;
                current.addPoint(motion.getOrigin());
            } else if (i >= motions.size() - 2) {
                if (current != null) {
                    current.addPoint(motion.getOrigin());
                }
            } else {
                previous = (ShotgunMotion) motions.get(i - 1);
                previous = transform(previous);
                future = (ShotgunMotion) motions.get(i + 1);
                future = transform(future);
                initial = previous.getOrigin();
                terminal = future.getOrigin();
                Point2 near = motion.getOrigin();
                ShotgunMotion following = (ShotgunMotion) motions.get(i + 2);
                following = transform(following);
                Point2 far = following.getOrigin();
                // a new path starts whenever the next motion changes color
                int newColor = future.getIntValue();
                if (current.color != newColor) {
                    paths.add(current);
                    current = new ColoredPath(newColor);
                    current.lineWidth = lineWidth;
                    // The new path starts at the current point so it joins the end of the previous
                    // path.
                    current.addPoint(near);
                    current.closed = future.isLocked;
                    current.greyed = future.isVisible;
                }
                // Draw shape using previous one
                current.addCurve(initial, near, terminal, far);
                current.addPoint(terminal);
            }
        }
        // current is null only when there are no motions, since index 0 always creates a path.
        if (current != null) {
            paths.add(current);
        }
    }
}
