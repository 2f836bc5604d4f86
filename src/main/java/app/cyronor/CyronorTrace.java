/*
 * Built when onTrace is called with a ShotRecord, which loadRecord turns into TracePoints. Each
 * point is an offset from the first roll and pitch sample, gets trend-filter marker values, and is
 * coloured and filed into the phase list chosen by the record's cyronor times. Each point is also
 * passed to updateHeat together with the points before it. Any marker it returns is collected, and
 * computeRange runs over the markers once the loop ends. dryFire is worked out from the record and
 * makes buildPaths set isDirty before the base class builds its paths.
 */
package app.cyronor;

import com.velrazo.croberts.mantis.R;

import app.scoring.BaseTrace;
import app.scoring.TracePoint;
import app.training.Shot;
import app.training.ShotRecord;
import app.util.DebugLog;
import app.util.TrendFilter;

import java.util.ArrayList;

/**
 * One record's roll/pitch path as points relative to the first sample, split into five phase lists
 * by the record's cyronor times.
 */
public class CyronorTrace extends BaseTrace {

    private String tag = "CyronorTrace";
    public ShotRecord selectedShot;
    public boolean dryFire = false;
    private ArrayList markers = new ArrayList();
    // one list of points per phase: grip, pull, horizontal, on target, shot
    public ArrayList zoneShots = new ArrayList();

    public CyronorTrace() {
        super();
        type = TYPE_SECONDARY;
        for (int i = 0; i < 5; i++) {
            zoneShots.add(new ArrayList<TracePoint>());
        }
    }

    private void loadRecord(ShotRecord record) {
        selectedShot = record;

        for (ArrayList zone : (ArrayList<ArrayList>) zoneShots) {
            zone.clear();
        }

        DebugLog.logInfo(tag, record.sequence + ": total time: " + record.peakTrigger);

        float x, y;
        ArrayList<Float> rolls = record.yawSamples;
        ArrayList<Float> pitches = record.pitchSamples;
        TracePoint point;

        // dryFire is true only when peakScore, horizontalTime and peakSplit are all exactly zero.
        dryFire = (record.peakScore == 0.0f && record.horizontalTime == 0.0f && record.peakSplit == 0.0f);
        int[] zoneTimes = record.getCyronorTimes();

        // Reading index 0 requires at least one sample. The loop also reads rolls at every pitch
        // index, so rolls must be at least as long as pitches.
        float startX = rolls.get(0);
        float startY = pitches.get(0);

        TrendFilter verticalTrend = new TrendFilter();
        TrendFilter horizontalTrend = new TrendFilter();

        // The phase-0 branch never sets a colour, so those points keep the last colour set, which
        // is grip until a later phase has been reached.
        int zoneColor = R.color.cyronor_grip;

        for (int i = 0; i < pitches.size(); i++) {
            // offsets relative to the first roll and pitch sample
            x = rolls.get(i) - startX;
            y = pitches.get(i) - startY;
            point = new TracePoint(x, y);

            // The absolute sample lists may be shorter than pitches; points beyond their length
            // keep unset marker values.
            if (i < record.absolutePitchSamples.size()) {
                verticalTrend.update(y, (Float) record.absolutePitchSamples.get(i));
                point.startMarker.value = (float) verticalTrend.getEstimate();
            }

            if (i < record.absoluteRollSamples.size()) {
                horizontalTrend.addAverageSample((Float) record.absoluteRollSamples.get(i));
                point.endMarker.value = (float) horizontalTrend.getEstimate();
            }

            // Checks run from the last phase down, so a point goes to the highest phase whose
            // start index it has reached, and −1 marks a phase with no time. Example: times {0,
            // 10, 20, 30, 40} put point 25 into phase 2 with the horizontal colour.
            if (i >= zoneTimes[4] && zoneTimes[4] != -1) {
                ((ArrayList) zoneShots.get(4)).add(point);
                zoneColor = R.color.cyronor_shot;
            } else if (i >= zoneTimes[3] && zoneTimes[3] != -1) {
                ((ArrayList) zoneShots.get(3)).add(point);
                zoneColor = R.color.cyronor_target;
            } else if (i >= zoneTimes[2] && zoneTimes[2] != -1) {
                ((ArrayList) zoneShots.get(2)).add(point);
                zoneColor = R.color.cyronor_horizontal;
            } else if (i >= zoneTimes[1] && zoneTimes[1] != -1) {
                ((ArrayList) zoneShots.get(1)).add(point);
                zoneColor = R.color.cyronor_pull;
            } else {
                ((ArrayList) zoneShots.get(0)).add(point);
            }

            point.setColor(zoneColor);

            // updateHeat is called before the point is added, so it only sees the points that came
            // before it.
            Float marker = updateHeat(point, points);
            if (marker != null)
                markers.add(marker);

            points.add(point);
            bounds.addPoint(point);
        }

        computeRange(markers);
    }

    @Override
    public TracePoint createPoint() {
        // Returns the first point of the path, or null when the trace has no points.
        if (points.isEmpty())
            return null;

        return (TracePoint) points.get(0);
    }

    @Override
    public void buildPaths(int width, int height) {
        // For dry-fire traces, isDirty is set on every call before the base class builds the
        // paths.
        if (dryFire)
            isDirty = true;

        super.buildPaths(width, height);
    }

    @Override
    public void onTrace(Shot data) {
        loadRecord((ShotRecord) data);
    }

}
