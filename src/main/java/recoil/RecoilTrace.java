package recoil;

import com.velrazo.croberts.mantis.R;

import app.scoring.BaseTrace;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;
import app.training.Shot;
import app.training.ShotRecord;
import app.shotgun2.BoundingBox;

import java.util.ArrayList;

/**
 * Recoil graph for one shot. Points are progress against cyronor time, both taken relative to the
 * first sample.
 */
public class RecoilTrace extends BaseTrace {

    private String TAG = "RecoilTrace";

    public ShotRecord record;

    // Bounds of the recoil curve in its own units; the aggregate joins those of every shot.
    public BoundingBox graph = new BoundingBox();

    public RecoilTrace() {
        this.type = BaseTrace.TYPE_TERTIARY;
    }

    /**
     * The record is stored even when the arrays are missing or empty, and in that case no points
     * are added.
     */
    private void loadRecoil(ShotRecord shot) {
        this.record = shot;
        ArrayList progressArray = shot.targetHistory;
        ArrayList cyronorTimes = shot.scoreHistory;

        if (progressArray == null || cyronorTimes == null) return;

        if (progressArray.isEmpty() || cyronorTimes.isEmpty()) return;

        float startProgress = (Float) progressArray.get(0);
        float startTime = (Float) cyronorTimes.get(0);

        Point2 zeroPoint = new Point2(0, 0);
        // A marker is placed at the origin, where the first point lands once it is offset.
        this.graph.expandBy(zeroPoint, 2.375f);

        // Points are stored relative to the first sample
        for (int i=0; i < cyronorTimes.size(); i++) {
            float progress = ((Float) progressArray.get(i)) - startProgress;
            float time = ((Float) cyronorTimes.get(i)) - startTime;

            TracePoint point = new TracePoint(progress, time);
            point.setColor(R.color.mantisRed);

            this.points.add(point);
            this.graph.addPoint(point);
        }

    }

    /**
     * Places every point on the board, (value - center) * scale + origin with y up, and rebuilds
     * the drawn path and the board bounds from them.
     */
    public void mapToBoard() {
        bounds.reset();
        paths.clear();
        ColoredPath path = null;
        for (Object item : points) {
            TracePoint point = (TracePoint) item;
            point.setOrigin((point.x - centerX) * scaleX + originX, -(point.y - centerY) * scaleY + originY);
            bounds.addPoint(point.getOrigin());
            if (path == null) {
                path = new ColoredPath(point.color);
                paths.add(path);
            }
            path.addPoint(point.getOrigin());
        }
    }

    /**
     * Returns the first point, or null when no recoil was loaded.
     */
    @Override
    public TracePoint createPoint() {
        if (points.isEmpty()) return null;

        return (TracePoint) this.points.get(0);
    }

    @Override
    public void onTrace(Shot shot) {
        this.loadRecoil((ShotRecord) shot);
    }

}
