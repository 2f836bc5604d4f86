/*
 * Detects a back-and-forth movement from successive point pairs and reports it to the
 * ShotgunController singleton. A first pair more than minDistance apart arms the detector with its
 * two ends. After that, each update checks the second point against a box grown by minDistance/2
 * around startPoint; each hit swaps the ends, and the third hit triggers onShotDetected. The
 * detector resets if the second point strays more than 3 times minDistance from startPoint, or
 * after more than 400 updates without a hit.
 */
package app.shotgun2;

import app.scoring.Point2;
import app.util.DebugLog;
import app.util.Utilities;

public class ShotgunGesture {
    private String tag = "ShotgunGesture";
    private BoundingBox stroke;
    private Point2 startPoint;
    private Point2 endPoint;
    private int connectCount;
    private int frames;
    private float minDistance;

    public ShotgunGesture() {
        this.stroke = new BoundingBox();
        this.startPoint = new Point2(0, 0);
        this.endPoint = new Point2(0, 0);
        this.connectCount = 0;
        this.frames = 0;
        this.minDistance = 10;
    }

    public void update(float x1, float y1, float x2, float y2) {
        if (connectCount == 0) {
            double distance = Utilities.coordinateDistance(x1, y1, x2, y2);
            // With the default minDistance of 10, the ends must be more than 10 apart.
            if (distance > minDistance) {
                connectCount++;
                startPoint.x = x1;
                startPoint.y = y1;
                endPoint.x = x2;
                endPoint.y = y2;
                stroke.reset();
                stroke.expandBy(startPoint, minDistance / 2);
            }
        } else {
            frames++;
            // frames counts updates since arming or since the last hit; the 401st such update
            // resets the detector.
            if (frames > 400) {
                reset();
                return;
            }
            double tooFar = Utilities.coordinateDistance(startPoint.x, startPoint.y, x2, y2);
            if (tooFar > minDistance * 3) { // needs reset
                reset();
                return;
            }
            if (stroke.contains(x2, y2)) {
                frames = 0;
                connectCount++;
                // Arming counts as 1, so three hits reach 4.
                if (connectCount == 4) {
                    // detected
                    DebugLog.logInfo(tag, "DETECTED " + connectCount);
                    ShotgunController.getInstance().onShotDetected();
                    reset();
                } else {
                    // swap
                    DebugLog.logInfo(tag, "CONNECT POINT: " + connectCount);
                    // The box moves to the old endPoint, which becomes startPoint after the swap,
                    // so the next hit must land at the other end.
                    stroke.reset();
                    stroke.expandBy(endPoint, minDistance / 2);
                    float holderX = startPoint.x;
                    float holderY = startPoint.y;
                    startPoint.x = endPoint.x;
                    startPoint.y = endPoint.y;
                    endPoint.x = holderX;
                    endPoint.y = holderY;
                }
            }
        }
    }

    public void reset() {
        frames = 0;
        connectCount = 0;
        stroke.reset();
        startPoint.x = 0;
        startPoint.y = 0;
        endPoint.x = 0;
        endPoint.y = 0;
    }
}
