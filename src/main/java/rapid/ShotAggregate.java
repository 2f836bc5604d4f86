/*
 * Builds one ShotTrace per non-null shot of a session and merges each trace's transform box into
 * the inherited bounds. loadShots resets first, so loading again replaces the shots instead of
 * appending to them.
 */
package rapid;

import app.scoring.TraceBase;
import app.shotgun2.BoundingBox;
import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;

import java.util.ArrayList;

public class ShotAggregate extends TraceBase {
    public ArrayList shots = new ArrayList();
    public BoundingBox transform = new BoundingBox();
    private String logTag = "RapidAggregate";

    @Override
    public void reset() {
        super.reset();
        transform.reset();
        shots.clear();
    }

    public void loadShots(ArrayList shotsIn, Session session) {
        reset();
        DebugLog.logInfo(logTag, "Setting " + shotsIn.size() + " shots");
        for (int i = 0; i < shotsIn.size(); i++) {
            Shot shot = (Shot) shotsIn.get(i);
            if (shot == null)
                continue;
            // Sequence numbers are 1-based input positions, so a skipped null leaves a gap in the
            // numbering.
            shot.sequence = i + 1;
            ShotTrace trace = new ShotTrace(session);
            trace.loadShot(shot);
            bounds.merge(trace.transform);
            shots.add(trace);
        }
    }
}
