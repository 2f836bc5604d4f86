/*
 * Builds a hold trace from orientation points and rates how steady it was. addPoint appends each
 * point, grows the bounds and feeds a sliding window of at most maxSmoothingPoints points; the
 * window's diagonal becomes the point's offset and a per-sample score that is summed. setShot
 * resets the trace, rebuilds it from a shot's yaw and pitch samples relative to the first sample,
 * and averages those sums into score, which addPoint alone never updates. redraw maps points into
 * view coordinates using the base class's center, scale and origin.
 */
package app.hold;

import com.velrazo.croberts.mantis.R;

import app.scoring.Point2;
import app.scoring.TraceBase;
import app.scoring.TracePoint;
import app.shotgun2.BoundingBox;
import app.training.Shot;

import java.util.ArrayList;

public class HoldTrace extends TraceBase{
    private String tag = "HoldTrace";
    /**
     * A window diagonal at or below this scores a full 100.
     */
    private float stillThreshold = 0.011686015f;
    /**
     * Added on every side of the first point's box, e.g. a point at (0,0) gives a box from -0.5625
     * to 0.5625.
     */
    public float padding = .5625f;
    private BoundingBox smoother = new BoundingBox();
    public ArrayList<TracePoint> points = new ArrayList<>();
    private ArrayList<TracePoint> drawnPoints = new ArrayList<>();

    private float scoreSum = 0;
    private float scoreCount = 0;
    public static int sampleLimit = 200;
    public static int maxSmoothingPoints = 200;
    public BoundingBox displayTrace = new BoundingBox();
    public boolean complete = false;
    public float score = 0;
    private BoundingBox boundingBox = new BoundingBox();

    @Override
    public void reset() {
        super.reset();
        scoreSum = 0;
        scoreCount = 0;
        smoother.reset();
        this.score = 0;
        this.points.clear();
        this.complete = false;
        displayTrace.reset();
        boundingBox.reset();
    }

    public void addPoint(TracePoint point)
    {
        points.add(point);
        this.bounds.addPoint(point);
        // The padded box is built from the first point only; later points grow only the base class
        // bounds.
        if (points.size() == 1) {
            boundingBox.addPoint(point);
            expandBounds(boundingBox);
        }

        this.smoother.includePoint(point, true);

        // Keeps the window to the newest 200 points by dropping the oldest.
        if (this.smoother.points.size() > maxSmoothingPoints)
            this.smoother.removeFirst();

        Double diagonal = this.smoother.getDiagonalLength();

        // Without a diagonal the point gets no offset and adds nothing to the score.
        if(diagonal != null)
        {
            point.offset = diagonal.floatValue();
            float score = 0;
            // a steady window scores full marks, otherwise the score drops with the spread
            if(diagonal <=  stillThreshold)
            {
                score =100f;
            } else {
                // E.g. diagonal 0.5 scores 60; diagonal 1.2 scores 4, below 10, so it becomes (50
                // + 4) / 6 = 9. Larger spreads can go negative.
                score = (float)(100- (diagonal * 80));

                if(score < 10)
                    score = (50+score) / 6f;
            }

            scoreSum += score;
            scoreCount++;

        }
    }

    public double getScore() {
        return score;
    }

    public BoundingBox getBounds() {
        return boundingBox;
    }

    public boolean isComplete() {
        return complete;
    }

    public void redraw() {
        drawnPoints.clear();
        // Unless the trace is complete, the display box is replaced with a fresh one.
        if (!isComplete())
            displayTrace = new BoundingBox();

        for (int s = 0; s < points.size(); s++) {
            Point2 point = points.get(s);
            float x = point.x;
            float y = point.y;


            // Points are taken relative to the center and y is negated before scaling, so upward
            // movement draws upward on screen.
            x = x - centerX;
            y = y - centerY;

            point.setOrigin(x * scaleX + originX, (-y * scaleY) + originY);
        }
    }

    public void expandBounds(BoundingBox box) {
        box.includeX(box.minX - padding);
        box.includeX(box.maxX + padding);

        box.includeY(box.minY - padding);
        box.includeY(box.maxY + padding);
    }



    public void setShot(Shot shot) {
        this.reset();

        if(shot == null)
            return;

        ArrayList<Float> pitches = shot.pitchSamples;
        ArrayList<Float> yaws = shot.yawSamples;

        // The first sample becomes the origin, so the trace starts at (0,0); the sample lists must
        // be non-empty and yaws at least as long as pitches.
        float firstX = yaws.get(0);
        float firstY = pitches.get(0);
        // A pull index of 0 colours every point blue and hides none.
        boolean alternate = (shot.pullIndex == 0);

        for(int i = 0; i < pitches.size(); i++)
        {
            float x = yaws.get(i) - firstX;
            float y = pitches.get(i) - firstY;


            TracePoint point = new TracePoint(x,y);

            if(!alternate)
            {
                // Samples from the pull index onward are yellow, earlier ones blue.
                if(i >= shot.pullIndex)
                {
                    point.color = R.color.heat_yellow;
                } else {
                    point.color = R.color.heat_blue;
                }

                point.isHidden = (i == shot.shotIndex);

            } else {
                point.color = R.color.heat_blue;

            }
            addPoint(point);

            // The point at the shot index is still added, but nothing after it.
            if(point.isHidden)
                break;
        }

        // Guards the division, so a trace that never produced a diagonal scores 0.
        if(scoreCount == 0)
            scoreCount++;

        score = (1 * scoreSum) / scoreCount;
    }
}
