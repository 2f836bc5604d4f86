/*
 * Turns a shot's recorded yaw and pitch samples into a trace of ShotgunMotion points, then marks
 * its key moments (hold, mount, lockon and the shot itself), flags direction changes and problems,
 * picks a position letter and derives phase times. assemble is the entry point: it trims the
 * previous shot, continues the trace from that shot's last point, walks the samples by stride, and
 * then either restores saved marks from the extras JSON or runs the detection steps in order and
 * saves them. The points list and the extras JSON are the shared state that every helper reads and
 * writes. onCleared downsampling changes the stride, and truncateBefore changes the sample lists
 * and indices, so both must run before the walk in assemble.
 */
package app.shotgun2;

import android.content.ContentValues;
import android.database.Cursor;

import app.scoring.HeatStats;
import app.training.Shot;
import app.training.ShotgunTrainingMode;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotgunShot extends Shot {
    /**
     * findLockon skips any point closer than this to the shot point or to the mount-or-hold point.
     */
    public static float lockonMinDistance = 1.8f;
    /**
     * findLockon moves its anchor to a point only when that point lies farther than this from the
     * segment between the current anchor and the shot point.
     */
    public static float lockonMinScore = 0.5f;

    /**
     * assignLetter picks from these. Normal mode uses left, center and right. Hostage mode uses
     * leftSide and high for the first shot, and rewrites them to down or rightSide for later shots
     * of a set.
     */
    public static String leftLetter = "L";
    public static String rightLetter = "R";
    public static String centerLetter = "C";
    public static String highLetter = "H";
    public static String leftSideLetter = "L";
    public static String rightSideLetter = "R";
    public static String downLetter = "D";

    private String logTag = "ShotgunShot";
    public ShotgunTrainingMode settings;
    /**
     * Each phase time is a difference of point indices divided by 100, set by computeTimes or
     * restored by rebuildFromMemory.
     */
    public double mountTime;
    public double targetTime;
    public double trackTime;

    /**
     * These three are persisted by toJson, buildContentValues and the two load methods. hitFlag
     * starts at 1, but a load that lacks the field sets it to 0.
     */
    public int shotPosition;
    public String positionLetter = "";
    public int hitFlag = 1;

    /**
     * Holds the getShotDistance result (bearing from the shot point to the mount-or-hold point),
     * stored by assignLetter even when the controller is disabled.
     */
    public double shotAngle = 0;
    /**
     * Filled once by assemble. Saved extras such as hold_point_index refer to positions in this
     * list, so its order must match the sample walk.
     */
    public ArrayList<ShotgunMotion> points = new ArrayList<ShotgunMotion>();
    /**
     * Makes assemble run once. A repeat call only turns off the pair's smoothing.
     */
    public boolean assembled = false;

    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();

        try {
            // These JSON keys differ from the database column names in buildContentValues.
            // loadFromJson reads the same keys back.
            obj.put("shotgun_position", shotPosition);
            obj.put("shotgun_position_letter", positionLetter);
            obj.put("shotgun_hit", hitFlag);
        }
        catch(Exception e) {
            // If one put fails, the object is still returned with whatever fields were written
            // before the failure.
            DebugLog.logError(logTag, "" + e, e);
        }

        return obj;
    }

    @Override
    public void truncate(int length){
        // The base truncate receives 80 more than requested, e.g. 100 becomes 180.
        length += 80;
        super.truncate(length);
    }

    public int getStartIndex(){
        // saveStartIndex writes this value. It is 0 when never written.
        int i = extras.optInt("start_index", 0);
        return i;
    }

    public void assemble(ShotgunShot lastShot, ShotgunShotPair shotPair){
        // With no samples, neither assembled nor the pair's smoothing is touched, so a later call
        // with data still assembles.
        if (yawSamples.isEmpty() || pitchSamples.isEmpty()){
            DebugLog.logInfo(logTag, sequence + ": NO POINTS");
            return;
        }

        // Set before the assembled check, so smoothing is true only on the first real assembly and
        // false on every repeat.
        shotPair.smoothing = ! assembled;

        if (assembled){
            DebugLog.logInfo(logTag, "#" + sequence + " assemble already done");
            return;
        }

        DebugLog.logInfo(logTag, "#" + sequence + " assemble");
        assembled = true;

        Float firstYaw = null;
        Float firstPitch = null;

        // offset that continues the trace from the end of the previous shot
        float lastX = 0f;
        float lastY = 0f;

        // The previous shot is trimmed first, so the offset taken below is the end of its
        // shortened trace. truncateBefore then cuts this shot's samples using the previous shot's
        // shot sample.
        if (lastShot != null){
            lastShot.trimFollowThrough();
            truncateBefore(lastShot);
            ShotgunMotion endPointFromPreviousShot = (lastShot.points.size() == 0) ? null : lastShot.points.get(lastShot.points.size() - 1);
            if (endPointFromPreviousShot != null){
                lastX = endPointFromPreviousShot.x;
                lastY = endPointFromPreviousShot.y;
            }
        }

        ArrayList<Float> pitchList = pitchSamples;
        ArrayList<Float> yawList = yawSamples;
        ArrayList<Float> absolutePitchList = absolutePitchSamples;
        ArrayList<Float> absoluteRollList = absoluteRollSamples;

        // Stride is 4 until onCleared downsamples, then 1. Starting at shotIndex % stride keeps
        // the shot sample on the walk, e.g. shotIndex 1003, stride 4 visits 3, 7, …, 1003.
        int stride = getStride();
        int index = shotIndex % stride;

        DebugLog.logInfo(logTag, "#" + sequence + ": starts at " + index + " out of " + pitchList.size() + " shot index at " + shotIndex);
        // With the default follow-through of 50 and stride 4, the walk ends before shotIndex +
        // 200, giving up to 49 points after the shot. After trimFollowThrough (20, stride 1) it
        // gives up to 19.
        int endIndex = shotIndex + (getFollowThrough() * stride);
        int setIndex = getSetIndex();

        boolean shotIndexPassed = false;

        while(index < endIndex) {

            // Indices outside the yaw list are stepped over, so a negative start or an end past
            // the data doesn't throw. The pitch list is assumed to be at least as long.
            if (index < 0 || index >= yawList.size()){
                index += stride;
                continue;
            }

            float yaw = yawList.get(index);
            float pitch = pitchList.get(index);

            // The first usable sample becomes the origin. x follows yaw and y follows pitch
            // relative to it, both shifted by the previous shot's end point.
            if (firstYaw == null && firstPitch == null){
                firstYaw = yaw;
                firstPitch = pitch;
            }

            float x = (yaw - firstYaw) + lastX;
            float y = (pitch - firstPitch);

            ShotgunMotion point = new ShotgunMotion(x, y + lastY);
            point.order = setIndex;

            // endMarker carries absolute roll and startMarker carries absolute pitch. markCrossing
            // later reads startMarker as the pitch.
            if (absoluteRollList != null && index < absoluteRollList.size()){
                point.endMarker.value = absoluteRollList.get(index);

                DebugLog.logInfo(logTag, "CANT: " + point.endMarker.value);
            }

            if (absolutePitchList != null && index < absolutePitchList.size()){
                point.startMarker.value = absolutePitchList.get(index);
            }

            // computeDelta runs against the last point from the second point on. updateDelta also
            // runs against that same last point once two or more points exist.
            if (points.size() > 0){
                ShotgunMotion lastPoint = (ShotgunMotion) points.get(points.size() - 1);
                point.computeDelta(lastPoint);
            }

            if (points.size() > 1){
                ShotgunMotion previousPoint = (ShotgunMotion) points.get(points.size() - 1);
                point.updateDelta(previousPoint);
            }

            // The shot sample becomes the hidden point that findShotIndex looks for. It and every
            // later point are locked, which makes most detection steps ignore the follow-through.
            if (index == shotIndex){
                point.isHidden = true;
                shotIndexPassed = true;
            }
            point.isLocked = shotIndexPassed;

            points.add(point);

            index += stride;
        }

        DebugLog.logInfo(logTag, "" + sequence + ": " + points.size());

        // saveToJson sets processedV2, so a shot loaded again restores its saved marks instead of
        // recomputing them.
        boolean versionTwo = extras.optBoolean("processedV2");

        if (versionTwo){
            rebuildFromMemory();
        }
        else{
            DebugLog.logInfo(logTag, "First time processing shot");
            // The order matters. markHoldPoint sets the hold that findLockon and markCrossing
            // start from. markCrossing may add a mount, so findLockon runs again from it.
            // assignDirections and assignLetter use the mount-or-hold point. computeTimes needs
            // all marks, and saveToJson records the result.
            markHoldPoint();
            findLockon();

            if (setIndex == 1){
                Integer holdIndex = findHoldIndex();
                // This local shadows the field and is a point index, not a sample index.
                Integer shotIndex = findShotIndex();

                if (holdIndex != null){
                    ShotgunProblemParser.flagPreshotMovement(this, holdIndex);
                }

                if (settings.trainingFlag){
                    if (holdIndex != null && shotIndex != null){
                        markCrossing(holdIndex, shotIndex);
                        findLockon();
                    }
                }
            }

            assignDirections();
            ShotgunProblemParser.flagNoodling(this);

            if (settings.trainingFlag){
                ShotgunProblemParser.flagLowHoldPoint(this);
            }
            assignLetter();

            new ShotgunProblemParser(this).analyze();
            computeTimes();
            saveToJson();
        }

        // Runs on both paths, so the pair always receives this shot's points from the hold point
        // onward.
        applyToPoints(shotPair);
    }

    private void markHoldPoint(){
        boolean traceEnabled = settings.traceEnabled;
        // Without tracing, a bounding box grows from the first point, keeping at most the latest
        // 100 points. The hold is the last point before the box exceeds 0.5, or point 0 if even
        // the first point exceeds it.
        if (! traceEnabled){
            ShotgunMotion desiredPoint = null;
            int idx = 0;
            BoundingBox boundingBox = new BoundingBox();
            while (idx < points.size()){
                ShotgunMotion point = (ShotgunMotion) points.get(idx);
                point.index = idx;
                boundingBox.includePoint(point, true);
                if (boundingBox.points.size() > 100){
                    boundingBox.removeFirst();
                }
                if (boundingBox.exceeds(0.5f)){
                    break;
                }
                desiredPoint = point;
                idx += 1;
            }
            if (desiredPoint == null){
                desiredPoint = (ShotgunMotion) points.get(0);
            }
            desiredPoint.holdPoint = true;
            int i = desiredPoint.index;
            saveStartIndex(i);
            return;
        }

        // For set index 1 the hold comes from a chain: the stable point before the shot, then the
        // biggest move after it, then the start of a steady stretch before that move.
        if (getSetIndex() == 1){
            int i = findStableIndex();
            int q = findPeakIndex(i);
            int z = findLeadIndex(q);

            ((ShotgunMotion) points.get(z)).holdPoint = true;
            saveStartIndex(z);
        }
        else{
            // Other shots take a fixed hold point: point 10 in hostage mode, otherwise 0.
            // start_index is not saved for them.
            int idx = (settings.hostageMode) ? 10 : 0;
            ((ShotgunMotion) points.get(idx)).holdPoint = true;
        }
    }

    private int getFollowThrough(){
        // The default of 50 applies until trimFollowThrough stores 20.
        return extras.optInt("follow_through", 50);
    }

    /**
     * Scans backward from the shot point, or from the last point when there is no shot point, down
     * to startIndex. It skips locked points and returns the index of the largest delta magnitude.
     * On ties the higher index wins because only a strictly larger value replaces it. It returns 0
     * if nothing qualifies.
     */
    private int findPeakIndex(int startIndex){
        Integer endI = findShotIndex();
        int index = (endI == null) ? points.size() - 1 : endI;
        Float maxScore = null;
        int peakIndex = 0;

        while(index >= startIndex){
            ShotgunMotion point = (ShotgunMotion) points.get(index);

            if (point.isLocked){
                index -= 1;
                continue;
            }

            Float heat = point.delta.magnitude;
            if (heat != null && (maxScore == null  || heat > maxScore)){
                maxScore = heat;
                peakIndex = index;
            }
            index -= 1;
        }

        return peakIndex;
    }

    private int findStableIndex(){
        // Walks backward from the shot point while tracking the largest distance from it. When 50
        // points in a row fail to exceed that maximum, index + 50 is the point that set it. E.g. a
        // maximum at 120, unbeaten down to 70, returns 120. It returns 0 if there is no shot point
        // or no such run, and index 0 itself is never visited.
        Integer startIndex = findShotIndex();

        if (startIndex == null){
            return 0;
        }

        ShotgunMotion startPoint = (ShotgunMotion) points.get(startIndex);

        Double prevDist = null;
        int index = startIndex;
        int counter = 0;
        int sufficientDeltaUnchanged = 50;

        while(index > 0){
            if (index < 0 || index >= points.size()){
                index -= 1;
                continue;
            }

            ShotgunMotion point = (ShotgunMotion) points.get(index);
            double d = Utilities.pointDistance(point, startPoint);

            if (prevDist == null || d > prevDist){
                prevDist = d;
                counter = 0;
            }
            else{
                counter += 1;
            }

            if (counter >= sufficientDeltaUnchanged){
                return index + sufficientDeltaUnchanged;
            }

            index -= 1;
        }

        return 0;
    }

    /**
     * Walks backward from startIndex. Once the box holds more than 25 points, it drops the
     * earliest-added point (the highest index) while the box exceeds 1.0. Otherwise it returns
     * index + 15, e.g. a steady 26-point run starting at 40 returns 55. It returns 0 if no steady
     * stretch is found.
     */
    private int findLeadIndex(int startIndex){
        int sectionSize = 25;

        int index = startIndex;
        BoundingBox boundingBox = new BoundingBox();

        while(index >= 0){
            if (index < 0 || index >= points.size()){
                index -= 1;
                continue;
            }
            ShotgunMotion point = (ShotgunMotion) points.get(index);
            boundingBox.includePoint(point, true);

            if (boundingBox.points.size() > sectionSize){
                if (boundingBox.exceeds(1.0f)){
                    boundingBox.removeFirst();
                }
                else{
                    return index + sectionSize - 10;
                }
            }

            index -= 1;
        }

        return 0;
    }

    private void applyToPoints(ShotgunShotPair shotPair){
        boolean started = false;

        for(ShotgunMotion point : points){
            // If no point is a hold point, nothing is recorded.
            if (point.holdPoint){
                started = true;
            }

            if (started){
                shotPair.recordRoll(point);
            }
        }
    }

    /**
     * Flags direction reversals from the mount or hold point up to the shot: the loop stops at the
     * first locked point. deltaX decides up or down and deltaY decides left or right.
     */
    private void assignDirections(){
        // Without a mount or hold point, no point is flagged.
        Integer startIndex = findMountOrHold();
        if (startIndex == null){
            return;
        }

        String lastDirVert = null;
        String lastDirHoriz = null;

        for(int index = 0; index < points.size(); index++) {
            ShotgunMotion point = (ShotgunMotion) points.get(index);
            if (index < startIndex){
                continue;
            }

            boolean allow = !point.isLocked;
            if (! allow){
                break;
            }

            HeatStats delta = point.delta;
            Float deltaY = delta.deltaY;
            Float deltaX = delta.deltaX;
            if (deltaY == null || deltaX == null){
                continue;
            }
            // A zero delta counts as down or left.
            String dirVert = (deltaX <= 0) ? ShotgunController.directionDown : ShotgunController.directionUp;
            String dirHoriz = (deltaY <= 0) ? ShotgunController.directionLeft : ShotgunController.directionRight;
            boolean detectedHoriz = true;
            boolean detectedVert = true;

            // The first point with both deltas only seeds the last directions.
            if (lastDirHoriz == null && lastDirVert == null){
                // skip the first
                DebugLog.logInfo(logTag, "SKIP THE FIRST direction change");
            }
            else if (lastDirHoriz.equals(dirHoriz) && lastDirVert.equals(dirVert)){

            }
            else{
                if (lastDirHoriz.equals(dirHoriz)){

                }
                else{
                    // this is a way to see if the movement is sustained
                    detectedHoriz = point.isLocked ? true : hasSustainedMove(index, ShotgunController.horizontalKey);
                    point.label = ShotgunController.horizontalKey;
                    if (detectedHoriz){
                        point.flagged = true;
                    }
                }

                if (lastDirVert.equals(dirVert)){

                }
                else{
                    // this is a way to see if the movement is sustained
                    detectedVert = point.isLocked ? true : hasSustainedMove(index, ShotgunController.verticalKey);
                    // When both axes reverse at one point, the vertical label replaces the
                    // horizontal one.
                    point.label = ShotgunController.verticalKey;
                    if (detectedVert){
                        point.flagged = true;
                    }
                }
            }
            if (detectedHoriz){
                lastDirHoriz = dirHoriz;
            }
            if (detectedVert){
                lastDirVert = dirVert;
            }
        }
    }

    /**
     * Scans from o1 (the hold) up to but not including o2 (the shot) with a box that is never
     * trimmed. Once the box is at least 10 tall, the first point whose absolute pitch is below 10
     * and whose |deltaX| is below 0.2 becomes the mount, and the scan stops. If no point
     * qualifies, no mount is set.
     */
    private void markCrossing(Integer o1, Integer o2){
        int index = o1;
        BoundingBox boundingBox = new BoundingBox();
        int booleanPixelRange = 10;
        float overEyeThreshold = 10;

        while(index < o2){
            if (index < 0 || index >= points.size()){
                index += 1;
                continue;
            }

            ShotgunMotion point = (ShotgunMotion) points.get(index);
            boundingBox.addPoint(point);

            if (boundingBox.getHeight() >= booleanPixelRange){
                Float pitch = point.startMarker.value;
                Float deltaX = point.delta.deltaX;
                if (pitch != null && pitch < overEyeThreshold && deltaX != null && Math.abs(deltaX) < 0.2){
                    point.mount = true;
                    return;
                }
            }

            index += 1;
        }
    }

    private void assignLetter(){
        Integer markedIndex = findMountOrHold();
        // Returns without a letter when there is no mount, hold or shot point.
        Double dist = getShotDistance(markedIndex);
        if (dist == null){
            return;
        }

        shotAngle = dist;

        if (! ShotgunController.getInstance().enabled){
            return;
        }

        int setIndex = getSetIndex();
        // Normal mode: 105 to 255 inclusive is left, over 75 and under 105 or over 255 and under
        // 285 is center, and anything else is right. E.g. 180 gives L, 100 gives C, 75 or 300
        // gives R. Hostage mode: 90 to 270 inclusive is leftSide, otherwise high.
        if (setIndex == 1){
            positionLetter = (settings.hostageMode) ?
                    (dist >= 90 && dist <= 270) ? leftSideLetter : highLetter :
                    (dist >= 105 && dist <= 255) ? leftLetter : (dist > 75 && dist < 105) || (dist > 255 && dist < 285) ? centerLetter : rightLetter;
            return;
        }

        // Later shots copy position and letter from the first shot of the pair that contains them.
        // In hostage mode the first shot's letter is rewritten first: positions 0–4 turn high into
        // down, 5–7 turn leftSide into down, and any other letter in those ranges becomes
        // rightSide.
        ArrayList<ShotgunShotPair> pairs = ShotgunController.getInstance().aggregate.sets;

        for (ShotgunShotPair pair : pairs){
            if (pair.containsShot(this)){
                ShotgunShot firstShot = pair.shots.get(0);

                if (settings.hostageMode){
                    if (firstShot.shotPosition >= 0 && firstShot.shotPosition <= 4){
                        firstShot.positionLetter = (firstShot.positionLetter.equals(highLetter)) ? downLetter : rightSideLetter;
                    }
                    else if (firstShot.shotPosition >= 5 && firstShot.shotPosition <= 7){
                        firstShot.positionLetter = (firstShot.positionLetter.equals(leftSideLetter)) ? downLetter : rightSideLetter;
                    }
                }
                positionLetter = firstShot.positionLetter;
                shotPosition = firstShot.shotPosition;
            }
        }
    }

    /**
     * Checks from startIndex onward, using deltaX for the vertical key and deltaY otherwise,
     * whether the move keeps its start sign long enough to exceed 0.031 in size. Null deltas are
     * skipped.
     */
    private boolean hasSustainedMove(int startIndex,  String direction){
        String localMovement = "";

        for (int i = startIndex; i < points.size(); i++){
            ShotgunMotion motion = (ShotgunMotion) points.get(i);

            Float no;
            boolean vert = direction.equals(ShotgunController.verticalKey);
            no = (vert) ? motion.delta.deltaX : motion.delta.deltaY;
            if (no == null){
                continue;
            }

            if (i == startIndex){
                // A negative start records POSITIVE and anything else records NEGATIVE. A later
                // value of the other sign then returns false. E.g. −0.01, −0.02, −0.05 returns
                // true at −0.05, while −0.01, 0.02 returns false. If the start delta is null, no
                // sign check ever fires.
                localMovement = (no < 0) ? "POSITIVE" : "NEGATIVE";
            }

            // checks to see if the values are consistently monotonic
            if (no > 0 && localMovement.equals("POSITIVE")){
                return false;
            }

            if (no < 0 && localMovement.equals("NEGATIVE")){
                return false;
            }

            // This includes the start point itself, so a large first delta confirms the move at
            // once.
            if (Math.abs(no) > 0.031){
                return true;
            }
        }

        // Also reached when the points run out before any value exceeds 0.031.
        return false;
    }

    /**
     * Shortens the follow-through from 50 to 20 points by dropping the last 30 points. The
     * follow_through value of 20 makes repeat calls no-ops. With fewer than 30 points, every point is dropped.
     */
    private void trimFollowThrough(){
        if (getFollowThrough() == 20){
            return;
        }
        try{
            extras.put("follow_through", 20);
        }
        catch(JSONException e){
            DebugLog.logError(logTag, "" + e, e);
        }

        int n = Math.max(0, points.size() - 50 + 20);
        // The copy detaches the list from the old backing list. E.g. 120 points keep indices 0 to
        // 89.
        points = new ArrayList(points.subList(0, n));
    }

    private void saveStartIndex(int holdPointIndex){
        // Walks back at most 200 points from the hold. The first point farther than 15 from the
        // hold becomes start_index. If none is found and the hold is past index 200, hold − 200 is
        // used. E.g. hold 300 gives 100. A hold at 200 or below with no far point writes nothing.
        int startIndex = holdPointIndex - 200;
        int index = holdPointIndex;
        float minDistanceFromHold = 15;

        ShotgunMotion point = (ShotgunMotion) points.get(holdPointIndex);
        Integer magicIndex = null;

        while(index >= startIndex){
            if (index < 0 || index >= points.size()){
                index -= 1;
                continue;
            }
            ShotgunMotion nextPoint = (ShotgunMotion) points.get(index);
            double dist = Utilities.pointDistance(nextPoint, point);
            if (dist > minDistanceFromHold){
                magicIndex = index;
                break;
            }

            index -= 1;
        }

        if (magicIndex == null && startIndex > 0){
            magicIndex = startIndex;
        }

        if (magicIndex != null){
            try{
                extras.put("start_index", magicIndex);
            }
            catch(JSONException e){
                DebugLog.logError(logTag, "" + e, e);
            }
        }

    }

    public void rebuildFromMemory(){
        DebugLog.logInfo(logTag, "Rebuild from memory");

        // A missing index reads as −1, which matches no point, so that mark stays cleared.
        int startIndex = extras.optInt("start_index", -1);
        int holdPointIndex = extras.optInt("hold_point_index", -1);
        int mountIndex = extras.optInt("mount_index", -1);
        int lockonIndex = extras.optInt("lockon_index", -1);
        // This value is only logged.
        int noodle = shotIndex / 4;

        DebugLog.logInfo(logTag, "start " + startIndex + " -> hold " + holdPointIndex + " -> mount " + mountIndex +
                " -> lockon " + lockonIndex + " -> shot " + noodle);

        ArrayList<ShotgunProblem> savedProblems = new ArrayList<ShotgunProblem>();
        // Problems are attached with a single forward pointer, which relies on saveToJson having
        // stored them in ascending index order. A problem whose index is never reached blocks
        // every problem after it.
        JSONArray jsonSavedProblems = extras.optJSONArray("problems");
        if (jsonSavedProblems != null){
            for(int i = 0; i < jsonSavedProblems.length(); i ++){
                JSONObject jsonProblem = jsonSavedProblems.optJSONObject(i);
                ShotgunProblem dude = ShotgunProblem.fromJson(jsonProblem);
                if (dude != null){
                    savedProblems.add(dude);
                }
            }
        }

        int problemIndex = 0;
        ShotgunProblem problem = (savedProblems.size() > 0) ? savedProblems.get(problemIndex) : null;
        trackTime = extras.optDouble("track_time", 0.0);
        targetTime = extras.optDouble("target_time", 0.0);
        mountTime = extras.optDouble("mount_time", 0.0);

        boolean hasSeenHiddenAlready = false;

        for(int i = 0; i < points.size(); i++){
            ShotgunMotion point = (ShotgunMotion) points.get(i);

            point.holdPoint = (i == holdPointIndex);
            point.mount = (i == mountIndex);
            point.lockon = (i == lockonIndex);

            if (problem != null){
                while (problem != null && i == problem.index){
                    point.addSample(problem);
                    problemIndex += 1;
                    problem = (problemIndex >= savedProblems.size()) ? null : savedProblems.get(problemIndex);
                }
            }

            // Relocks every point from the first hidden one onward, as the walk in assemble does.
            if (point.isHidden){
                hasSeenHiddenAlready = true;
            }

            if (hasSeenHiddenAlready){
                point.isLocked = true;
            }
        }
    }

    public void saveToJson(){
        try{
            extras.put("processedV2", true);
            extras.put("mount_time", mountTime);
            extras.put("target_time", targetTime);
            extras.put("track_time", trackTime);

            Integer x;

            // The saved indices are positions in points, matching how rebuildFromMemory compares
            // them.
            x = findHoldIndex();
            if (x != null){ extras.put("hold_point_index", x); }

            x = findMountIndex();
            if (x != null){ extras.put("mount_index", x); }

            x = findLockonIndex();
            if (x != null){ extras.put("lockon_index", x); }

            // Only the first problem of each type, in point order, is saved. Sorting by index is
            // what rebuildFromMemory relies on.
            ArrayList<ShotgunProblem> problems = collectProblems(true);
            JSONArray problemsJson = new JSONArray();
            Collections.sort(problems, new IndexComparator());

            for (ShotgunProblem problem : problems){
                JSONObject problemJson = problem.toJson();
                problemsJson.put(problemJson);
            }

            if (problemsJson.length() > 0){
                extras.put("problems", problemsJson);
            }
        }
        catch(JSONException e){
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    // downsamples the recorded samples by a factor of four
    @Override
    public void onCleared(){
        // downsample_rate marks the shot as done and makes getStride return 1 afterwards.
        if (extras.has("downsample_rate")){
            return;
        }

        DebugLog.logInfo(logTag, "SHOT DOWNSAMPLE " + shotIndex + " IN " + pitchSamples.size() + " BEFORE");

        // The kept samples are those whose index is a multiple of 4, scanning from the remainder.
        // shotIndex is counted down so it lands on the last kept sample at or before the shot.
        // E.g. shotIndex 10 keeps 4, 8, 12, … and becomes 1 (sample 8). holdIndex gets the same
        // counting without the final step below.
        int remainder = shotIndex % 4;
        int newShotIndex = shotIndex - remainder;
        int newNoodleIndex = holdIndex - remainder;
        int index = remainder;
        ArrayList<Float> newPitches = new ArrayList<Float>();
        ArrayList<Float> newYaws = new ArrayList<Float>();
        ArrayList<Float> newAbsolutePitches = new ArrayList<Float>();
        ArrayList<Float> newAbsoluteRolls = new ArrayList<Float>();

        while(index < pitchSamples.size()){
            if (index % 4 != 0){
                if (index < shotIndex){
                    newShotIndex -= 1;
                }
                if (index < holdIndex){
                    newNoodleIndex -= 1;
                }
            }
            else{
                newPitches.add((Float) pitchSamples.get(index));
                newYaws.add((Float) yawSamples.get(index));
                newAbsolutePitches.add((Float) absolutePitchSamples.get(index));
                newAbsoluteRolls.add((Float) absoluteRollSamples.get(index));

            }
            index ++;
        }

        pitchSamples = newPitches;
        yawSamples = newYaws;
        absolutePitchSamples = newAbsolutePitches;
        absoluteRollSamples = newAbsoluteRolls;

        // Index 0 is kept only when the remainder is 0. Otherwise one more step is needed because
        // the first kept sample is 4, not 0.
        newShotIndex -= (remainder == 0) ? 0 : 1;
        shotIndex = newShotIndex;
        holdIndex = newNoodleIndex;
        try{
            extras.put("shotgun_verison", 2);
            extras.put("downsample_rate", 4);
        }
        catch(JSONException e){
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    /**
     * The search runs from the mount, or else the hold (0 when neither exists), up to the shot
     * point. Lockon flags are cleared only up to the shot point.
     */
    public void findLockon(){
        Integer n = findMountOrHold();
        int i = 0;
        if (n != null){ i = n; }
        Integer p2 = findShotIndex();

        DebugLog.logInfo(logTag, "#" + sequence + " find lockon between: " + i + " to " + p2 + " in " + points.size());

        if (p2 == null){
            return;
        }

        ShotgunMotion markedPoint = (ShotgunMotion) points.get(i);
        ShotgunMotion bestPoint = (ShotgunMotion) points.get(i);
        ShotgunMotion bestGoodEnoughPoint = null;
        ShotgunMotion endPoint = (ShotgunMotion) points.get(p2);

        for(int p = 0; p <= p2; p++){
            if (p < 0 || p >= points.size()){
                continue;
            }
            ShotgunMotion point = (ShotgunMotion) points.get(p);
            point.lockon = false;
            point.index = p;

            if (p < i){
                continue;
            }

            if (point.isHidden){
                break;
            }

            // Points near either end are skipped, so the lockon can't sit on the mount or the
            // shot.
            if ((Utilities.pointDistance(point, endPoint) < lockonMinDistance) ||
                    (Utilities.pointDistance(point, markedPoint) < lockonMinDistance)){
                continue;
            }

            // The anchor moves forward each time a point lies more than 0.5 from the line joining
            // the anchor to the shot point. The last such point wins. Without one, the first
            // eligible point is used.
            double score = Utilities.distanceToSegment(point, bestPoint, endPoint);

            if (score > lockonMinScore){
                bestPoint = point;
                bestGoodEnoughPoint = point;
            }
            else if (bestGoodEnoughPoint == null){
                bestGoodEnoughPoint = point;
            }
        }

        if (bestGoodEnoughPoint == null){
            DebugLog.logInfo(logTag, "#" + sequence + " did not find lockon");
            return;
        }
        DebugLog.logInfo(logTag, "#" + sequence + " did find lockon at " + bestGoodEnoughPoint.index);
        bestGoodEnoughPoint.lockon = true;
    }

    public void setSetIndex(int index){
        try{
            extras.put("set_index", index);
        }
        catch(JSONException e){
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    public void computeTimes(){
        // p is the hold, h the mount, l the lockon and s the shot, as point indices.
        Integer p = findHoldIndex();
        Integer h = findMountIndex();
        Integer l = findLockonIndex();
        Integer s = findShotIndex();

        // Each phase starts at the previous mark, falling back to an earlier one when a mark is
        // missing. E.g. hold 10, mount 60, lockon 110, shot 150 gives 0.5, 0.5 and 0.4. Without a
        // mount, the target time runs from the hold. Times whose marks are missing keep their
        // previous value.
        if (p != null && h != null){
            mountTime = ((float) (h - p)) / 100.0f;
            p = h;
        }

        if (p != null && l != null){
            targetTime = ((float) (l - p)) / 100.0f;
        }
        else{
            l = p;
        }

        if (l != null && s != null){
            trackTime = ((float) (s - l)) / 100.0f;
        }
    }

    /**
     * Drops samples up to 20 points past the previous shot's shot sample, then rebases shotIndex
     * and pullIndex. Pitch, yaw and the absolute pitch and roll lists are all cut the same way.
     * The truncated flag makes this run once.
     */
    public void truncateBefore(ShotgunShot shot){
        int length = 20;

        if (extras.has("truncated")){
            return;
        }

        // Finds the first sample here that equals the previous shot's shot sample in both yaw and
        // pitch.
        Integer n = findMatchIndex(shot);

        if (n == null){
            return;
        }

        int stride = shot.getStride();
        // The cut is measured in samples of the previous shot's stride. E.g. a match at 300 with
        // stride 4 cuts 380 samples.
        int newHeadLength = length * stride;
        n += newHeadLength;

        try{
            extras.put("truncated", true);
        }
        catch(JSONException e){
            DebugLog.logError(logTag, "" + e, e);
        }

        pitchSamples = new ArrayList<Float>(pitchSamples.subList(n, pitchSamples.size()));
        yawSamples = new ArrayList<Float>(yawSamples.subList(n, yawSamples.size()));
        if (absolutePitchSamples != null){
            absolutePitchSamples = new ArrayList<Float>(absolutePitchSamples.subList(Math.min(n, absolutePitchSamples.size()), absolutePitchSamples.size()));
        }
        if (absoluteRollSamples != null){
            absoluteRollSamples = new ArrayList<Float>(absoluteRollSamples.subList(Math.min(n, absoluteRollSamples.size()), absoluteRollSamples.size()));
        }

        // Both indices are rebased so they still point at the same samples after the cut.
        shotIndex -= n;
        pullIndex -= n;
    }

    @Override
    protected ContentValues buildContentValues(){
        ContentValues values = super.buildContentValues();

        // Column names must match those read back in loadFromCursor.
        values.put("position", shotPosition);
        values.put("position_letter", positionLetter);
        values.put("hit", hitFlag);

        return values;
    }

    public String getPositionText(){
        // Without tracing, only the letter is shown. With tracing, the position and letter are
        // joined, e.g. "3 L", and position 0 or an empty letter shows as "--".
        boolean show = settings.traceEnabled;
        if (! show){
            return (positionLetter.isEmpty()) ? "--" : positionLetter;
        }
        String p = (shotPosition == 0) ? "--" : String.valueOf(shotPosition);
        String c = (positionLetter.isEmpty()) ? "--" : positionLetter;

        return p + " " + c;
    }

    // comma separated list and also indicate counts if more than one of a type
    public String describeProblems(){
        // The order follows the Hashtable's key enumeration, which is not fixed. E.g. two problems
        // of type A and one of B can give "A(2), B".
        Hashtable<String, Integer> table = countProblems();

        StringBuilder stringBuilder = new StringBuilder();

        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String typeName = (String) keys.nextElement();
            Integer count = table.get(typeName);
            if (stringBuilder.length() > 0){
                stringBuilder.append(", ");
            }
            stringBuilder.append(typeName);
            if (count > 1){
                stringBuilder.append("(" + count + ")");
            }
        }

        return stringBuilder.toString();
    }

    // if not unique, just add every problem together
    public ArrayList<ShotgunProblem> collectProblems(boolean unique){
        ArrayList<ShotgunProblem> allProblems = new ArrayList<ShotgunProblem>();
        HashSet<String> types = new HashSet<String>();

        for (ShotgunMotion point : points){
            ArrayList<ShotgunProblem> problems = point.samples;
            if (problems == null){
                continue;
            }
            for (ShotgunProblem problem : problems){
                // With unique set, only the first problem of each type, in point order, is kept.
                if (unique && types.contains(problem.type)){
                    continue;
                }
                allProblems.add(problem);
                types.add(problem.type);
            }
        }

        return allProblems;
    }

    // find number of each problem type
    public Hashtable<String, Integer> countProblems(){
        // Counts every problem of every point, including any after the shot.
        Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();

        for (ShotgunMotion point : points){
            ArrayList<ShotgunProblem> problems = point.samples;
            if (problems == null){
                continue;
            }
            for (ShotgunProblem problem : problems){
                Integer count = hashtable.get(problem.type);
                if (count == null){
                    count = 0;
                }
                count += 1;
                hashtable.put(problem.type, count);
            }
        }

        return hashtable;
    }

    public int getStride(){
        // optInt returns 0 while downsample_rate is absent, so the stride is 4 before onCleared
        // and 1 after.
        int i = extras.optInt("downsample_rate");
        return (i == 0) ? 4 : 1;
    }

    public int getSetIndex(){
        int i = 1;
        // Defaults to 1 until setSetIndex stores a value. Set index 1 runs the full hold-point
        // chain and chooses the letter that later shots copy.
        return extras.optInt("set_index", i);
    }

    public Double getShotDistance(Integer startIndex){
        Integer endIndex = findShotIndex();
        if (startIndex == null || endIndex == null){
            return null;
        }
        // startPoint is the shot point and endPoint is the point at the argument, so the bearing
        // runs from the shot toward the mount or hold.
        ShotgunMotion startPoint = (ShotgunMotion) points.get(endIndex);
        ShotgunMotion endPoint = (ShotgunMotion) points.get(startIndex);

        double bearing = Utilities.bearingDegrees(startPoint, endPoint);
        return bearing;
    }

    public Integer findShotIndex(){
        // The shot point is the first hidden point, set by the walk in assemble.
        for(int i = 0; i < points.size(); i++){
            ShotgunMotion point = (ShotgunMotion) points.get(i);
            if (point.isHidden){
                return i;
            }
        }
        return null;
    }

    public Integer findHoldIndex(){
        int index = 0;
        while(index < points.size()){
            ShotgunMotion point = (ShotgunMotion) points.get(index);
            if (point.holdPoint){
                return index;
            }
            index += 1;
        }

        return null;
    }

    public Integer findMountOrHold(){
        Integer i = findMountIndex();
        if (i == null){
            i = findHoldIndex();
        }
        return i;
    }

    public Integer findMountIndex(){
        int index = 0;
        while(index < points.size()){
            ShotgunMotion point = (ShotgunMotion) points.get(index);
            if (point.mount){
                return index;
            }
            index += 1;
        }

        return null;
    }

    public Integer findLockonIndex(){
        int index = 0;
        while(index < points.size()){
            ShotgunMotion point = (ShotgunMotion) points.get(index);
            if (point.lockon){
                return index;
            }
            index += 1;
        }
        return null;
    }

    public Integer findMatchIndex(ShotgunShot shot2){
        ArrayList<Float> pitches = pitchSamples;
        ArrayList<Float> yaws = yawSamples;

        // The previous shot's shotIndex must be valid in its own sample lists. Matching uses exact
        // float equality and returns the earliest match.
        float matchX = (float) shot2.yawSamples.get(shot2.shotIndex);
        float matchY = (float) shot2.pitchSamples.get(shot2.shotIndex);

        for (int i = 0; i < yaws.size(); i++){
            float p = pitches.get(i);
            float y = yaws.get(i);
            if (matchX == y && matchY == p){
                return i;
            }
        }

        return null;
    }

    public boolean canMatch(ShotgunShot shot2){
        if (yawSamples.isEmpty() || pitchSamples.isEmpty() || findMatchIndex(shot2) == null){
            return false;
        }
        return true;
    }

    public String getTimeText(){
        // Shows the sum of the three phase times, or "--" when the sum is zero or below, e.g.
        // before computeTimes has run.
        double total = trackTime + mountTime + targetTime;
        boolean works = total > 0;
        if (works){
            return Utilities.twoDecimalFormat.format(total) + "s";
        }
        return "--";
    }

    // collects the points flagged with a direction change
    public ArrayList<ShotgunMotion> collectFlagged(){
        ArrayList<ShotgunMotion> flagged = new ArrayList<ShotgunMotion>();
        int index = 0;

        while(index < points.size()){
            ShotgunMotion point = (ShotgunMotion) points.get(index);
            if (point.flagged){
                // Also writes each flagged point's list position into its index.
                point.index = index;
                flagged.add(point);
            }
            index += 1;
        }

        return flagged;
    }

    // code for heat mapping
    public void colorByHeat(BoundingBox heatRange){
        // Locked points and points without heat keep their color.
        for(ShotgunMotion point : points){
            if (point.isLocked){
                continue;
            }

            Float heat = point.heat.heat;
            if (heat == null){
                continue;
            }
            // The heat is scaled to the range's x span, then banded in steps of 0.1. Exact band
            // edges fall to the lower band, e.g. 7 in 0..10 gives 0.7 and becomes lime. Lime is
            // used for both 0.4–0.5 and 0.6–0.7.
            float v = (heat - heatRange.minX) / (heatRange.maxX - heatRange.minX);

            if (v > 0.90000004f){
                point.defaultColor = R.color.heat_red;
            }
            else if (v > 0.8f){
                point.defaultColor = R.color.heat_orange;
            }
            else if (v > 0.7f){
                point.defaultColor = R.color.heat_yellow;
            }
            else if (v > 0.6f){
                point.defaultColor = R.color.heat_lime;
            }
            else if (v > 0.5f){
                point.defaultColor = R.color.heat_green;
            }
            else if (v > 0.4f){
                point.defaultColor = R.color.heat_lime;
            }
            else if (v > 0.3f){
                point.defaultColor = R.color.heat_teal;
            }
            else if (v > 0.2f){
                point.defaultColor = R.color.heat_blue;
            }
            else{
                point.defaultColor = R.color.heat_dark_blue;
            }
        }
    }

    @Override
    public boolean isValid(){
        boolean valid = true;
        // Resets the inherited score to 0 and accepts every shot.
        score = 0;

        return valid;
    }

    @Override
    public void loadFromCursor(Cursor cursor){
        super.loadFromCursor(cursor);

        shotPosition = cursor.getInt(cursor.getColumnIndex("position"));
        positionLetter = cursor.getString(cursor.getColumnIndex("position_letter"));
        hitFlag = cursor.getInt(cursor.getColumnIndex("hit"));
    }

    @Override
    public void loadFromJson(JSONObject json){
        super.loadFromJson(json);

        // Missing keys give 0 or an empty string, so hitFlag becomes 0 rather than its field
        // default.
        shotPosition = json.optInt("shotgun_position");
        positionLetter = json.optString("shotgun_position_letter");
        hitFlag = json.optInt("shotgun_hit");
    }

    /**
     * Orders problems by ascending point index for saveToJson. Being a raw Comparator, it throws
     * ClassCastException for elements that are not ShotgunProblem.
     */
    public class IndexComparator implements Comparator {
        public int compareIndex(ShotgunProblem o1, ShotgunProblem o2) {
            int i1 = o1.index;
            int i2 = o2.index;
            if (i1 < i2) { return -1; }
            else if (i1 > i2) { return 1; }
            return 0;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareIndex((ShotgunProblem) obj1, (ShotgunProblem) obj2);
        }
    }
}
