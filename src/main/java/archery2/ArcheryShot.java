/*
 * Turns one archery shot's raw yaw and pitch samples into a list of HeatPoint positions placed
 * relative to the shot sample. Flags on those points split the shot into setup, draw, target, hold
 * and post-release phases, and the class derives steadiness scores, cant and form tips from them.
 * buildPoints is the entry point: it builds the points, then either restores phase boundaries
 * stored in the extras JSON or detects them (steady-point search, distance bands, leading trim),
 * scores both axes, saves the boundaries and computes problems. The index getters form a chain,
 * draw to target to hold to release to arrow, where each scans forward from the one before and
 * most cache their first result in a field. buildSummary, selectSummary, selectSegment and
 * buildWindow call buildPoints before reading the shared points list, and onCleared downsamples
 * the raw samples and marks the extras so later builds read them as downsampled.
 */
package archery2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.scoring.Point2;
import app.scoring.TracePoint;
import app.shotgun2.BoundingBox;
import app.training.Account;
import app.training.Session;
import app.training.Shot;
import app.training.DatabaseHelper;
import app.training.EventLogger;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArcheryShot extends Shot {
    private String logTag = "ArcheryShot";
    /**
     * Set when a build starts and never cleared in this class, so the full build in buildPoints
     * runs at most once per object; later calls return at once and reuse the existing points.
     */
    private boolean computing = false;
    /**
     * Largest allowed drop, in the same units as the relative y values, between the release point
     * and an earlier setup or draw point; the first drop above it marks where the trimmed trace
     * starts.
     */
    private int maxSpread2 = 25;
    /**
     * How far below the reference point's y an earlier point may lie and still be searched for the
     * start of the draw phase.
     */
    float searchRange = 30;
    /**
     * Trace points in sample order, each placed relative to the shot sample; every index in this
     * class refers to positions in this list.
     */
    public ArrayList<HeatPoint> points = new ArrayList<>();
    /**
     * Per-axis steadiness scores from computeAxisScore, set only on the detection path when
     * followGlobal is on.
     */
    public float yawScore = 0;
    public float pitchScore = 0;

    /**
     * FormTip entries from computeProblems; the first entry is the one persisted to the extras.
     */
    public ArrayList problems = new ArrayList();

    /**
     * Number of raw samples between the clicker sample and the shot sample; zero means no clicker.
     */
    public int clickerOffset = 0;
    /**
     * Cached phase boundaries as positions in points: null until found or loaded from the extras,
     * and the getters report 0 while still null.
     */
    private Integer releaseIndex = null;
    private Integer holdIndex2 = null;
    private Integer targetIndex = null;
    private Integer drawIndex = null;
    private Integer arrowIndex = null;
    private Integer clickerIndex = null;

    /**
     * Loads the stored boundaries into the cached fields and re-flags every point from them.
     * optInt yields 0 for a missing key, so this is only reached after hasValidIndices has
     * confirmed the keys. Only highlighted2, isHidden and isLocked are reset first; the other
     * flags are only ever set here.
     */
    private void applyIndices() {
        drawIndex = extras.optInt("archery_draw_index");
        targetIndex = extras.optInt("archery_target_index");
        holdIndex2 = extras.optInt("archery_hold_index");
        releaseIndex = extras.optInt("archery_release_index");
        arrowIndex = extras.optInt("archery_arrow_index");

        for (int i = 0; i < points.size(); i++) {
            HeatPoint pos = (HeatPoint) points.get(i);

            pos.highlighted2 = false;
            pos.isHidden = false;
            pos.isLocked = false;

            // Ranges are tested in order, so each point lands in the first one it is below: before
            // draw is setup, then draw (green), target (yellow), hold (orange). Points after the
            // release are locked, and those before the arrow index also get the faint white flag.
            if (i < drawIndex) {
                pos.highlighted2 = true;
            } else if (i < targetIndex) {
                pos.greenFlag = true;
            } else if (i < holdIndex2) {
                pos.yellowFlag = true;
            } else if (i < releaseIndex) {
                pos.orangeFlag = true;
            } else if (i != releaseIndex) {
                pos.isLocked = true;
                if (i < arrowIndex) {
                    pos.whiteSlightFlag = true;
                }
            }

            // The release point itself is hidden; getReleaseIndex finds the release by looking for
            // this flag.
            if (i == releaseIndex) {
                pos.isHidden = true;
            }

            if (i == arrowIndex) {
                pos.redFlag = true;
            }
        }
    }

    /**
     * Queries the shots table with the given SQL where clause and loads each row into a new shot;
     * the result is an empty list when no row matches, and the cursor is closed in either case.
     */
    public static ArrayList queryShots(String whereClause) {
        ArrayList shots = new ArrayList();

        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query("shots", null, whereClause, null, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The cast relies on createShot(4) producing an ArcheryShot.
                ArcheryShot shot = (ArcheryShot) Shot.createShot(4);
                shot.loadFromCursor(cursor);
                shots.add(shot);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return shots;
    }

    /**
     * Scores steadiness on one axis over the window from hold index to release. Small absolute
     * deltas are collected and sorted ascending; with more than 10, only the largest quarter is
     * kept. Each value is weighted by how far through the window it lies, so movement near the
     * release counts more. The weighted mean maps to 100 - 1200 × mean: a mean of 0.05 gives 40,
     * while 0.1 gives -20, which the low-end rule turns into 5.
     */
    private float computeAxisScore(String axis) {
        Integer releaseIndex = this.getReleaseIndex();
        Integer holdIndex2 = this.getHoldIndex();

        if (releaseIndex == null) {
            return 0;
        } else if (holdIndex2 == null) {
            return 0;
        } else {
            float n = 0;
            float d = 0;

            // Limits the window to the last 300 points before the release: hold 100 and release
            // 500 become hold 200.
            if (releaseIndex - holdIndex2 > 300) {
                holdIndex2 = releaseIndex - 300;
            }

            ArrayList samples = new ArrayList();
            // With hold at or after release there is no window, so the list stays empty and the
            // result is 0.
            if (holdIndex2 < releaseIndex) {
                samples = this.collectSamples(holdIndex2, releaseIndex, axis, 0.1f, 0);
            }

            if (samples.size() > 0) {
                Collections.sort(samples, new ShotComparator());
                int i = 0;

                if (samples.size() > 10) {
                    // With 20 samples the loop starts at floor(15) = 15, so only the five largest
                    // values are averaged.
                    i = (int) Math.floor(samples.size() * 0.75);
                }

                while (i < samples.size()) {
                    IndexedValue iv = (IndexedValue) samples.get(i);
                    // The weight runs from 0 at the hold point up to just under 1 at the release.
                    float indexRatio = ((float) (iv.index - holdIndex2)) / (releaseIndex - holdIndex2);

                    n += iv.value * indexRatio;
                    d++;

                    i++;
                }
            }

            if (d > 0) {
                float score = 100 - 1200 * (n / d);

                // Scores below 10 are squeezed towards the low end. 10 stays 10, 4 becomes 9, and
                // -50 becomes 0. Lower means go negative, and the caller ignores negative scores.
                if (score < 10) {
                    score = (score + 50) / 6;
                }

                return score;
            } else {
                return 0;
            }
        }
    }

    /**
     * Pairs a sample's absolute delta with its position in points, so its weight can still be
     * found after sorting.
     */
    private class IndexedValue {
        private float value;
        private int index;

        public IndexedValue(float v, int idx) {
            value = v;
            index = idx;
        }
    }

    /**
     * Orders IndexedValue entries by value, smallest first; it is a raw Comparator so the untyped
     * sample lists can be sorted with it.
     */
    private class ShotComparator implements Comparator {
        public int compareValues(IndexedValue v1, IndexedValue v2) {
            if (v1.value < v2.value) {
                return -1;
            } else if (v1.value > v2.value) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareValues((IndexedValue) o1, (IndexedValue) o2);
        }
    }

    /**
     * Gathers absolute deltas below the threshold from points in [startIndex, endIndex), skipping
     * isSelected points, whose deltas are copies of the previous kept point. If none qualify, it
     * retries with the threshold doubled, up to depth 10. Starting from 0.1, the last try uses
     * 102.4, and after that an empty list comes back.
     */
    private ArrayList collectSamples(int startIndex, int endIndex, String axis, float threshold, int depth) {
        ArrayList samples = new ArrayList();

        if (depth > 10) {
            return samples;
        } else {
            for (int i = startIndex; i < endIndex; i++) {
                HeatPoint pos = (HeatPoint) points.get(i);

                if (pos.isSelected) {
                    continue;
                }

                float v = 0;
                // The pitch axis reads deltaX and any other axis reads deltaY; a null delta counts
                // as 0 and so always passes a positive threshold.
                if (axis.equals("pitch")) {
                    if (pos.delta.deltaX != null){
                        v =  pos.delta.deltaX;
                    }
                    v = Math.abs(v);
                } else {
                    if (pos.delta.deltaY != null){
                        v =  pos.delta.deltaY;
                    }
                    v = Math.abs(v);
                }

                if (v < threshold) {
                    IndexedValue iv = new IndexedValue(v, i);
                    samples.add(iv);
                }
            }

            if (samples.size() == 0) {
                DebugLog.logInfo(logTag, "Retry...");
                return collectSamples(startIndex, endIndex, axis, threshold * 2, depth + 1);
            } else {
                return samples;
            }
        }
    }


    /**
     * True only when every stored boundary is below the point count and the draw index key is
     * present. Missing keys read as 0, so they fail the bound only when points is empty.
     * Out-of-range values are reported through EventLogger with account, session, extras, point
     * count and sequence, and the caller then falls back to detection.
     */
    private boolean hasValidIndices() {
        int draw = extras.optInt("archery_draw_index");
        int target = extras.optInt("archery_target_index");
        int hold = extras.optInt("archery_hold_index");
        int release = extras.optInt("archery_release_index");
        int arrow = extras.optInt("archery_arrow_index");
        boolean result = true;

        if (draw >= points.size()) {
            result = false;
        }
        if (target >= points.size()) {
            result = false;
        }
        if (hold >= points.size()) {
            result = false;
        }
        if (release >= points.size()) {
            result = false;
        }
        if (arrow >= points.size()) {
            result = false;
        }

        if (!result) {
            Account a = Account.getCurrent();
            Session s = ArcheryController.getInstance().getSession();
            int userPk = a == null ? -1 : a.getUserPk();

            int sessionPk = s == null ? -1 : s.pk;

            DebugLog.logInfo(logTag, "Report bad indice");
            EventLogger.logEvent("ERROR", "ArcheryShot.java", "hasValidIndice", "bad_indice", "", "account: " + userPk + " session: " + sessionPk + " extras: " + extras.toString() + " points: " + points.size() + " shot #" + sequence);
            return false;
        } else {
            if (extras.has("archery_draw_index")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Persists the phase boundaries and per-phase durations into the extras. A duration is a count
     * of kept points before the hidden release point, each placed in the latest phase its flags
     * show: orange first, then yellow, then green, and otherwise setup. Selected points are left
     * out, so the extra full-rate points near the shot do not inflate the counts.
     */
    private void saveIndices() {
        int setupTime = 0;
        int drawTime = 0;
        int targetTime = 0;
        int holdTime = 0;

        for (Object ob2 : points) {
            HeatPoint pos = (HeatPoint) ob2;

            if (pos.isHidden) {
                break;
            } else if (pos.isSelected) {
                continue;
            }

            if (pos.orangeFlag) {
                holdTime++;
            } else if (pos.yellowFlag) {
                targetTime++;
            } else if (pos.greenFlag) {
                drawTime++;
            } else {
                setupTime++;
            }
        }

        try {
            // Each getter scans forward from the boundary before it; draw, target, hold and arrow
            // return an earlier cached value if their field is already set.
            extras.put("archery_draw_index", this.getDrawIndex());
            extras.put("archery_target_index", this.getTargetIndex());
            extras.put("archery_hold_index", this.getHoldIndex());
            extras.put("archery_release_index", this.getReleaseIndex());
            extras.put("archery_arrow_index", this.getArrowIndex());
            extras.put("archery_setup_time", setupTime);
            extras.put("archery_draw_time", drawTime);
            extras.put("archery_target_time", targetTime);
            extras.put("archery_hold_time", holdTime);
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    /**
     * Looks for a steadier point before the release and moves the release marker there. It walks
     * back up to 50 points from the release, keeping five bounding boxes that reset in turn. From
     * the sixth step on, each step completes one box, so each step checks a box that covers the
     * latest walked points. The first box with area below 0.025 gives steadyIndex, its earliest
     * point. The later passes then end the steady stretch at a sharp turn and re-flag points.
     * Nothing changes when no box is small enough.
     */
    private void findSteadyPoint() {
        Integer releaseIndex = getReleaseIndex();

        if (releaseIndex != null) {
            int endSteadyIndex = releaseIndex;
            int windowSamples = 5;
            BoundingBox gazeHistory1 = new BoundingBox();
            BoundingBox gazeHistory2 = new BoundingBox();
            BoundingBox gazeHistory3 = new BoundingBox();
            BoundingBox gazeHistory4 = new BoundingBox();
            BoundingBox gazeHistory5 = new BoundingBox();
            int i = releaseIndex;
            int sampleIndex = 0;
            Integer steadyIndex;

            // walk back from the release over staggered windows until one of them covers a small enough area
            while (true) {
                // Stops after 50 positions, from the release down to release - 49; a null
                // steadyIndex means no steady window was found.
                if (i <= releaseIndex - 50) {
                    steadyIndex = null;
                    break;
                }

                // Positions outside points are skipped without advancing sampleIndex, so box
                // phases count only real points.
                if (i >= 0 && i < points.size()) {
                    HeatPoint pos = (HeatPoint) points.get(i);

                    gazeHistory1.addCoordinates(pos.x, pos.y);

                    // while shifting, the gazeHistory variables carry the window completed by this sample
                    BoundingBox nextHistory1;
                    // Box k starts collecting at step k-1 and is replaced by a fresh box at steps
                    // k-1+5n for n of 1 or more. The first round therefore covers six points (box
                    // 1 holds steps 0 to 5), and every later one covers five.
                    if (sampleIndex > 0) {
                        gazeHistory2.addCoordinates(pos.x, pos.y);
                        if (sampleIndex % windowSamples == 0) {
                            nextHistory1 = new BoundingBox();
                        } else {
                            nextHistory1 = gazeHistory1;
                            gazeHistory1 = null;
                        }
                    } else {
                        nextHistory1 = gazeHistory1;
                        gazeHistory1 = null;
                    }

                    BoundingBox nextHistory2;
                    if (sampleIndex > 1) {
                        gazeHistory3.addCoordinates(pos.x, pos.y);
                        if ((sampleIndex - 1) % windowSamples == 0) {
                            nextHistory2 = new BoundingBox();
                        } else {
                            nextHistory2 = gazeHistory2;
                            gazeHistory2 = gazeHistory1;
                        }
                    } else {
                        nextHistory2 = gazeHistory2;
                        gazeHistory2 = gazeHistory1;
                    }

                    BoundingBox nextHistory3;
                    if (sampleIndex > 2) {
                        gazeHistory4.addCoordinates(pos.x, pos.y);
                        if ((sampleIndex - 2) % windowSamples == 0) {
                            nextHistory3 = new BoundingBox();
                        } else {
                            nextHistory3 = gazeHistory3;
                            gazeHistory3 = gazeHistory2;
                        }
                    } else {
                        nextHistory3 = gazeHistory3;
                        gazeHistory3 = gazeHistory2;
                    }

                    BoundingBox nextHistory4;
                    if (sampleIndex > 3) {
                        gazeHistory5.addCoordinates(pos.x, pos.y);
                        if ((sampleIndex - 3) % windowSamples == 0) {
                            nextHistory4 = new BoundingBox();
                        } else {
                            nextHistory4 = gazeHistory4;
                            gazeHistory4 = gazeHistory3;
                        }
                    } else {
                        nextHistory4 = gazeHistory4;
                        gazeHistory4 = gazeHistory3;
                    }

                    BoundingBox nextHistory5;
                    if (sampleIndex > 4 && (sampleIndex - 4) % windowSamples == 0) {
                        nextHistory5 = new BoundingBox();
                    } else {
                        nextHistory5 = gazeHistory5;
                        gazeHistory5 = gazeHistory4;
                    }

                    // No box completes before step 5, so this stays null until then. At step 7,
                    // for example, it holds the third box, walked steps 2 to 7.
                    if (gazeHistory5 != null && gazeHistory5.getArea() < 0.025) {
                        steadyIndex = i;
                        break;
                    }

                    sampleIndex++;
                    gazeHistory5 = nextHistory5;
                    gazeHistory4 = nextHistory4;
                    gazeHistory3 = nextHistory3;
                    gazeHistory2 = nextHistory2;
                    gazeHistory1 = nextHistory1;
                }

                i--;
            }

            if (steadyIndex != null) {
                Float lastDelta = null;
                Boolean lastDirection = null;
                Point2 lastPos = null;
                Double lastBearing = null;

                // Forward pass over up to 60 points from steadyIndex. The stretch ends just before
                // a point where the step bearing swings by more than 90 degrees, or where x
                // reverses direction by more than 0.01. Bearings between 270 and 360 are shifted
                // down by 360, so headings just below 360 compare as close to small ones: 350
                // becomes -10, which is 20 from 10.
                for (i = steadyIndex; i < steadyIndex + 60; i++) {
                    if (i >= 0 && i < points.size()) {
                        HeatPoint pos = (HeatPoint) points.get(i);

                        if (lastPos != null) {
                            float delta = pos.x - lastPos.x;
                            double currentBearing = Utilities.bearingDegrees(pos, lastPos);
                            boolean currentDirection;

                            if (currentBearing > 270 && currentBearing < 360) {
                                currentBearing -= 360;
                            }

                            if (lastBearing != null) {
                                if (Math.abs(currentBearing - lastBearing) > 90) {
                                    endSteadyIndex = i - 1;
                                    break;
                                }
                            }

                            lastBearing = currentBearing;

                            // The x direction is only compared from the fourth point on, once two
                            // earlier deltas exist; if no turn is found, the stretch runs to the
                            // release index.
                            if (lastDelta != null) {
                                currentDirection = delta > 0;

                                if (lastDirection != null && lastDirection != currentDirection) {
                                    if (Math.abs(delta) > .01) {
                                        endSteadyIndex = i - 1;
                                        break;
                                    }
                                }

                                lastDirection = currentDirection;
                            }

                            lastDelta = delta;
                        }

                        lastPos = pos;
                    }
                }

                // Re-flags from steadyIndex to the end. steadyIndex becomes the hidden release
                // marker and every later point is locked. Points up to endSteadyIndex get the
                // faint white flag and colour, and endSteadyIndex is also flagged red so
                // getArrowIndex finds it. The old release point, if later, loses its hidden flag.
                for (i = steadyIndex; i < points.size(); i++) {
                    HeatPoint pos = (HeatPoint) points.get(i);

                    if (i == endSteadyIndex) {
                        pos.redFlag = true;
                    }

                    if (i == steadyIndex) {
                        pos.isHidden = true;
                        pos.isLocked = false;
                    } else {
                        pos.isHidden = false;
                        pos.isLocked = true;

                        if (i <= endSteadyIndex) {
                            pos.whiteSlightFlag = true;
                            pos.color = R.color.whiteSlight;
                        }
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Drops the first index raw samples from every sample list and lowers shotIndex and pullIndex
     * by the same amount, so they still point at the same samples. Yaw and any non-empty absolute
     * list must be at least index long, or subList throws. An index at or past the pitch length
     * leaves everything unchanged.
     */
    private void trimLeading(int index) {
        if (index >= this.pitchSamples.size()) {
            return;
        }

        this.pitchSamples = new ArrayList(this.pitchSamples.subList(index, this.pitchSamples.size()));
        yawSamples = new ArrayList(yawSamples.subList(index, yawSamples.size()));

        if (this.absolutePitchSamples != null && this.absolutePitchSamples.size() > 0) {
            this.absolutePitchSamples = new ArrayList(this.absolutePitchSamples.subList(index, this.absolutePitchSamples.size()));
        }

        if (this.absoluteRollSamples != null && this.absoluteRollSamples.size() > 0) {
            this.absoluteRollSamples = new ArrayList(this.absoluteRollSamples.subList(index, this.absoluteRollSamples.size()));
        }

        shotIndex -= index;
        pullIndex -= index;
    }

    /**
     * Builds points from the raw samples, then assigns phases and scores. It returns early with no
     * points when either sample list is empty, but applyClicker has already run by then.
     */
    public void buildPoints() {
        int cursor = 0;

        if (computing) {
            return;
        }

        // extras must exist before applyClicker and the index checks read it.
        if (this.extras == null) {
            this.extras = new JSONObject();
        }

        int currentSampleIndex = shotIndex;
        // Shot index minus the clicker offset gives the raw sample of the clicker, which the loop
        // below matches.
        cursor = applyClicker(currentSampleIndex);

        if (this.pitchSamples == null || this.pitchSamples.size() == 0) {
            return;
        }
        if (yawSamples == null || yawSamples.size() == 0) {
            return;
        }

        computing = true;
        HeatPoint lastPos = null;
        float x = 0;
        float y = 0;
        boolean lockReached = false;
        int locked = 0;
        int totalIndex = cursor;
        boolean isDownsampled = this.extras.has("downsample_rate");

        // Window sizes in raw samples around the shot: 20 before and 50 after. Defaults are used
        // when none are stored.
        int beforeSampleRate = this.extras.optInt("before_full_sample_rate", 20);
        int afterSampleRate = this.extras.optInt("after_full_sample_rate", 50);

        // Outside the shot window only every fourth raw sample is kept, starting at the shot's
        // phase so the shot sample is one of them: shot index 103 starts at 3 and keeps 3, 7, …
        // 103. Downsampled data already has that spacing, so it starts at 0 and keeps every
        // sample.
        if (isDownsampled) {
            cursor = 0;
        } else {
            cursor = currentSampleIndex % 4;
        }
        int firstIndex = cursor;

        // Every point is placed relative to the shot sample, yaw as x and pitch as y, so the shot
        // point sits at (0, 0).
        float referenceX = (Float) yawSamples.get(currentSampleIndex);
        float referenceY = (Float) this.pitchSamples.get(currentSampleIndex);

        while (cursor < this.pitchSamples.size()) {
            boolean isSelected;
            boolean hasWhiteFlag = false;

            // The clicker sample is always kept and flagged white, even when it falls between kept
            // samples.
            if (hasClicker() && cursor == totalIndex) {
                DebugLog.logInfo(logTag, "CLICKER AT " + cursor);
                isSelected = false;
                hasWhiteFlag = true;
            } else if (
                    cursor >= currentSampleIndex - beforeSampleRate && cursor <= currentSampleIndex + afterSampleRate
            ) {
                // Inside the window every sample becomes a point, but those off the four-sample
                // phase are marked isSelected, and several later passes skip them.
                isSelected = (cursor - firstIndex) % 4 != 0;
            } else {
                if (!isDownsampled && (cursor - firstIndex) % 4 != 0) {
                    cursor++;
                    continue;
                }

                isSelected = false;
            }

            x = (Float) yawSamples.get(cursor) - referenceX;
            y = (Float) this.pitchSamples.get(cursor) - referenceY;

            HeatPoint pos = new HeatPoint(x, y);
            pos.isSelected = isSelected;
            pos.whiteFlag = hasWhiteFlag;
            pos.highlighted2 = true;

            if (this.absolutePitchSamples != null && cursor < this.absolutePitchSamples.size()) {
                pos.startMarker.value = (Float) this.absolutePitchSamples.get(cursor);
            }

            if (this.absoluteRollSamples != null && cursor < this.absoluteRollSamples.size()) {
                pos.endMarker.value = (Float) this.absoluteRollSamples.get(cursor);
            }
            // Points after the shot sample are locked; the shot point itself is not, but it is
            // hidden, coloured and counted.
            pos.isLocked = lockReached;

            if (cursor == currentSampleIndex) {
                pos.isHidden = true;
                pos.isSelected = false;
                lockReached = true;
            }

            // Selected points copy delta and heat from the last kept point; the others compute
            // them against the last one or two points added.
            if (pos.isSelected && lastPos != null) {
                pos.delta.deltaX = lastPos.delta.deltaX;
                pos.delta.deltaY = lastPos.delta.deltaY;
                pos.heat.deltaY = lastPos.heat.deltaY;
                pos.heat.deltaX = lastPos.heat.deltaX;
            } else {
                if (this.points.size() > 0) {
                    pos.computeDelta((TracePoint) this.points.get(this.points.size() - 1));
                }
                if (this.points.size() > 1) {
                    pos.updateDelta((TracePoint) this.points.get(this.points.size() - 2));
                }
                lastPos = pos;
            }

            if (lockReached) {
                pos.color = R.color.heat_red;
                locked++;
            }

            this.points.add(pos);

            // Stops after 101 points from the shot point on: the shot point plus 100 after it.
            if (locked > 100) {
                break;
            }
            cursor++;
        }

        // Stored boundaries are used when present. Otherwise phases are detected and then saved,
        // so a later build that finds them in the extras takes this first branch.
        if (hasValidIndices()) {
            applyIndices();
        } else {
            findSteadyPoint();

            Integer endIndex = null;
            int beginLockIndex;

            boolean withinX = false;
            boolean withinX1 = true;
            Point2 reference = null;

            // Walks back from the end, past the locked post-release points, with the hidden
            // release point as the reference. Points below 2 from it in one unbroken run are hold
            // (orange), and any other point within 5 is target (yellow). The first point at 5 or
            // more ends the search as endIndex. Distances 0, 1.5, 3, 1, 6 give orange, orange,
            // yellow, yellow, end.
            for (int i = this.points.size() - 1; i >= 0; i--) {
                HeatPoint pos = (HeatPoint) this.points.get(i);

                if (pos.isHidden) {
                    reference = pos;
                }
                if (pos.isLocked) {
                    continue;
                }

                double distance = Utilities.pointDistance(pos, reference);

                if (distance < 2) {
                    withinX = true;
                } else if (withinX) {
                    withinX1 = false;
                }

                if (withinX && withinX1) {
                    pos.orangeFlag = true;
                    pos.greenFlag = false;
                    pos.highlighted2 = false;
                } else if (distance < 5) {
                    pos.yellowFlag = true;
                    pos.greenFlag = false;
                    pos.highlighted2 = false;
                } else {
                    endIndex = i;
                    break;
                }
            }

            if (endIndex != null) {
                beginLockIndex = endIndex;
                int iterations = 0;
                Float greatestY = null;
                Integer greatestI = null;

                // From endIndex back, while points stay no more than searchRange below the
                // reference y (at most 501 points), every point is marked setup and the highest
                // one is kept. Ties keep the later point, since only a strictly higher y replaces
                // it.
                while (beginLockIndex >= 0) {
                    if (iterations > 500) {
                        break;
                    }
                    HeatPoint pos = (HeatPoint) this.points.get(beginLockIndex);
                    pos.highlighted2 = true;

                    if (pos.y >= reference.y - searchRange) {
                        if (greatestY == null || greatestY < pos.y) {
                            greatestY = pos.y;
                            greatestI = beginLockIndex;
                        }
                    } else {
                        break;
                    }

                    iterations += 1;
                    beginLockIndex--;
                }

                // Points from the highest one up to just before endIndex become the draw phase;
                // endIndex itself stays setup.
                if (greatestI != null) {
                    for (beginLockIndex = greatestI; beginLockIndex < endIndex; beginLockIndex++) {
                        HeatPoint pos = (HeatPoint) this.points.get(beginLockIndex);
                        pos.highlighted2 = false;
                        pos.greenFlag = true;
                    }
                }

                // Trims the start of the trace. The search walks back from the point at the shot's
                // raw index, or from the last point if the list is shorter, and measures gaps only
                // after passing the hidden point. It keeps the largest drop of a setup or draw
                // point below the release y, stopping once one exceeds maxSpread2. With release y
                // 0, a point at -26 gives 26, and the trace is cut there; if no gap exceeds 25,
                // the cut is at the largest gap.
                if (ArcheryController.getInstance().followGlobal) {
                    Float gap = null;
                    Integer gapStart = null;

                    greatestY = null;

                    int searchIndex = currentSampleIndex;

                    while (searchIndex >= 0) {
                        if (searchIndex >= 0 && searchIndex < this.points.size()) {
                            HeatPoint pos = (HeatPoint) this.points.get(searchIndex);

                            if (pos.isHidden) {
                                greatestY = pos.y;
                            }

                            if (greatestY != null) {
                                if (pos.highlighted2 || pos.greenFlag) {
                                    float newGap = greatestY - pos.y;
                                    if (gap == null || newGap > gap) {
                                        gap = newGap;
                                        gapStart = searchIndex;
                                        if (gap > maxSpread2) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        searchIndex--;
                    }

                    if (gapStart != null) {
                        this.points = new ArrayList(this.points.subList(gapStart, this.points.size()));
                        // Point positions map back to raw samples at four per point when not
                        // downsampled, so a cut at point 30 trims 120 raw samples.
                        if (!isDownsampled) {
                            gapStart *= 4;
                        }
                        trimLeading(gapStart);
                    }
                }
            }

            // The overall score averages only positive axis scores: yaw 60 and pitch -5 give 60,
            // and if neither is positive the score is 0.
            if (ArcheryController.getInstance().followGlobal) {
                float totalScore = 0;
                float scoreCount = 0;
                yawScore = computeAxisScore("yaw");
                pitchScore = computeAxisScore("pitch");

                if (yawScore > 0) {
                    totalScore += yawScore;
                    scoreCount++;
                }
                if (pitchScore > 0) {
                    totalScore += pitchScore;
                    scoreCount++;
                }
                if (scoreCount > 0) {
                    score = totalScore / scoreCount;
                } else {
                    score = 0;
                }
            }

            saveIndices();
        }
        // Runs on both paths, so problems are refreshed even when stored boundaries were applied.
        computeProblems(50);
    }

    /**
     * Builds form tips by comparing the release point with a point about numPoints kept points
     * earlier. The walk counts only non-selected points but moves beginLockIndex for every point,
     * so it ends one place before the earliest point visited. With release 120 and no selected
     * points, the 50th counted point is 71 and beginLockIndex ends at 70. With too few points the
     * index goes negative, which is reported and set to 0. A release index of 0 or less clears the
     * tips.
     */
    public void computeProblems(int numPoints) {
        Session s;
        int arrowIndex = this.getReleaseIndex();

        if (arrowIndex <= 0) {
            this.problems.clear();
            return;
        }
        int beginLockIndex = arrowIndex;
        int count = 0;

        for (int i = arrowIndex; i >= 0; i--) {
            if (i < 0 || i >= this.points.size()) {
                continue;
            }
            beginLockIndex--;
            HeatPoint pos = (HeatPoint) this.points.get(i);

            if (pos.isSelected) {
                continue;
            }

            count += 1;
            if (count >= numPoints) {
                break;
            }
        }

        if (beginLockIndex < 0) {
            Account a = Account.getCurrent();
            s = ArcheryController.getInstance().getSession();
            int userPk = a == null ? -1 : a.getUserPk();

            int sessionPk = s == null ? -1 : s.pk;

            DebugLog.logInfo(logTag, "Report bad check index");
            EventLogger.logEvent("ERROR", "ArcheryShot.java", "calculateProblems", "check_index", "", "account: " + userPk + " session: " + sessionPk + " extras: " + extras.toString() + " points: " + points.size() + " shot #" + sequence);

            beginLockIndex = 0;
        }

        this.problems = FormTip.buildTips((TracePoint) this.points.get(arrowIndex), (TracePoint) this.points.get(beginLockIndex));

        // Only the default 50-point run stores the top tip, and only once: an existing
        // problem_degrees key keeps the first saved values.
        if (this.problems.size() > 0 && numPoints == 50 && !this.extras.has("problem_degrees")) {
            FormTip topProblem = (FormTip) problems.get(0);

            try {
                this.extras.put("problem_degrees", topProblem.offsetX);
                this.extras.put("problem_distance", topProblem.offsetY);
                this.extras.put("problem_direction", topProblem.direction);
            } catch (JSONException e) {
                DebugLog.logError(logTag, "" + e, e);
            }
        }
    }

    /**
     * Builds points, then adds the points from the release back to the first, marked true,
     * followed by the points after the release, marked false. The trace stays empty only when the
     * release index is not below the point count.
     */
    public ArcheryTrace buildSummary() {
        buildPoints();
        ArcheryTrace trace = new ArcheryTrace();
        trace.setBow(this);

        Integer arrowIndex = getReleaseIndex();

        if (arrowIndex != null && arrowIndex < this.points.size()) {
            for (int i = arrowIndex; i >= 0; i--) {
                HeatPoint pos = (HeatPoint) this.points.get(i);
                trace.addArrow(pos, true);
            }

            for (int i = arrowIndex + 1; i < this.points.size(); i++) {
                HeatPoint pos = (HeatPoint) this.points.get(i);
                trace.addArrow(pos, false);
            }
        }

        return trace;
    }

    /**
     * Builds points and picks a trace by label: the hold label gives the prepare segment, the
     * release label the release segment, and anything else the aim segment. part must not be null.
     */
    public ArcheryTrace selectSummary(String part) {
        buildPoints();

        if (part.equals(ArcheryController.holdLabel)) {
            return buildPrepareSegment();
        } else if (part.equals(ArcheryController.releaseLabel)) {
            return buildReleaseSegment();
        } else {
            return buildAimSegment();
        }

    }

    /**
     * Returns the first red-flagged point at or after the release. The field keeps any earlier
     * value when none is found now, and 0 is returned when none was ever found.
     */
    public Integer getArrowIndex() {
        Integer releaseIndex = this.getReleaseIndex();
        for (int i = releaseIndex; i < this.points.size(); i++) {
            HeatPoint lastPos = (HeatPoint) this.points.get(i);

            if (lastPos.redFlag) {
                this.arrowIndex = i;
                break;
            }
        }

        if (this.arrowIndex == null) {
            return 0;
        } else {
            return this.arrowIndex;
        }
    }

    /**
     * Returns average absolute roll as cant and average absolute pitch, as Float values, over a
     * steady stretch before the shot. Stored values marked with cantV2 are returned without
     * recomputing. null comes back when either absolute list is missing or no steady sample is
     * found, and nothing is stored in that case.
     */
    public Hashtable computeCant() {
        if (extras == null) {
            extras = new JSONObject();
        }

        Hashtable result = new Hashtable();
        float cant, absolute_pitch;

        if (extras.has("archery_cant") && extras.has("cantV2")) {
            cant = (float) extras.optDouble("archery_cant");
            absolute_pitch = (float) extras.optDouble("archery_absolute_pitch");

            result.put("cant", cant);
            result.put("absolute_pitch", absolute_pitch);
            return result;
        }

        if (absolutePitchSamples == null || absoluteRollSamples == null) {
            return null;
        }

        float Ta = 0;
        float Tc = 0;
        float ct = 0;
        Float reference = null;


        // Looks at every second raw sample among the 32 before the shot, so 16 at most. The first
        // in range sets the reference pitch and is not summed, and later ones within 3 of it are
        // summed. Once one has been summed, the first outlier ends the stretch.
        int last = shotIndex - 32;
        for (int i = last; i < shotIndex; i += 2) {
            if (i >= 0 && i < absolutePitchSamples.size()) {
                float a = (Float) absolutePitchSamples.get(i);
                float c = (Float) absoluteRollSamples.get(i);

                if (reference != null) {
                    if (Math.abs(reference - a) < 3) {
                        Ta += a;
                        Tc += c;
                        ct += 1;
                    } else if (ct > 0) {
                        break;
                    }
                }

                if (reference == null) {
                    reference = a;
                }
            }
        }

        if (ct == 0) {
            return null;
        }

        // Rounds to two decimals: an average of 1.23456 becomes round(123.456) / 100 = 1.23.
        cant = Math.round(Tc / ct * 100) / 100f;
        absolute_pitch = Math.round(Ta / ct * 100) / 100f;

        result.put("cant", cant);
        result.put("absolute_pitch", absolute_pitch);

        try {
            extras.put("cantV2", true);
            extras.put("archery_cant", cant);
            extras.put("archery_absolute_pitch", absolute_pitch);
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        return result;
    }

    /**
     * Builds points and picks a chart series by label: the hold label gives buildDrawSegment, the
     * release label buildHoldSegment, and anything else buildSetupSegment.
     */
    public ChartSeries selectSegment(String part, boolean relative) {
        buildPoints();

        if (part.equals(ArcheryController.holdLabel)) {
            return buildDrawSegment(relative);
        } else if (part.equals(ArcheryController.releaseLabel)) {
            return buildHoldSegment(relative);
        } else {
            return buildSetupSegment(relative);
        }
    }

    /**
     * Settles clickerOffset and returns index minus it. A stored clicker value wins. Otherwise a
     * positive offset is stored when the recurve clicker setting is on, and reset to 0 when it is
     * off. Shot index 500 with offset 12 gives 488.
     */
    public int applyClicker(int index) {
        if (extras.has("clicker")) {
            clickerOffset = extras.optInt("clicker");
        } else if (clickerOffset > 0) {
            if (ArcherySettings.getInstance().isClickerRecurve() && clickerOffset > 0) {
                try {
                    extras.put("clicker", clickerOffset);
                } catch (JSONException e) {
                    DebugLog.logError(logTag, "" + e, e);
                }
            } else {
                clickerOffset = 0;
            }
        }
        return index - clickerOffset;
    }

    /**
     * First white-flagged point at or after the hold index, cached once found; 0 when there is
     * none.
     */
    public Integer getClickerIndex() {
        if (clickerIndex == null) {
            Integer holdIndex = getHoldIndex();
            if (holdIndex != null) {
                for (int i = holdIndex; i < points.size(); i++) {
                    HeatPoint pos = (HeatPoint) points.get(i);

                    if (pos.whiteFlag) {
                        clickerIndex = i;
                        break;
                    }
                }
            }
        }

        if (clickerIndex == null) {
            return 0;
        } else {
            return clickerIndex;
        }
    }

    /**
     * First green-flagged point, cached once found; 0 when there is none. The other phase getters
     * scan forward from this one.
     */
    public Integer getDrawIndex() {
        if (drawIndex == null) {
            for (int i = 0; i < points.size(); i++) {
                HeatPoint pos = (HeatPoint) points.get(i);

                if (pos.greenFlag) {
                    drawIndex = i;
                    break;
                }
            }
        }
        if (drawIndex != null) {
            return drawIndex;
        } else {
            return 0;
        }
    }

    /**
     * Series of kept points from the first target or hold point through the hidden release point;
     * once plotting starts, every later kept point up to the release is added.
     */
    public ChartSeries buildDrawSegment(boolean relative) {
        ChartSeries series = new ChartSeries(relative);
        boolean doPlot = false;
        int index = 0;

        for (int i = 0; i < points.size(); i++) {
            HeatPoint pos = (HeatPoint) points.get(i);

            if (pos.isSelected) {
                continue;
            }

            if (pos.yellowFlag || pos.orangeFlag) {
                doPlot = true;
            }

            if (doPlot) {
                series.addPoint(pos, index);
                index++;
            }

            if (pos.isHidden) {
                break;
            }
        }


        return series;
    }

    /**
     * First orange point at or after the target index, cached once found; 0 when there is none.
     */
    public Integer getHoldIndex() {
        if (this.holdIndex2 == null) {
            Integer targetIndex1 = this.getTargetIndex();

            for (int i = targetIndex1; i < this.points.size(); i++) {
                HeatPoint pos = (HeatPoint) this.points.get(i);
                if (pos.orangeFlag) {
                    this.holdIndex2 = i;
                    break;
                }
            }
        }
        if (this.holdIndex2 == null) {
            return 0;
        } else {
            return this.holdIndex2;
        }
    }

    /**
     * Trace walking back from the release and stopping at the first draw (green) or setup
     * (highlighted2) point, which is left out, so it holds what follows the draw phase. Empty when
     * the release index is 0.
     */
    public ArcheryTrace buildPrepareSegment() {
        ArcheryTrace trace = new ArcheryTrace();
        trace.setBow(this);

        Integer holdIndex = getReleaseIndex();

        if (holdIndex != 0) {
            for (int i = holdIndex; i >= 0; i--) {
                HeatPoint pos = (HeatPoint) this.points.get(i);

                if (pos.greenFlag) {
                    break;
                } else if (pos.highlighted2) {
                    break;
                }
                trace.addArrow(pos, true);
            }
        }

        return trace;
    }


    /**
     * Series of kept points from the first orange point at or after the later of 0 and release -
     * 100, through to the end of points, so post-release points follow the hold. Empty when the
     * release index is 0.
     */
    public ChartSeries buildHoldSegment(boolean relative) {
        ChartSeries series = new ChartSeries(relative);
        Integer releaseIndex = getReleaseIndex();
        boolean doPlot = false;
        int index = 0;

        if (releaseIndex > 0) {
            int min = releaseIndex - 100;

            if (min < 0) {
                min = 0;
            }

            for (int i = min; i < points.size(); i++) {
                HeatPoint pos = (HeatPoint) points.get(i);

                if (pos.isSelected) {
                    continue;
                }

                if (pos.orangeFlag) {
                    doPlot = true;
                }

                if (doPlot) {
                    series.addPoint(pos, index);
                    index++;
                }
            }
        }

        return series;
    }

    /**
     * Rescans on every call for the first hidden point at or after the hold index, so it follows
     * markers moved by findSteadyPoint. When none is found the previous value is kept, and 0 is
     * returned when none was ever found.
     */
    public Integer getReleaseIndex() {
        Integer holdIndex = this.getHoldIndex();
        for (int i = holdIndex; i < points.size(); i++) {
            HeatPoint pos = (HeatPoint) points.get(i);
            if (pos.isHidden) {
                releaseIndex = i;
                break;
            }
        }
        if (releaseIndex == null) {
            return 0;
        }
        return releaseIndex;
    }

    /**
     * Trace of every point, selected ones included, from 50 before the release onward, each also
     * added to the highlight path. It stops once ten points coloured heat_red have been added;
     * buildPoints gives that colour to the shot point and those after it.
     */
    public ArcheryTrace buildReleaseSegment() {
        ArcheryTrace trace = new ArcheryTrace();
        trace.setBow(this);
        Integer releaseIndex = this.getReleaseIndex();
        int cursor = 0;

        if (releaseIndex != 0) {
            for (int i = releaseIndex - 50; i < points.size(); i++) {
                if (i >= 0 && i < this.points.size()) {
                    HeatPoint pos = (HeatPoint) points.get(i);
                    trace.addArrow(pos, false);
                    trace.highlightPath.addPoint(pos);

                    if (pos.color == R.color.heat_red) {
                        cursor++;

                        if (cursor >= 10) {
                            break;
                        }
                    }
                }
            }
        }

        return trace;
    }

    /**
     * Series of kept points from the start up to, but not including, the first hold or hidden
     * point.
     */
    public ChartSeries buildSetupSegment(boolean relative) {
        ChartSeries series = new ChartSeries(relative);
        int index = 0;

        for (int i = 0; i < points.size(); i++) {
            HeatPoint pos = (HeatPoint) points.get(i);

            if (pos.orangeFlag) {
                break;
            } else if (pos.isHidden) {
                break;
            }

            if (pos.isSelected == true) {
                continue;
            }
            series.addPoint(pos, index);
            index++;
        }

        return series;
    }

    /**
     * Trace of points from the hold index back to the first, marked true, then the release point
     * marked false; empty unless both release and hold are above 0.
     */
    public ArcheryTrace buildAimSegment() {
        ArcheryTrace trace = new ArcheryTrace();
        trace.setBow(this);

        Integer releaseIndex = getReleaseIndex();

        if (releaseIndex != 0) {
            HeatPoint releasePos = (HeatPoint) points.get(releaseIndex);
            int holdIndex = getHoldIndex();

            if (holdIndex > 0) {
                for (int i = holdIndex; i >= 0; i--) {
                    HeatPoint pos = (HeatPoint) this.points.get(i);
                    trace.addArrow(pos, true);
                }
                trace.addArrow(releasePos, false);
            }
        }

        return trace;
    }

    /**
     * Trace around the release, built after problems are recomputed over maxPrepare kept points.
     * Walking back from maxRelease points after the release, every point is added, but only kept
     * points use up the budget of maxPrepare + maxRelease. The walk stops after one more than the
     * budget, so 50 and 10 end once 61 kept points are added.
     */
    public ArcheryTrace buildWindow(int maxPrepare, int maxRelease) {
        buildPoints();
        ArcheryTrace trace = new ArcheryTrace();
        trace.bow = this;
        computeProblems(maxPrepare);

        Integer releaseIndex = getReleaseIndex();
        if (releaseIndex > 0) {
            int delta = maxPrepare + maxRelease;
            for (int i = releaseIndex + maxRelease; i >= 0; i--) {
                if (i >= 0 && i < this.points.size()) {
                    HeatPoint pos = (HeatPoint) this.points.get(i);

                    if (!pos.isSelected) {
                        delta--;
                    }
                    trace.addArrow(pos, true);
                    if (delta < 0) {
                        break;
                    }
                }
            }
        }

        return trace;
    }

    /**
     * Sum of the four stored phase counts divided by 100: counts of 120, 80, 60 and 40 give 3.0.
     */
    public float getTotalTime() {
        double t =
                extras.optDouble("archery_setup_time", 0)
                        + extras.optDouble("archery_draw_time", 0)
                        + extras.optDouble("archery_target_time", 0)
                        + extras.optDouble("archery_hold_time", 0)
        ;

        return ((float) t) / 100;
    }

    /**
     * First yellow point at or after the draw index, cached once found; 0 when there is none.
     */
    public Integer getTargetIndex() {
        if (targetIndex == null) {
            Integer drawIndex = getDrawIndex();

            for (int i = drawIndex; i < points.size(); i++) {
                HeatPoint pos = (HeatPoint) points.get(i);

                if (pos.yellowFlag) {
                    targetIndex = i;
                    break;
                }
            }
        }

        if (targetIndex == null) {
            return 0;
        } else {
            return targetIndex;
        }
    }

    public boolean hasClicker() {
        return clickerOffset > 0;
    }

    /**
     * True when any current tip's direction equals type.
     */
    public boolean hasProblem(String type) {
        for (FormTip tip : (Iterable<FormTip>) problems) {
            if (tip.direction.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Downsamples the raw data in place. It keeps the clicker sample, every sample from 20 before
     * to 50 after the shot, and every sample whose index is a multiple of 4. shotIndex, holdIndex
     * and the clicker offset are then re-based onto the shorter lists. Yaw and both absolute lists
     * must be at least as long as the pitch list. The extras then record the rate and window, so
     * buildPoints treats the data as downsampled.
     */
    @Override
    public void onCleared() {
        int originalClickerOffset = this.clickerOffset;
        int convertedShotIndex = shotIndex;
        int convertedHoldIndex = holdIndex;
        int convertedPullIndex = convertedShotIndex - originalClickerOffset;

        // velocity is the shot's offset from a multiple of 4. Samples before it are never visited,
        // so each new index starts reduced by it and drops by one more for each skipped sample
        // before it. Shot index 102 gives velocity 2; 60 of the samples from 2 to 81 are dropped,
        // and the new shot index is 102 - 2 - 60 = 40.
        int velocity = convertedShotIndex % 4;

        convertedShotIndex -= velocity;
        convertedHoldIndex -= velocity;
        convertedPullIndex -= velocity;
        int adjustedPullIndex = convertedPullIndex;

        ArrayList newPitchSamples = new ArrayList();
        ArrayList newYawSamples = new ArrayList();
        ArrayList newAbsolutePitchSamples = new ArrayList();
        ArrayList newAbsoluteRollSamples = new ArrayList();

        int cursor = velocity;

        while (cursor < this.pitchSamples.size()) {
            if (originalClickerOffset != 0 && cursor == convertedPullIndex) {
                newPitchSamples.add(this.pitchSamples.get(cursor));
                newYawSamples.add(yawSamples.get(cursor));
                newAbsolutePitchSamples.add(absolutePitchSamples.get(cursor));
                newAbsoluteRollSamples.add(absoluteRollSamples.get(cursor));
            } else if ((cursor >= shotIndex - 20 && cursor <= shotIndex + 50) || cursor % 4 == 0) {
                newPitchSamples.add(this.pitchSamples.get(cursor));
                newYawSamples.add(yawSamples.get(cursor));
                newAbsolutePitchSamples.add(absolutePitchSamples.get(cursor));
                newAbsoluteRollSamples.add(absoluteRollSamples.get(cursor));
            } else {
                if (cursor < shotIndex) {
                    convertedShotIndex--;
                }

                if (cursor < holdIndex) {
                    convertedHoldIndex--;
                }

                if (cursor < convertedPullIndex) {
                    adjustedPullIndex--;
                }
            }
            cursor++;
        }

        this.pitchSamples = newPitchSamples;
        yawSamples = newYawSamples;
        absolutePitchSamples = newAbsolutePitchSamples;
        absoluteRollSamples = newAbsoluteRollSamples;
        shotIndex = convertedShotIndex;
        holdIndex = convertedHoldIndex;

        // The offset is recomputed as the distance between the new shot and clicker positions.
        if (clickerOffset > 0) {
            clickerOffset = convertedShotIndex - adjustedPullIndex;
        }

        try {
            this.extras.put("archery_version", 2);
            this.extras.put("downsample_rate", 4);
            this.extras.put("before_full_sample_rate", 20);
            this.extras.put("after_full_sample_rate", 50);
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    /**
     * True when either spelling of the hit key is stored as true; saveShotResult writes the
     * target_X spelling.
     */
    public boolean isTargetHit() {
        return extras.optBoolean("target_x") || extras.optBoolean("target_X");
    }

    /**
     * Stores the landing point, and its previous point as the normalized one when present, then
     * writes the shot to the database. Each store is guarded on its own, so a failure in the first
     * still lets the second run.
     */
    public void saveLandPoint(Point2 point) {
        try {
            DebugLog.logInfo(logTag, "My land point is " + point.toString());
            this.extras.put("land_point_x", point.x);
            this.extras.put("land_point_y", point.y);
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        if (point.previous != null) {
            try {
                DebugLog.logInfo(logTag, "My land point is " + point.previous.toString() + " normalized");
                this.extras.put("normalized_x", point.previous.x);
                this.extras.put("normalized_y", point.previous.y);
            } catch (Exception e) {
                DebugLog.logError(logTag, "" + e, e);
            }
        }

        updateDatabase();
    }

    /**
     * Stores the scoring result and landing point in the extras without writing to the database. A
     * null ring index removes target_index, so an earlier ring does not linger. Normalized values
     * are only written when point.previous is set; otherwise earlier ones stay.
     */
    public void saveShotResult(ArrowScore scoreResult, Point2 point) {
        try {
            this.extras.put("target_X", scoreResult.isX);
            this.extras.put("target_score", scoreResult.score);

            if (scoreResult.ringIndex != null) {
                DebugLog.logInfo(logTag, "Shot on target " + scoreResult.ringIndex);
                this.extras.put("target_index", scoreResult.ringIndex);
            } else {
                DebugLog.logInfo(logTag, "Shot on target null");
                this.extras.remove("target_index");
            }

            DebugLog.logInfo(logTag, "SCORE POINT: " + point.x + ", " + point.y + " Saving...");

            this.extras.put("land_point_x", point.x);
            this.extras.put("land_point_y", point.y);

            if (point.previous != null) {
                this.extras.put("normalized_x", point.previous.x);
                this.extras.put("normalized_y", point.previous.y);
            }

        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    /**
     * For shots flagged ADD_COMPARE, stamps the time before the superclass writes the row and
     * registers the shot with the comparison manager after it.
     */
    @Override
    protected void insertInto(SQLiteDatabase db, Session session) {
        boolean shouldAddIgnore = extras.optBoolean("ADD_COMPARE");

        if (shouldAddIgnore) {
            ShotComparisonManager.stampTime(this, session);
        }

        super.insertInto(db, session);

        if (shouldAddIgnore) {
            ShotComparisonManager.getInstance().addSavedId(this);
        }
    }
}
