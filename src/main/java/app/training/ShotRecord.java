/*
 * Adds pistol and rifle fields to the shot, together with the math that fills them.
 * computeRapidFireScore measures the yaw spread before the shot. computeRecoil levels and crops
 * the post-shot traces, asks the stabilization predictor for a recovery point, then derives the
 * recoil metrics into inherited fields such as scoreHistory, targetHistory, historyLimit, meanYaw,
 * minSpread, maxSpread and meanPitch. These fields and the peak* times move to and from the
 * cursor, JSON and ContentValues under the column names used in the serializers. getCyronorTimes
 * turns the stored times into sample indices.
 */
package app.training;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import app.core.DataController;
import app.core.StabilizationPredictor;
import com.velrazo.croberts.mantis.cyronor.CyronorController;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pistol and rifle shot with recoil, rapid fire and cyronor timing fields, stored under the column
 * and JSON names used below.
 */
public class ShotRecord extends Shot
{

    /**
     * NaN means no distance: toJson writes it only when it is a number, and loadFromJson yields
     * NaN when the key is missing.
     */
    public float distance;
    public String target2;
    public String position;
    /**
     * Segment time that getCyronorTimes multiplies by CyronorController.baseSize, like the peak*
     * times, to get a sample count.
     */
    public float horizontalTime;
    public boolean recoilComputed;

    @Override
    public JSONObject toJson()
    {
        JSONObject results = super.toJson ();
        try
        {
            // A NaN rapid fire score is left out of the JSON.
            if (!Float.isNaN (this.peakSample))
            {
                results.put ("rapid_fire_score", this.peakSample);
            }
            // The recoil traces and all five recoil metrics are written together, and only when a
            // non-empty pitch trace exists.
            if (this.scoreHistory != null && !this.scoreHistory.isEmpty ())
            {
                results.put ("recoil_pitch", new JSONArray (this.scoreHistory));
                results.put ("recoil_yaw", new JSONArray (this.targetHistory));
                results.put ("stabilization_index", this.historyLimit);
                results.put ("recovery_time", this.meanYaw);
                results.put ("recoil_angle", this.minSpread);
                results.put ("recoil_width", this.maxSpread);
                results.put ("muzzle_rise", this.meanPitch);
            }

            // Cyronor times are written to JSON only when the total is above 0.01.
            if (this.peakTrigger > 0.01)
            {
                results.put ("grip_time", this.peakScore);
                results.put ("cyronor_pull_time", this.peakPull);
                results.put ("horizontal_time", this.horizontalTime);
                results.put ("cyronor_target_time", this.peakHold);
                results.put ("horizontal_to_shot_time", this.peakSplit);
                results.put ("cyronor_total_time", this.peakTrigger);
            }

            if (!Float.isNaN (this.distance))
            {
                results.put ("distance", this.distance);
            }
            results.put ("target", this.target2);
            results.put ("position", this.position);
        }
        catch (Exception ex)
        {
            // A JSON failure is logged, and the partly filled object is still returned.
            DebugLog.logError ("PistolRifleShot", ex + "", ex);
        }
        return results;
    }

    /**
     * Compute the rapid fire score which is the min to max of the yaw over the last half second
     * or the two thirds of the split time, whichever is shorter.
     */
    public void computeRapidFireScore ()
    {
        // Requires 0 < split < 1, so the window is min(0.5, split * 2/3); for example, split 0.6
        // gives 0.4, and at a sampleRate of 100 that is 40 samples ending just before shotIndex.
        // shotIndex must be at least that period, or subList throws.
        if (!this.hasValidProgress ()) return;

        // Trim the period to the shorter of the half second time frame and 2/3 of the time.
        float time = Math.min (0.5F, this.split * 2F / 3F);
        int period = (int) (this.sampleRate * time);
        ArrayList temp = new ArrayList (this.yawSamples.subList (this.shotIndex - period, this.shotIndex));
        this.peakSample = (Float) Collections.max (temp) - (Float) Collections.min (temp);
    }

    /**
     * Compute the quantities for the recoil score and the properties for the curve.
     * For rifles the 15 samples following the shot are removed from each trace first.
     */
    public void computeRecoil (List retainTrends, List origTargetY, List origTargetX, int fastPitch)
    {
        // For rifles, samples fastPitch to fastPitch + 14 are dropped. The tail is inserted into
        // the caller's list at fastPitch, and the subList view then holds the first fastPitch
        // samples followed by everything from fastPitch + 15 on. The set calls below also write
        // through to the caller's lists.
        List worker;
        if (AppSettings.getInstance ().isRifle ())
        {
            List temp = origTargetX;
            origTargetX = temp.subList (0, fastPitch);
            origTargetX.addAll (temp.subList (fastPitch + 3 * 5, temp.size ()));
            temp = retainTrends;
            retainTrends = temp.subList (0, fastPitch);
            retainTrends.addAll (temp.subList (fastPitch + 3 * 5, temp.size ()));
            temp = origTargetY;
            origTargetY = temp.subList (0, fastPitch);
            origTargetY.addAll (temp.subList (fastPitch + 3 * 5, temp.size ()));
        }

        if (DataController.getInstance ().session.getShotCount () == 2)
        {
            Log.i ("jordan", "tenth shot");
        }

        // Find the steadiest 40 sample window in the 200 samples before the shot.
        int period1 = 200;
        // Window starts run from fastPitch - 200 to fastPitch - 41, so the last window ends just
        // before the shot, and fastPitch must be at least 200. A window is chosen only if its
        // spread is under 300; ties keep the earliest, and bestIndex stays 0 if none qualifies.
        int startIndex = fastPitch - period1;
        int startPeriod = 40;
        int bestIndex = 0;
        float bestRise = 300F;
        float bestVariance = 300F;
        for (int i = startIndex; i < fastPitch - startPeriod; i++)
        {
            worker = origTargetX.subList (i, i + startPeriod);
            float currentDelta = (Float) Collections.max (worker) - (Float) Collections.min (worker);
            if (currentDelta < bestVariance)
            {
                bestIndex = i;
                bestVariance = currentDelta;
            }
        }

        // Shift the whole trace by the mean offset in that window.
        int delay = 8;
        // Averages retainTrends minus origTargetX over the 30 samples from bestIndex + 8 to
        // bestIndex + 37, leaving out the window's first 8 and last 2. For example, bestIndex 50
        // averages indices 58 to 87. Subtracting the result from every sample aligns the trace
        // with origTargetX during the steady hold.
        float totalShift = 0F;
        for (int i = bestIndex + delay; i < bestIndex + 38; i++)
        {
            totalShift += (Float) retainTrends.get (i) - (Float) origTargetX.get (i);
        }
        totalShift = totalShift / 30F;
        for (int i = 0; i < retainTrends.size (); i++)
        {
            retainTrends.set (i, (Float) retainTrends.get (i) - totalShift);
        }

        // newFall is the trough window length and buffer skips the first 20 samples after the
        // shot; the long search runs only when more than fastPitch + 150 samples exist.
        int newFall = 130;
        int buffer = 20;
        float totalRise = 0F;
        float riseCount;
        if (retainTrends.size () > fastPitch + newFall + buffer)
        {
            // Find the trough with the lowest variance that stays below 90.
            int troughIndex = fastPitch + buffer;
            float bestFall = 300F;
            // Chooses the 130-sample window of origTargetX with the smallest spread whose minimum
            // is under 90. If none qualifies, troughIndex stays at fastPitch + 20.
            for (int i = fastPitch + buffer; i < retainTrends.size () - newFall; i++)
            {
                worker = origTargetX.subList (i, i + newFall);
                float currentLow = (Float) Collections.min (worker);
                float currentDelta = (Float) Collections.max (worker) - currentLow;
                if (currentDelta < bestFall && currentLow < 90)
                {
                    troughIndex = i;
                    bestFall = currentDelta;
                }
            }

            // Get a plateau within that trough.
            for (int i = troughIndex; i < troughIndex + newFall - 60; i++)
            {
                worker = origTargetX.subList (i, i + 60);
                float currentDelta = (Float) Collections.max (worker) - (Float) Collections.min (worker);
                if (currentDelta < bestRise)
                {
                    bestIndex = i;
                    bestRise = currentDelta;
                }
            }

            // The mean of these offsets between the leveled trace and origTargetX is the drift
            // that remains after the shot.
            for (int i = bestIndex; i < bestIndex + 60; i++)
            {
                totalRise += (Float) retainTrends.get (i) - (Float) origTargetX.get (i);
            }
            riseCount = 60F;
        }
        // Use a smaller window, 20 points, to find the plateau.
        else
        {
            // With too few samples, the plateau is found directly among 20-sample windows after
            // the buffer, under the same below-90 minimum rule.
            for (int i = fastPitch + buffer; i < retainTrends.size () - 20; i++)
            {
                worker = origTargetX.subList (i, i + 20);
                float currentLow = (Float) Collections.min (worker);
                float currentDelta = (Float) Collections.max (worker) - currentLow;
                if (currentDelta < bestRise && currentLow < 90)
                {
                    bestIndex = i;
                    bestRise = currentDelta;
                }
            }

            for (int i = bestIndex; i < bestIndex + 20; i++)
            {
                totalRise += (Float) retainTrends.get (i) - (Float) origTargetX.get (i);
            }
            riseCount = 20F;
        }
        totalRise = totalRise / riseCount;

        // Find the high point after the recoil curve.
        int maxIndex = retainTrends.indexOf ((Float) Collections.max (retainTrends.subList (fastPitch, fastPitch + 100)));
        // A peak closer than 10 samples is pushed out by 10; for example, a peak at fastPitch + 4
        // becomes fastPitch + 14.
        if ((maxIndex - fastPitch) < 10) maxIndex = maxIndex + 10;
        int shiftWidth = maxIndex - fastPitch;

        // Ramp the correction in up to the high point.
        for (int i = fastPitch; i < maxIndex; i++)
        {
            retainTrends.set (i, (Float) retainTrends.get (i) - (i - fastPitch) * totalRise / shiftWidth);
        }

        // The full correction applies for the rest of the trace.
        for (int i = maxIndex; i < retainTrends.size (); i++)
        {
            retainTrends.set (i, (Float) retainTrends.get (i) - totalRise);
        }

        // Make both traces relative to their values at the shot.
        float offsetLevel = (Float) retainTrends.get (fastPitch);
        float offsetY = (Float) origTargetY.get (fastPitch);
        for (int i = 0; i < retainTrends.size (); i++)
        {
            retainTrends.set (i, (Float) retainTrends.get (i) - offsetLevel);
            origTargetY.set (i, (Float) origTargetY.get (i) - offsetY);
        }

        // These are copies starting at the shot, so index 0 is the shot sample.
        ArrayList rising1 = new ArrayList (retainTrends.subList (fastPitch, retainTrends.size ()));
        ArrayList low1 = new ArrayList (origTargetY.subList (fastPitch, origTargetY.size ()));
        int offset = fastPitch - maxIndex;

        // Feed every fourth sample from the start of the window, padded with zeros to 350 points,
        // into the stabilization predictor.
        ArrayList xSource = new ArrayList (retainTrends.subList (startIndex, retainTrends.size ()));
        ArrayList ySource = new ArrayList (origTargetY.subList (startIndex, origTargetY.size ()));
        ArrayList xTemp = new ArrayList ();
        ArrayList yTemp = new ArrayList ();
        for (int i = 0; i < xSource.size (); i = i + 4)
        {
            xTemp.add (xSource.get (i));
            yTemp.add (ySource.get (i));
        }
        for (int i = xTemp.size (); i < 350; i++)
        {
            xTemp.add (0F);
            yTemp.add (0F);
        }
        StabilizationPredictor predictor = StabilizationPredictor.getInstance ();
        float percent = predictor.predict (xTemp, yTemp);
        // The predicted fraction becomes a sample index; values under 10 count as no prediction.
        // For example, 0.005 gives 6, which becomes 0, and 0.1 gives 120.
        int shiftQueue = (int) (percent * 1200F);
        if (shiftQueue < 10) shiftQueue = 0;

        int count = rising1.size ();
        if (shiftQueue != 0)
        {
            // With a prediction, the stored traces keep 0.2 s of samples past the predicted index;
            // for example, sampleRate 500 and shiftQueue 120 keep at most 220.
            count = Math.min (count, (int) (this.sampleRate * 0.2F) + shiftQueue);
        }
        this.scoreHistory = new ArrayList (rising1.subList (0, count));
        this.targetHistory = new ArrayList (low1.subList (0, count));

        ArrayList subList1 = new ArrayList ();
        ArrayList subList2 = new ArrayList ();

        // Compute the classic recoil metrics.
        for (int i = 1; i < rising1.size (); i++)
        {
            // Stop adding values once the trace has crossed zero.
            if ((Float) rising1.get (i) < 0 && subList1.size () > 5) break;
            // Or once the stabilization index has been exceeded.
            if (shiftQueue > 0 && i > shiftQueue) break;
            subList1.add (rising1.get (i));
            subList2.add (low1.get (i));
        }

        float meanX = average (subList2, 0, subList2.size ());
        float meanY = average (subList1, 0, subList1.size ());

        // historyLimit stores the predicted index and meanYaw its time in seconds, for example 120
        // samples at sampleRate 500 gives 0.24. With no prediction, shiftQueue becomes the full
        // length, so the width below covers every sample.
        if (shiftQueue != 0)
        {
            this.historyLimit = shiftQueue;
            this.meanYaw = 1F / this.sampleRate * shiftQueue;
        }
        else
        {
            shiftQueue = rising1.size ();
        }
        // The angle in degrees is atan of the low1 mean over the rising1 mean; for example, equal
        // means give 45.
        this.minSpread = (float) Math.toDegrees (Math.atan (meanX / meanY));
        List keptLows = low1.subList (0, Math.min (shiftQueue, low1.size ()));
        this.maxSpread = (Float) Collections.max (keptLows) - (Float) Collections.min (keptLows);

        // Muzzle rise is the highest collected value; if nothing was collected, it falls back to
        // rising1 at offset.
        if (subList1.size () > 0)
        {
            this.meanPitch = (Float) Collections.max (subList1);
        }
        else
        {
            this.meanPitch = (Float) rising1.get (offset);
        }
    }

    public boolean hasValidProgress ()
    {
        return this.split > 0 && this.split < 1F;
    }

    public boolean hasCyronorTimes ()
    {
        // Only the grip, pull and target times decide this; horizontalTime and peakSplit are not
        // checked.
        return this.peakScore != 0 || this.peakPull != 0 || this.peakHold != 0;

    }

    /**
     * The sample indices that separate the segments of the cyronor graph, counted back
     * from the shot.  A segment without a time gets -1.
     *
     * @return
     */
    public int[] getCyronorTimes ()
    {
        int[] results = new int[5];
        int pointDuration = (int) CyronorController.baseSize;

        // Works backwards from shotIndex: each boundary is the previous one minus that segment's
        // time times baseSize, floored at 0. For example, shotIndex 500, baseSize 100, peakSplit 1
        // and peakHold 2 give followHold 400 and followPull 200.
        int followHold = (int) Math.max (this.shotIndex - this.peakSplit * pointDuration, 0);
        int followPull = (int) Math.max (followHold - this.peakHold * pointDuration, 0);
        int followHoriz = (int) Math.max (followPull - this.horizontalTime * pointDuration, 0) ;
        int originHoriz = (int) Math.max (followHoriz - this.peakPull * pointDuration, 0);
        // A boundary is reported as -1 when its matching time is not positive, while results[4] is
        // always the shot index.
        results[0] = (this.peakScore > 0) ? originHoriz : -1;
        results[1] = (this.peakPull > 0) ? followHoriz : -1;
        results[2] = (this.horizontalTime > 0) ? followPull : -1;
        results [3] = (this.peakHold > 0) ? followHold : -1;
        results[4] = this.shotIndex;
        return results;
    }

    @Override
    protected void loadFromCursor(Cursor cursor)
    {
        super.loadFromCursor (cursor);

        this.peakSample = cursor.getFloat (cursor.getColumnIndex ("rapid_fire_score"));
        String pitchText = cursor.getString (cursor.getColumnIndex ("recoil_pitch"));
        String yawText = cursor.getString (cursor.getColumnIndex ("recoil_yaw"));
        // Recoil traces and metrics are read only when both JSON texts are present and non-empty;
        // otherwise the current values are kept.
        if (pitchText != null && yawText != null && !pitchText.isEmpty () && !yawText.isEmpty ())
        {
            try
            {
                JSONArray jsonScores = new JSONArray (pitchText);
                this.scoreHistory = new ArrayList ();
                for (int i = 0; i < jsonScores.length (); i++)
                {
                    this.scoreHistory.add ((float) jsonScores.getDouble (i));
                }
                this.targetHistory = new ArrayList ();
                jsonScores = new JSONArray (yawText);
                for (int i = 0; i < jsonScores.length (); i++)
                {
                    this.targetHistory.add ((float) jsonScores.getDouble (i));
                }

                this.historyLimit = cursor.getInt (cursor.getColumnIndex ("stabilization_index"));
                this.meanYaw = cursor.getFloat (cursor.getColumnIndex ("recovery_time"));
                this.minSpread = cursor.getFloat (cursor.getColumnIndex ("recoil_angle"));
                this.maxSpread = cursor.getFloat (cursor.getColumnIndex ("recoil_width"));
                this.meanPitch = cursor.getFloat (cursor.getColumnIndex ("muzzle_rise"));
            }
            catch (Exception ex)
            {
                // A parse failure is only logged, and any history already parsed stays assigned.
                DebugLog.logError ("Shot", ex + "", ex);
            }
        }
        this.peakScore = cursor.getFloat (cursor.getColumnIndex ("grip_time"));
        this.peakPull = cursor.getFloat (cursor.getColumnIndex ("cyronor_pull_time"));
        this.horizontalTime = cursor.getFloat (cursor.getColumnIndex ("horizontal_time"));
        this.peakHold = cursor.getFloat (cursor.getColumnIndex ("cyronor_target_time"));
        this.peakSplit = cursor.getFloat (cursor.getColumnIndex ("horizontal_to_shot_time"));
        this.peakTrigger = cursor.getFloat (cursor.getColumnIndex ("cyronor_total_time"));

        this.distance = cursor.getFloat (cursor.getColumnIndex ("distance"));
        this.target2 = cursor.getString (cursor.getColumnIndex ("target"));
        this.position = cursor.getString (cursor.getColumnIndex ("position"));
    }

    @Override
    public void loadFromJson (JSONObject jsonShot)
    {
        super.loadFromJson (jsonShot);

        // optDouble returns NaN for a missing key, so absent numeric fields become NaN and are
        // skipped by the NaN checks in toJson.
        this.peakSample = (float) jsonShot.optDouble ("rapid_fire_score");
        ArrayList riseX = new ArrayList ();
        ArrayList riseY = new ArrayList ();
        JSONArray jsonScores = jsonShot.optJSONArray ("recoil_pitch");
        JSONArray jsonTargets = jsonShot.optJSONArray ("recoil_yaw");
        if (jsonScores != null)
        {
            for (int i = 0; i < jsonScores.length (); i++)
            {
                riseX.add ((float) jsonScores.optDouble (i));
            }
        }
        if (jsonTargets != null)
        {
            for (int i = 0; i < jsonTargets.length (); i++)
            {
                riseY.add ((float) jsonTargets.optDouble (i));
            }
        }
        // A missing array leaves an empty list, so the histories are never null after this method.
        this.scoreHistory = riseX;
        this.targetHistory = riseY;
        // optInt returns 0 when the key is missing, which toContentValues treats as no
        // stabilization index.
        this.historyLimit = jsonShot.optInt ("stabilization_index");
        this.meanYaw = (float) jsonShot.optDouble ("recovery_time");
        this.minSpread = (float) jsonShot.optDouble ("recoil_angle");
        this.maxSpread = (float) jsonShot.optDouble ("recoil_width");
        this.meanPitch = (float) jsonShot.optDouble ("muzzle_rise");

        this.peakScore = (float) jsonShot.optDouble ("grip_time");
        this.peakPull = (float) jsonShot.optDouble ("cyronor_pull_time");
        this.horizontalTime = (float) jsonShot.optDouble ("horizontal_time");
        this.peakHold = (float) jsonShot.optDouble ("cyronor_target_time");
        this.peakSplit = (float) jsonShot.optDouble ("horizontal_to_shot_time");
        this.peakTrigger = (float) jsonShot.optDouble ("cyronor_total_time");


        this.distance = (float) jsonShot.optDouble ("distance");
        // optString returns an empty string for a missing key.
        this.target2 = jsonShot.optString ("target");
        this.position = jsonShot.optString ("position");
    }

    @Override
    public ContentValues toContentValues (int sessionID)
    {
        ContentValues results = super.toContentValues (sessionID);

        results.put ("rapid_fire_score", this.peakSample);
        // Trace and shape metrics need a non-empty pitch trace, while the stabilization fields
        // need a positive historyLimit, which only a prediction sets.
        if (this.scoreHistory != null && !this.scoreHistory.isEmpty ())
        {
            results.put ("recoil_pitch", new JSONArray (this.scoreHistory).toString ());
            results.put ("recoil_yaw", new JSONArray (this.targetHistory).toString ());

            results.put ("muzzle_rise", this.meanPitch);
            results.put ("recoil_angle", this.minSpread);
            results.put ("recoil_width", this.maxSpread);
        }
        if (this.historyLimit > 0)
        {
            results.put ("stabilization_index", this.historyLimit);
            results.put ("recovery_time", this.meanYaw);
        }

        // Unlike toJson, the cyronor times are always written, even when their total is 0.
        results.put ("grip_time", this.peakScore);
        results.put ("cyronor_pull_time", this.peakPull);
        results.put ("horizontal_time", this.horizontalTime);
        results.put ("cyronor_target_time", this.peakHold);
        results.put ("horizontal_to_shot_time", this.peakSplit);
        results.put ("cyronor_total_time", this.peakTrigger);

        return results;
    }

    @Override
    protected ContentValues buildContentValues()
    {
        ContentValues values = super.buildContentValues ();
        values.put ("distance", this.distance);
        values.put ("target", this.target2);
        values.put ("position", this.position);
        return values;
    }
}
