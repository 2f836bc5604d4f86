/*
 * Tracks troubleshooting attempts as a shared singleton and turns their outcomes into one
 * diagnosis. Each attempt runs beginAttempt, then failure messages through setFailureFromMessage
 * and detections through onRoundResult, then endAttempt, which tallies the outcome into the
 * counters that buildReport reads. Sensor updates go to the tracker while listening, and either
 * endAttempt or the 600-sample deadline armed in beginAttempt runs findCandidates, which adds
 * spike candidates tagged with the current round to samples. selectSamples chooses and aligns the
 * likely shots across rounds, and buildSegments turns the aligned spikes into a run-encoded
 * envelope. The pending troubleshooting count is kept in preferences through static methods, apart
 * from the instance state.
 */
package app.belmenix;

import android.content.Context;
import android.util.Log;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.HPacketPipe;
import app.bluetooth.MantisDevice;
import app.bluetooth.MotionSample;
import app.bluetooth.PacketLossMonitor;
import app.bluetooth.ShotDataPipe;
import app.detection.DetectionAlgorithm;
import app.training.Shot;
import app.training.AppSettings;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Counts the detection failure kinds seen during troubleshooting attempts,
 * collects cyronor spikes from the recorded data and builds the diagnosis report.
 */
public class BelmeNix {
    /**
     * Created eagerly and replaced by resetInstance; getInstance recreates it only when it is
     * null, so all callers share one set of counters and samples.
     */
    private static BelmeNix instance = new BelmeNix();
    public static boolean enabled = true;

    /**
     * Holds one of the codes below for the attempt in progress; 0 means neither a failure message
     * nor a detection arrived, which endAttempt records as an unknown failure.
     */
    public int failureKind = 0;
    public int gangsterStyleCode = 1;
    public int noShotSpikeCode = 2;
    public int failedNetCode = 3;
    public int failedScoreCode = 4;
    public int failedDonnaCode = 5;
    /**
     * Set by onRoundResult once a shot is detected; from then on setFailureFromMessage ignores
     * further messages for the attempt.
     */
    public int noFailureCode = 6;

    private String tag = "Belmenix";

    /**
     * Per-attempt tallies filled by endAttempt and read by buildReport; falsePositiveCount instead
     * comes from onRoundResult when a second detection lands in one attempt.
     */
    public int gangsterStyleCount = 0;
    public int noShotSpikeCount = 0;
    public int failedNetCount = 0;
    public int failedScoreCount = 0;
    public int failedDonnaCount = 0;
    public int cleanCount = 0;
    public int falsePositiveCount = 0;
    public boolean unknownFailure = false;
    public int badSignalCount = 0;

    /**
     * Spike candidates from every round, appended by findCandidates and tagged with the round
     * number in beepIndex.
     */
    public ArrayList<SpikeData> samples = new ArrayList<SpikeData>();

    public boolean hdaMode = false;
    public boolean sirtConfirmed = false;

    public SessionLogWriter tracker = new SessionLogWriter(true);
    public HPacketPipe session = HPacketPipe.getInstance3();

    /**
     * Incremented by each beginAttempt; spikes found afterwards carry it as beepIndex, which is
     * how removeCurrentSample and selectSamples group candidates by round.
     */
    public int sampleRound = 0;
    /**
     * Session hit count when the attempt began; onSensorUpdate runs the candidate search when the
     * count reaches this value plus 600.
     */
    public int deadlineMarker = 0;
    public boolean activityVisible = false;
    /**
     * Gates whether onSensorUpdate writes samples to the tracker; startListening writes the column
     * header before setting it.
     */
    public boolean listening = false;
    public boolean inAttempt = false;

    /**
     * A stored count above zero means cyronor troubleshooting is still pending. A missing key
     * reads as 0.
     */
    public static boolean hasPendingCyronorTroubleshooting() {
        return PrefsStore.getInt("CyronorTroubleshooting", 0) > 0;
    }

    public static void setCyronorTroubleshootingCount(int count) {
        PrefsStore.putInt2("CyronorTroubleshooting", count);
    }

    /**
     * Drops all counts, samples and flags by replacing the shared instance; references obtained
     * earlier still point to the old object.
     */
    public static void resetInstance() {
        instance = new BelmeNix();
    }

    /**
     * Any stored count above 1 is first lowered to 1, so one call always clears the pending state:
     * a stored 3 becomes 1 and then 0 is written. A stored 0 or a missing key leaves the
     * preference untouched.
     */
    public static void decrementCyronorTroubleshooting() {
        int cyronorTrouble = PrefsStore.getInt("CyronorTroubleshooting", 0);
        if (cyronorTrouble > 1) {
            cyronorTrouble = 1;
        }
        if (cyronorTrouble > 0) {
            setCyronorTroubleshootingCount(cyronorTrouble - 1);
        }
    }

    public static BelmeNix getInstance() {
        if (instance == null) instance = new BelmeNix();
        return instance;
    }

    /**
     * Picks exactly one diagnosis in a fixed priority: disconnection, repeated packet loss,
     * unknown failure, the failure kind with the largest count, false positives, a full clean run,
     * simulation, and finally a generic failure. max starts at 1, so a failure kind only wins if
     * it was seen at least once; with gangster 0, no spike 2, score 2 and net 2 the score message
     * wins because it is tested before nets.
     */
    public String buildReport(Context context) {
        AppSettings settings = AppSettings.getInstance();
        StringBuilder report = new StringBuilder();
        boolean dataSent = true;
        int max = 1;
        max = Math.max(gangsterStyleCount, max);
        max = Math.max(noShotSpikeCount, max);
        max = Math.max(failedNetCount, max);
        max = Math.max(failedScoreCount, max);
        max = Math.max(failedDonnaCount, max);
        if (!BluetoothRegulator.getInstance().isConnected()) {
            report.append(context.getString(R.string.disconnected_during_belmenix));
        } else if (badSignalCount > 1) {
            if (MantisDevice.getCurrent().isV1()) {
                report.append(context.getString(R.string.troubleshooting_packet_drop_v1));
            } else {
                report.append(context.getString(R.string.troubleshooting_packet_drop_v2));
            }
        } else if (unknownFailure) {
            report.append(context.getString(R.string.belmenix_problem_getting_valid_data));
        } else if (gangsterStyleCount == max) {
            report.append(context.getString(R.string.gangster_style_diagnosis));
        } else if (noShotSpikeCount == max) {
            if (settings.isDryFire()) {
                if (MantisDevice.getCurrent().isV1()) {
                    report.append(context.getString(R.string.dry_fire_troubleshooting_thresholds));
                    if (!DetectionAlgorithm.getCurrent().preset) {
                        report.append("\n\n" + context.getString(R.string.dry_fire_thresholds_settings));
                    }
                } else {
                    report.append(context.getString(R.string.dry_fire_troubleshooting_thresholds_v2));
                }
            } else {
                report.append(context.getString(R.string.live_fire_troubleshooting_thresholds));
                report.append("\n\n" + context.getString(R.string.live_fire_thresh_failed_suggestion));
            }
        } else if (failedScoreCount == max) {
            if (DetectionAlgorithm.getCurrent().minScore > 0) {
                report.append(context.getString(R.string.belmenix_min_score_set));
            } else {
                report.append(context.getString(R.string.troubleshooting_scores));
            }
        } else if (failedNetCount == max) {
            report.append(context.getString(R.string.belmenix_nets_failed));
        } else if (failedDonnaCount == max) {
            // The donna diagnosis and the false-positive diagnosis both change an app setting as a
            // side effect, turning the override on and off respectively.
            settings.setDonnaDisabledOverride(true);
            report.append(context.getString(R.string.troubleshooting_tweaks_to_account));
        } else if (falsePositiveCount > 0) {
            settings.setDonnaDisabledOverride(false);
            report.append(context.getString(R.string.troubleshooting_false_positives));
        } else if (cleanCount == getCleanTarget()) {
            report.append(context.getString(R.string.troubleshooting_everything_is_fine));
        } else if (BuildFlags.simulation) {
            report.append("Simulation file has completed");
        } else {
            report.append(context.getString(R.string.belmenix_failed));
            dataSent = false;
        }

        // Every branch except the generic failure appends the request to send report data.
        if (dataSent) {
            report.append("\n\n");
            report.append(context.getString(R.string.troubleshooting_report_data));
        }

        return report.toString();
    }

    /**
     * buildReport compares cleanCount with this value for equality, so a run of 10 clean attempts
     * is needed for the all-fine message.
     */
    public int getCleanTarget() {
        return 10;
    }

    /**
     * Clears the previous attempt's outcome and opens a new round; the open mark in the tracker
     * pairs with the close mark written by endAttempt.
     */
    public void beginAttempt() {
        inAttempt = true;
        failureKind = 0;
        ShotDataPipe.getInstance().stopRecordingReason("");

        // The deadline is armed only when the session is the shot data pipe; otherwise
        // deadlineMarker keeps whatever value it already had.
        if (session.equals(ShotDataPipe.getInstance())) {
            deadlineMarker = session.getHitCount();
        }
        tracker.writeOpenMark();
        sampleRound++;
    }

    public void triggerCandidateSearch() {
        findCandidates();
    }

    /**
     * Removes only the first candidate of the current round, so other spikes from the same round
     * remain. The break is needed because the element is removed through the list rather than the
     * iterator, and a further next() would throw ConcurrentModificationException.
     */
    public void removeCurrentSample() {
        Iterator<SpikeData> sampleIt = samples.iterator();
        while (sampleIt.hasNext()) {
            final SpikeData sample = sampleIt.next();
            if (sample.beepIndex == sampleRound) {
                samples.remove(sample);
                break;
            }
        }
    }

    /**
     * Messages are matched by substring in this order, so one containing both "Failed Donna" and
     * "Failed Score" counts as donna. A message matching none leaves failureKind unchanged.
     */
    public void setFailureFromMessage(String message) {
        if (failureKind == noFailureCode) {
            return;
        }
        if (message.contains("Failed Donna")) {
            failureKind = failedDonnaCode;
        } else if (message.contains("Failed Score")) {
            failureKind = failedScoreCode;
        } else if (message.contains("Failed Net")) {
            failureKind = failedNetCode;
        } else if (message.contains("No Shot Spike")) {
            failureKind = noShotSpikeCode;
        } else if (message.contains("Gangster Style")) {
            failureKind = gangsterStyleCode;
        }
    }

    /**
     * Tally order matters: a detected shot counts as clean even on a poor link, but any other
     * outcome with packet drop above 8 percent counts as bad signal instead of its failure kind.
     */
    public void endAttempt() {
        inAttempt = false;
        tracker.writeCloseMark();

        if (failureKind == noFailureCode) {
            this.cleanCount++;
        } else if (PacketLossMonitor.getInstance().getDropPercent() > 8f) {
            this.badSignalCount++;
        } else if (failureKind == failedDonnaCode) {
            this.failedDonnaCount++;
        } else if (failureKind == failedScoreCode) {
            this.failedScoreCount++;
        } else if (failureKind == failedNetCode) {
            this.failedNetCount++;
        } else if (failureKind == noShotSpikeCode){
            this.noShotSpikeCount++;
        } else if (failureKind == gangsterStyleCode) {
            this.gangsterStyleCount++;
        } else {
            unknownFailure = true;
        }

        // After the tally the spike search runs on the data recorded so far, except on
        // desktop-class devices or when the session is not the shot data pipe.
        if (ShotDataPipe.getInstance().equals(session) && !MantisDevice.getCurrent().isDesktopClass()) {
            findCandidates();
        }
    }

    /**
     * Ignored outside an attempt. The first detection marks the attempt as detected; every further
     * detection in the same attempt counts as a false positive.
     */
    public void onRoundResult(Shot shot) {
        if (!inAttempt) {
            return;
        }
        if (failureKind == noFailureCode) {
            falsePositiveCount++;
        }
        failureKind = noFailureCode; // mark the attempt as detected
    }

    public void onSensorUpdate(MotionSample sample) {
        // A marker of 0 disables this check. The search fires on the update 600 samples after the
        // marker.
        if (this.deadlineMarker > 0 && this.deadlineMarker + 600 == session.getHitCount()) {
            triggerCandidateSearch();
        }
        // Samples reach the tracker only between startListening and stopListening, while the
        // deadline check above runs on every update.
        if (!this.listening) {
            return;
        }
        tracker.writeSample(sample);
    }

    public void startListening() {
        this.listening = true;
        tracker.writeColumnHeader(MantisDevice.getCurrent(), MantisDevice.getCurrent().getVersion());
    }

    public void stopListening() {
        this.listening = false;
    }

    /**
     * For each position returns the largest value within grace positions on either side, clipped
     * at the ends, so the output has the input's length. With 1, 3, 2, 0 and grace 1 the result is
     * 3, 3, 3, 2. The running maximum starts at 0, so a window of only negative values yields 0.
     */
    public ArrayList slidingMax(ArrayList data, int grace) {
        ArrayList result = new ArrayList();
        int index = 0;
        while (index < data.size()) {
            int minI = Math.max(index - grace, 0);
            int maxI = Math.min(index + grace, data.size() - 1);
            float fMax = 0;
            for (int j = minI; j <= maxI; j++) {
                if ((Float) data.get(j) > fMax) {
                    fMax = (Float) data.get(j);
                }
            }
            result.add(fMax);
            index++;
        }
        return result;
    }

    /**
     * An empty list gives 0/0, which in float arithmetic is NaN rather than an exception.
     */
    public float average(ArrayList data) {
        float sum = 0;
        Iterator<Float> it = data.iterator();
        while (it.hasNext()) {
            sum += it.next();
        }
        return sum / data.size();
    }

    /**
     * Sorts a copy so the caller's order is kept; for an even size it averages the two middle
     * values, so 4, 1, 3, 2 gives 2.5.
     */
    public float median(ArrayList data) {
        ArrayList sortedData = new ArrayList(data);
        Collections.sort(sortedData);
        int midIndex = sortedData.size() / 2;
        float result;
        if (sortedData.size() % 2 == 0) {
            result = ((Float) sortedData.get(midIndex - 1) + (Float) sortedData.get(midIndex)) / 2.0f;
        } else {
            result = (Float) sortedData.get(midIndex);
        }
        return result;
    }

    /**
     * Divides every value by the largest, so the peak becomes 1. When the list is empty or its
     * maximum is 0, the input list itself is returned instead of a new one.
     */
    public ArrayList normalizeToMax(ArrayList data) {
        Float max = null;
        ArrayList result = data;
        Iterator<Float> it;

        it = data.iterator();
        while (it.hasNext()) {
            Float fVal = it.next();
            if (max == null || fVal > max) {
                max = fVal;
            }
        }
        if (max != null && max != 0) {
            result = new ArrayList();
            it = data.iterator();
            while (it.hasNext()) {
                Float fVal = it.next();
                result.add(fVal / max);
            }
        }

        return result;
    }

    /**
     * Linear scan for the smallest computeDistance; ties keep the earlier candidate, and an empty
     * list returns null.
     */
    public SpikeData closestSpike(SampleStats info, ArrayList candidates) {
        double minDist = Double.MAX_VALUE;
        SpikeData closest = null;
        Iterator<SpikeData> it = candidates.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            double dist = computeDistance(info, entry);
            if (dist < minDist) {
                minDist = dist;
                closest = entry;
            }
        }
        return closest;
    }

    /**
     * Population standard deviation: the squared deviations are divided by the count, not the
     * count minus one.
     */
    public float stdDev(ArrayList data) {
        float mean = average(data);
        float variance = 0f;
        Iterator<Float> it = data.iterator();
        while (it.hasNext()) {
            variance += Math.pow(it.next() - mean, 2);
        }
        return (float) Math.sqrt(variance / data.size());
    }

    /**
     * Slides a 50-sample window over starts 20 to 59 of the spike, normalizes each to its own peak
     * and keeps the one with the smallest summed absolute difference from the mean curve; ties
     * keep the earlier start. The result is the start minus 40, between -20 and 19, so a best
     * start of 40 means the spike already lines up with meanCurve's fixed range. entry.samples
     * needs at least 109 values for subList to succeed.
     */
    public int bestOffset(ArrayList mean, SpikeData entry) {
        double bestScore = 0;
        Integer bestOffset = null;
        for (int testOffset = 20; testOffset < 60; testOffset++) {
            ArrayList section = new ArrayList(entry.samples.subList(testOffset, testOffset+50));
            section = normalizeToMax(section);
            double score = sumAbsDiff(mean, section);
            if (bestOffset == null || score < bestScore) {
                bestScore = score;
                bestOffset = testOffset;
            }
        }
        if (bestOffset != null) {
            bestOffset -= 40;
        } else {
            bestOffset = -40;
        }
        return bestOffset;
    }

    /**
     * Each entry is compared with the mean of all the others, so its own shape does not shape its
     * template. meanCurve reads fixed positions 40 to 89 of each entry's samples rather than
     * sampleCount, so shifting one entry does not change the template for the next.
     */
    public void adjustOffsets(ArrayList filtered) {
        // Offsets should prefer something that looks like the mean
        ArrayList itData = new ArrayList(filtered);
        Iterator<SpikeData> it = itData.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            ArrayList withoutEntry = new ArrayList(filtered);
            withoutEntry.remove(entry);
            ArrayList mean = meanCurve(withoutEntry);
            int bestOffset = bestOffset(mean, entry);
            entry.index += bestOffset;
            entry.sampleCount += bestOffset;
        }
    }

    /**
     * An entry shorter than a given position is left out of that point; if no entry reaches it,
     * average returns NaN there. The 50 averages are scaled so their peak is 1.
     */
    public ArrayList meanCurve(ArrayList filtered) {
        ArrayList result = new ArrayList();
        // average shape over samples 40 to 89
        int sampleIndex = 40;
        while (sampleIndex < 90) {
            ArrayList samples = new ArrayList();
            Iterator<SpikeData> it = filtered.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                if (sampleIndex < entry.samples.size()) {
                    samples.add(entry.samples.get(sampleIndex));
                }
            }
            result.add(average(samples));
            sampleIndex++;
        }
        return normalizeToMax(result);
    }

    /**
     * The whole pass is skipped if any entry never rises above 0.2. Otherwise each entry's
     * threshold is 5 percent of its peak but at least 0.2; with a peak of 2.0 the threshold is 0.2
     * and the stop level is 1.0.
     */
    public void fineAdjust(ArrayList filtered) {
        // move the sampleCount to the nearest upward threshold crossing within 20 samples
        boolean canAdjust = true;
        Iterator<SpikeData> it = filtered.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            if ((Float) Collections.max(entry.samples) <= 0.2) {
                canAdjust = false;
                break;
            }
        }
        if (!canAdjust) {
            System.out.println("No Fine Adjust");
        } else {
            it = filtered.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SpikeData entry = it.next();
                float maxVal = (Float) Collections.max(entry.samples);
                float threshold = Math.max(0.05f * maxVal, 0.2f);
                int adjustAmount = 0;
                int sampleIndex = 0;
                boolean outOfBounds = false;
                boolean negativeBounds = false;
                // Looks outward from sampleCount one step at a time, forward before backward at
                // each distance. A direction stops being searched once it leaves the list or meets
                // a sample above half the peak, so the search does not move past the spike's top.
                // With no crossing within 19 steps the entry stays where it was.
                while (sampleIndex < 20) {
                    if (entry.sampleCount + sampleIndex >= entry.samples.size()) {
                        outOfBounds = true;
                    }
                    if (entry.sampleCount - sampleIndex < 0) {
                        negativeBounds = true;
                    }
                    if (!outOfBounds && (Float)entry.samples.get(entry.sampleCount+sampleIndex) > 0.5 * maxVal) {
                        outOfBounds = true;
                    }
                    if (!negativeBounds && (Float)entry.samples.get(entry.sampleCount-sampleIndex) > 0.5 * maxVal) {
                        negativeBounds = true;
                    }
                    // A forward crossing at distance d means sample d is below the threshold and
                    // sample d+1 above it, so the entry moves d samples later.
                    if (!outOfBounds && (Float)entry.samples.get(entry.sampleCount+sampleIndex) < threshold && (Float)entry.samples.get(entry.sampleCount+sampleIndex+1) > threshold) {
                        adjustAmount = sampleIndex;
                        break;
                    }
                    // A backward crossing at distance d uses the pair ending at sampleCount-d+1,
                    // and the entry moves d samples earlier.
                    if (!negativeBounds && (Float)entry.samples.get(entry.sampleCount-sampleIndex) < threshold && (Float)entry.samples.get(entry.sampleCount-sampleIndex+1) > threshold) {
                        adjustAmount = -sampleIndex;
                        break;
                    }
                    sampleIndex++;
                }
                // index and sampleCount shift together so the absolute position and the position
                // within samples stay in step.
                entry.index += adjustAmount;
                entry.sampleCount += adjustAmount;
            }
        }
    }

    /**
     * Truncated at the end of the list, so near the end fewer than 50 values are summed.
     */
    public float sumNext50(int startIndex, ArrayList mags) {
        int index = startIndex;
        int end = Math.min(startIndex+50, mags.size());
        float total = 0f;
        while (index < end) {
            total += (Float) mags.get(index);
            index++;
        }
        return total;
    }

    /**
     * The five samples just before the spike are excluded. With sampleCount 260 it averages
     * indices 60 to 254; with sampleCount 100 it averages 0 to 94.
     */
    public float meanBefore(int sampleCount, ArrayList mags) {
        // mean over up to 200 samples ending 5 samples before the spike
        int firstIndex = Math.max(0, sampleCount - 200);
        int lastIndex = Math.min(sampleCount - 5, mags.size());
        return average(new ArrayList(mags.subList(firstIndex, lastIndex)));
    }

    /**
     * Near the end of the list both bounds clamp to the size, giving an empty range and a NaN
     * mean. With sampleCount 100 it averages indices 116 to 165.
     */
    public float meanAfter(int sampleCount, ArrayList mags) {
        // mean from 16 to 66 samples after the spike
        int firstIndex = Math.min(mags.size(),sampleCount + 16);
        int lastIndex = Math.min(sampleCount + 66, mags.size());
        return average(new ArrayList(mags.subList(firstIndex, lastIndex)));
    }

    /**
     * Peak magnitude over the spike position and the 9 samples after it, or fewer at the end of
     * the list.
     */
    public float maxNext10(int sampleCount, ArrayList mags) {
        int firstIndex = sampleCount;
        int lastIndex = Math.min(sampleCount + 10, mags.size());
        ArrayList testData = new ArrayList(mags.subList(firstIndex, lastIndex));
        return (Float) Collections.max(testData);
    }

    /**
     * Takes the medians of pitches and rolls over the 22 samples from sampleCount-25 up to
     * sampleCount-3 and returns the length of that two-value vector, so it describes the position
     * just before the spike rather than during it.
     */
    public float magnitudeAt(int sampleCount, ArrayList pitches, ArrayList rolls) {
        int firstIndex = Math.max(0, sampleCount - 25);
        int lastIndex = Math.max(0, sampleCount - 3);
        float medianPitch = median(new ArrayList(pitches.subList(firstIndex, lastIndex)));
        float medianRoll = median(new ArrayList(rolls.subList(firstIndex, lastIndex)));
        return (float) Math.sqrt(medianPitch * medianPitch + medianRoll * medianRoll);
    }

    /**
     * Scores the candidate as if it were a real shot: the detection algorithm adjusts the index, a
     * throwaway Shot of the current gun type is built at 400 samples per second over the full
     * buffers, and its computed score is returned.
     */
    public float scoreAt(int sampleCount, ArrayList pitches, ArrayList yaws) {
        int shotIndex = DetectionAlgorithm.getCurrent().adjustIndex(pitches, yaws, sampleCount, true);
        AppSettings settings = AppSettings.getInstance();
        Shot testShot = Shot.createShot(settings.getGunType()); // create a new shot object
        testShot.gunType = settings.getGunType();
        testShot.sampleRate = 400;
        testShot.pitchSamples = pitches;
        testShot.yawSamples = yaws;
        testShot.shotIndex = shotIndex;
        testShot.computeAngleAndScore(settings.getGunType());
        return testShot.score;
    }

    /**
     * Weighted sum clamped to the range 0.05 to 1; x 0.5 and y 0.1 give 0.3 + 0.16 = 0.46, while x
     * 1 and y 0.5 clamp to 1.
     */
    public float blendValue(float x, float y) {
        return Math.min(Math.max(0.05f, 0.6f * x + 1.6f * y), 1);
    }

    /**
     * Needs at least three spikes, otherwise it returns an empty list. It realigns each spike's
     * sampleCount in place to a common level, builds an 80-column envelope around the aligned
     * starts, widens it with sliding maxima and encodes it with encodeRuns, so the callers'
     * SpikeData objects are changed.
     */
    public ArrayList buildSegments(ArrayList data) {
        if (data.size() < 3) {
            return new ArrayList();
        }
        ArrayList localMax = new ArrayList();
        Iterator<SpikeData> it = data.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            localMax.add(Collections.max(entry.samples.subList(entry.sampleCount, entry.sampleCount+8)));
        }
        // The weakest spike's early peak (first 8 samples from sampleCount) times 0.85, rounded to
        // two decimals, becomes the alignment level: a smallest peak of 1.0 gives 0.85.
        float minLocalMax = (Float) Collections.min(localMax);
        minLocalMax *= 0.85f;
        minLocalMax = Math.round(minLocalMax * 100);
        minLocalMax /= 100.0;
        float finalMinLocalMax = minLocalMax;

        it = data.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            int index = entry.sampleCount;
            // Moves sampleCount to the first upward crossing of that level within 12 samples; if
            // none is found it stays.
            searchLoop:
            while (index < Math.min(entry.sampleCount+12, entry.samples.size()-1)) {
                if ((Float) entry.samples.get(index) < finalMinLocalMax && (Float) entry.samples.get(index+1) > finalMinLocalMax) {
                    entry.sampleCount = index;
                    break searchLoop;
                }
                index++;
            }
        }
        ArrayList maxSpread = new ArrayList();
        // columns run from 30 samples before to 50 samples after each sampleCount
        int columnIndex = 0;
        // Column c takes each spike's sample at sampleCount + c - 30, from 30 before to 49 after
        // the aligned start; a column no spike reaches becomes 0.
        while (columnIndex < 80) {
            ArrayList columnEntries = new ArrayList();
            it = data.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                if (entry.sampleCount+columnIndex-30 >= 0 && entry.sampleCount+columnIndex-30 < entry.samples.size()) {
                    columnEntries.add(entry);
                }
            }
            ArrayList columnData = new ArrayList();
            it = columnEntries.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                columnData.add(entry.samples.get(entry.sampleCount+columnIndex-30));
            }
            maxSpread.add(columnData.isEmpty() ? 0f : Collections.max(columnData));
            columnIndex++;
        }
        ArrayList stdSpread = new ArrayList();
        columnIndex = 0;
        // Spread across spikes for the same columns; a column with no values gives NaN from
        // stdDev.
        while (columnIndex < 80) {
            ArrayList columnData = new ArrayList();
            it = data.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                if (entry.sampleCount+columnIndex-30 > 0 && entry.sampleCount+columnIndex-30 < entry.samples.size()) {
                    columnData.add(entry.samples.get(entry.sampleCount+columnIndex-30));
                }
            }
            stdSpread.add(stdDev(columnData));
            columnIndex++;
        }
        ArrayList iopList = new ArrayList(slidingMax(maxSpread, 1));
        ArrayList soq = new ArrayList();

        // Each point becomes the neighbourhood maximum plus the spread plus blendValue of both, so
        // columns where spikes disagree raise the envelope further.
        for (int index = 0; index < stdSpread.size(); index++) {
            float std = (Float) stdSpread.get(index);
            float ioi = (Float) iopList.get(index) + std;
            float surprise = blendValue(ioi, std);
            ioi += surprise;
            soq.add(ioi);
        }
        // The widening is strongest at the start: columns 0 to 9 use a grace of 8, 10 to 24 a
        // grace of 4, and 25 onward a grace of 2. Overlapping slices are trimmed with subList so
        // the pieces total 10 + 15 + 5 + 50 = 80 values, one per column.
        ArrayList slidingSegments = new ArrayList();
        slidingSegments.addAll(slidingMax(new ArrayList(soq.subList(0,11)), 8).subList(0,10));
        slidingSegments.addAll(slidingMax(new ArrayList(soq.subList(9,26)), 4).subList(1,16));
        slidingSegments.addAll(slidingMax(new ArrayList(soq.subList(24,30)), 2).subList(1,6));
        slidingSegments.addAll(slidingMax(new ArrayList(soq.subList(30,soq.size())), 2));
        ArrayList ROI = encodeRuns(slidingSegments, finalMinLocalMax);
        return ROI;
    }

    // encodes runs of equal rounded values as (value, start, end) triplets counted from the end
    public ArrayList encodeRuns(ArrayList soq, float t3) {
        // With the 80 values from buildSegments the header triplet is (t3, 50, 0.2).
        int windowSize = soq.size();
        ArrayList ROI = new ArrayList();
        float surpriseStart = windowSize - 30;
        ROI.add(t3); ROI.add(surpriseStart); ROI.add(0.2f);
        int candidatePrecision = 0;
        int repetitions = 0;
        // Each pass starts a run, extends it while the next value rounds to the same hundredth,
        // and appends (value, windowSize - start, windowSize - end - 1). For 80 values a run over
        // positions 0 to 9 becomes (v, 80, 70). Position 30 never starts a run, though a run
        // starting earlier may extend over it.
        while (candidatePrecision < soq.size()) {
            repetitions = 0;
            float surprise = (Float) soq.get(candidatePrecision);
            surprise = Math.round(surprise * 100);
            surprise /= 100.0;
            if (candidatePrecision == 30) {
                candidatePrecision++;
                continue;
            }
            while (candidatePrecision < soq.size() - 1) {
                float surpriseNext = (Float) soq.get(candidatePrecision+1);
                surpriseNext = Math.round(surpriseNext * 100);
                surpriseNext /= 100.0;
                if (surprise == surpriseNext) {
                    candidatePrecision++;
                    repetitions++;
                } else {
                    break;
                }
            }
            float startPrecision = windowSize - (candidatePrecision - repetitions);
            float penultimatePrecision = windowSize - (candidatePrecision + 1);
            ROI.add(surprise); ROI.add(startPrecision); ROI.add(penultimatePrecision);
            candidatePrecision++;
        }
        return ROI;
    }

    /**
     * Picks the spikes taken to be real shots. Single-spike rounds are trusted first, then rounds
     * with three or two spikes are judged by comparing peaks pairwise across rounds, and remaining
     * rounds get the candidate nearest the winners' statistics. The pool is a shallow copy, so the
     * alignment steps at the end change the same SpikeData objects held in samples.
     */
    public ArrayList selectSamples() {
        ArrayList allCandidates = new ArrayList(samples);
        ArrayList isWinner = new ArrayList();
        ArrayList assumed = new ArrayList();
        ArrayList oddOnes = new ArrayList();
        ArrayList evenOnes = new ArrayList();
        Iterator<SpikeData> it = allCandidates.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            // A single-spike round with a positive score becomes a winner and leaves the pool;
            // single spikes without a score still count toward assumed.
            if (entry.spikeNum == 0 && entry.totalSpikes == 1) {
                assumed.add(entry);
                if (entry.score > 0) {
                    isWinner.add(entry);
                }
            }
        }
        allCandidates.removeAll(isWinner);
        it = allCandidates.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            if (entry.spikeNum == 0 && entry.totalSpikes == 3) {
                oddOnes.add(entry);
            } else if (entry.spikeNum == 1 && entry.totalSpikes == 3) {
                evenOnes.add(entry);
            }
        }
        // The i-th first spike is paired with the i-th second spike of the three-spike rounds by
        // list position; pairs where the second spike peaks higher are collected.
        ArrayList reversedPairs = new ArrayList();
        int thisIndex = 0;
        while (thisIndex < Math.min(oddOnes.size(), evenOnes.size())) {
            if (((SpikeData)evenOnes.get(thisIndex)).peakAverage > ((SpikeData)oddOnes.get(thisIndex)).peakAverage) {
                reversedPairs.add(evenOnes.get(thisIndex));
            }
            thisIndex++;
        }
        // Only when more than three such pairs exist are second spikes trusted: those with a
        // positive score win, and every pool candidate from a round that now has a winner is
        // dropped.
        if (reversedPairs.size() > 3) {
            it = reversedPairs.iterator();
            while (it.hasNext()) {
                SpikeData reversedPair = it.next();
                if (reversedPair.score > 0) {
                    isWinner.add(reversedPair);
                }
            }
            // remove candidates sharing a beep index with any winner
            HashSet winnerBeeps = new HashSet();
            it = isWinner.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                winnerBeeps.add(entry.beepIndex);
            }
            ArrayList removeThese = new ArrayList();
            it = allCandidates.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                if (winnerBeeps.contains(entry.beepIndex)) {
                    removeThese.add(entry);
                }
            }
            allCandidates.removeAll(removeThese);
        }
        ArrayList indistinctPairs1 = new ArrayList();
        ArrayList indistinctPairs2 = new ArrayList();
        it = allCandidates.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            if (entry.spikeNum == 0 && entry.totalSpikes == 2) {
                indistinctPairs1.add(entry);
            } else if (entry.spikeNum == 1 && entry.totalSpikes == 2) {
                indistinctPairs2.add(entry);
            }
        }
        // Two-spike rounds are judged only with more than three of them and at most three
        // single-spike rounds. A pair is flagged 1 when the first peak exceeds half the second.
        // With 5 pairs and 3 flagged the proportion is 0.6, so first spikes with a positive score
        // and flag 1 win; at 0.5 or below, second spikes with flag 0 win.
        if (indistinctPairs1.size() > 3 && assumed.size() <= 3) {
            ArrayList expectedQuickToSnap = new ArrayList();
            thisIndex = 0;
            while (thisIndex < Math.min(indistinctPairs1.size(), indistinctPairs2.size())) {
                expectedQuickToSnap.add(((SpikeData)indistinctPairs1.get(thisIndex)).peakAverage > ((SpikeData)indistinctPairs2.get(thisIndex)).peakAverage * 0.5 ? 1 : 0);
                thisIndex++;
            }
            int expectedQuickCount = 0;
            Iterator<Integer> quickIt = expectedQuickToSnap.iterator();
            while (quickIt.hasNext()) {
                expectedQuickCount += quickIt.next();
            }
            double expectedQuickProportion = expectedQuickCount * 1.0 / expectedQuickToSnap.size();
            if (expectedQuickProportion > 0.5) {
                thisIndex = 0;
                while (thisIndex < indistinctPairs1.size()) {
                    if (((SpikeData)indistinctPairs1.get(thisIndex)).score > 0 && (Integer) expectedQuickToSnap.get(thisIndex) == 1) {
                        isWinner.add(indistinctPairs1.get(thisIndex));
                    }
                    thisIndex++;
                }
            } else {
                thisIndex = 0;
                while (thisIndex < indistinctPairs2.size()) {
                    if (((SpikeData)indistinctPairs2.get(thisIndex)).score > 0 && (Integer) expectedQuickToSnap.get(thisIndex) == 0) {
                        isWinner.add(indistinctPairs2.get(thisIndex));
                    }
                    thisIndex++;
                }
            }
        }

        DebugLog.logInfo(tag, "initial assumed");
        it = isWinner.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            DebugLog.logInfo(tag, entry.describe());
        }
        // With fewer than three winners the statistics would rest on too few values, so every
        // first spike left in the pool is added instead.
        if (isWinner.size() < 3) {
            it = allCandidates.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                if (entry.spikeNum == 0) {
                    isWinner.add(entry);
                }
            }
        } else if (!allCandidates.isEmpty()) {
            // for each remaining beep, pick the candidate closest to the winners' statistics
            HashSet candidateBeeps = new HashSet();
            it = allCandidates.iterator();
            while (it.hasNext()) {
                SpikeData entry = it.next();
                candidateBeeps.add(entry.beepIndex);
            }
            ArrayList ACPicks = new ArrayList();
            // The winners' statistics are computed once, before any picks are added, so picks for
            // different rounds do not influence each other.
            SampleStats testValues = computeStats(isWinner);
            Iterator<Integer> beepIt = candidateBeeps.iterator();
            while (beepIt.hasNext()) {
                Integer beepIndex = beepIt.next();
                ArrayList candidates = new ArrayList();
                Iterator<SpikeData> it2 = allCandidates.iterator();
                while (it2.hasNext()) {
                    SpikeData entry2 = it2.next();
                    if (entry2.beepIndex == beepIndex) {
                        candidates.add(entry2);
                    }
                }
                // closestSpike returns the first candidate of this round with the smallest
                // distance.
                ACPicks.add(closestSpike(testValues, candidates));
            }
            isWinner.addAll(ACPicks);
        }
        // Alignment runs on the final winner list: a coarse shift against the leave-one-out mean,
        // then the threshold-crossing fine shift.
        adjustOffsets(isWinner);
        fineAdjust(isWinner);
        return isWinner;
    }

    // distance of a candidate from the winners' statistics, measured in standard deviations
    public double computeDistance(SampleStats testValues, SpikeData candidate) {
        double distSquared = 0;
        // Each feature adds its squared distance in standard deviations; peak and time from beep
        // are centred on the median, the rest on the mean.
        double like = Math.abs(testValues.peakMedian - candidate.peakAverage);
        distSquared += (like / testValues.peakStd) * (like / testValues.peakStd);
        // The score term is one-sided: a candidate scoring 2 standard deviations below the mean
        // adds 4, one scoring above the mean adds 0.
        like = Math.max((testValues.scoreMean - candidate.score) / testValues.scoreStd, 0);
        distSquared += like * like;
        like = Math.abs(testValues.areaMean - candidate.area);
        distSquared += (like / testValues.areaStd) * (like / testValues.areaStd);
        like = Math.abs(testValues.pitchRollMean - candidate.pitchRoll);
        distSquared += (like / testValues.pitchRollStd) * (like / testValues.pitchRollStd);
        like = Math.abs(testValues.timeFromBeepMedian - candidate.timeFromBeep);
        distSquared += (like / testValues.timeFromBeepStd) * (like / testValues.timeFromBeepStd);
        like = Math.abs(testValues.calmMean - candidate.calm);
        distSquared += (like / testValues.calmStd) * (like / testValues.calmStd);
        like = Math.abs(testValues.followThroughMean - candidate.followThrough);
        distSquared += (like / testValues.followThroughStd) * (like / testValues.followThroughStd);
        return Math.sqrt(distSquared);
    }

    /**
     * Gathers seven features as floats from each entry and summarises each with a centre and a
     * population standard deviation, which computeDistance uses as the yardstick.
     */
    public SampleStats computeStats(ArrayList data) {
        SampleStats result = new SampleStats();
        ArrayList scores = new ArrayList();
        ArrayList calms = new ArrayList();
        ArrayList followThroughs = new ArrayList();
        ArrayList peaks = new ArrayList();
        ArrayList areas = new ArrayList();
        ArrayList pitchRolls = new ArrayList();
        ArrayList timeFromBeeps = new ArrayList();

        Iterator<SpikeData> it = data.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            scores.add((float)entry.score);
            calms.add((float)entry.calm);
            followThroughs.add((float)entry.followThrough);
            peaks.add((float)entry.peakAverage);
            areas.add((float)entry.area);
            pitchRolls.add((float)entry.pitchRoll);
            timeFromBeeps.add((float)entry.timeFromBeep);
        }

        result.scoreMean = average(scores);
        result.scoreStd = stdDev(scores);
        result.calmMean = average(calms);
        result.calmStd = stdDev(calms);
        result.followThroughMean = average(followThroughs);
        result.followThroughStd = stdDev(followThroughs);
        result.peakMedian = median(peaks);
        result.peakStd = stdDev(peaks);
        result.areaMean = average(areas);
        result.areaStd = stdDev(areas);
        result.pitchRollMean = average(pitchRolls);
        result.pitchRollStd = stdDev(pitchRolls);
        result.timeFromBeepMedian = median(timeFromBeeps);
        result.timeFromBeepStd = stdDev(timeFromBeeps);

        return result;
    }

    /**
     * Compares only up to the shorter list's length, so extra values in either list are ignored.
     */
    public float sumAbsDiff(ArrayList testValues, ArrayList candidate) {
        float result = 0;
        int index = 0;
        while (index < testValues.size() && index < candidate.size()) {
            result += Math.abs((Float)testValues.get(index) - (Float)candidate.get(index));
            index++;
        }
        return result;
    }

    /**
     * Scans the last 600 magnitude samples for spike starts and records one SpikeData per start,
     * with features measured on copies of five session buffers taken at call time.
     */
    public void findCandidates() {
        ArrayList mags = Utilities.copyList(session.getShotBuffer());
        ArrayList pitchSamples = Utilities.copyList(session.getXBuffer());
        ArrayList yaws = Utilities.copyList(session.getYBuffer());
        ArrayList pitches = Utilities.copyList(session.getPeaks());
        ArrayList rolls = Utilities.copyList(session.getNoise());
        // Fewer than 400 pitch samples, or fewer than 600 magnitudes, means the session is too
        // short to analyse.
        if (pitchSamples.size() < 400 || mags.size() < 600) {
            Log.e("BelmeNix", "ERROR: not enough pitch " + pitchSamples.size());
            return;
        }
        // we are looking inclusively at [-600, -200)
        ArrayList beepWindow = new ArrayList(mags.subList(mags.size() - 600, mags.size() - 200));
        // get the highest valued sample
        double maxBeepMag = (Float)Collections.max(beepWindow);
        // nothing rises above the noise range, so no spikes to find
        if (maxBeepMag < 0.2) {
            return;
        }
        ArrayList newSamples = new ArrayList();
        // The spike level is 30 percent of the loudest sample, capped at 1: a loudest sample of
        // 2.0 gives 0.6, one of 5.0 gives 1.
        double beepMag = Math.min(1, maxBeepMag * 0.3);
        int searchStart = 0;
        // get the latest index of this beepMag
        for (int i = 0; i < beepWindow.size(); i++) {
            if ((Float)beepWindow.get(i) > beepMag) {
                searchStart = i;
            }
        }
        // The first window holds 400 samples, so this fires when the last sample above the spike
        // level lies in its final 199 positions; the window then grows to 550 samples ending 50
        // before the newest.
        if (searchStart > beepWindow.size()-200) {
            // the last loud sample is late, so use a larger range
            beepWindow = new ArrayList(mags.subList(mags.size() - 600, mags.size() - 50));
        }

        // -20 lets the first spike pass the five-sample gap test; lastShowedIndex stops a second
        // entry at the same start position.
        int lastSpikeIndex = -20;
        int lastShowedIndex = 0;
        int spikeNum = 0;
        int index = 0;
        while (index < beepWindow.size()) {

            double entry = (Float)beepWindow.get(index);
            // A spike starts where the level is reached right after a sample at or below it, at
            // least 12 samples in so the look-back stays in range, with some sample of the
            // previous 6 at or below 0.3, and at least 5 samples after the previous spike.
            if (index >= 12 &&
                 !(entry < beepMag) &&
                 !((Float)beepWindow.get(index-1) > beepMag) &&
                 !(((Float)Collections.min(beepWindow.subList(index - 6, index))) > 0.3) &&
                 index >= lastSpikeIndex + 5) {
                // a spike begins
                // require a noise range between the last spike and this one
                if (lastSpikeIndex > 0) {
                    // Searches from the previous spike to this one, inclusive, for four
                    // consecutive samples under 0.2; without that quiet stretch this rise is
                    // skipped.
                    boolean validNoise = false;
                    int noiseCount = 0;
                    int noiseIndex = lastSpikeIndex;
                    while (noiseIndex <= index) {
                        if ((Float) beepWindow.get(noiseIndex) < 0.2) {
                            noiseCount++;
                            // we need atleast 4 samples in a row below 0.2 for it to count as a noise range
                            if (noiseCount == 4) {
                                validNoise = true;
                                break;
                            }
                        } else {
                            // abort the streak
                            noiseCount = 0;
                        }
                        noiseIndex++;
                    }
                    if (!validNoise) {
                        index++;
                        continue;
                    }
                }
                // start at the last quiet sample within the 12 before the spike
                int cyronorPosition = index;
                // If none of the 12 samples before the spike is under 0.2, the spike index itself
                // is used as the start.
                int spikeIndex = index-12;
                while (spikeIndex < index) {
                    if ((Float) beepWindow.get(spikeIndex) < 0.2) {
                        cyronorPosition = spikeIndex;
                    }
                    spikeIndex++;
                }
                // do not add duplicate entries
                if (lastShowedIndex != cyronorPosition) {
                    SpikeData entry2 = new SpikeData();
                    entry2.beepIndex = sampleRound;
                    // Maps the position onto the session hit count, taking the window's first
                    // sample as 600 counts back.
                    entry2.index = session.getHitCount() + cyronorPosition - 600;
                    entry2.sampleCount = mags.size() - 600 + cyronorPosition;// index in mags
                    // Samples since the window start: position 150 gives timeFromBeep 150 and
                    // sampleCount mags.size() - 450.
                    entry2.timeFromBeep = cyronorPosition;
                    entry2.spikeNum = spikeNum;
                    entry2.score = scoreAt(entry2.sampleCount, pitchSamples, yaws);
                    entry2.peakAverage = maxNext10(entry2.sampleCount, mags);
                    entry2.pitchRoll = magnitudeAt(entry2.sampleCount, pitches, rolls);
                    entry2.area = sumNext50(entry2.sampleCount, mags);
                    // Every feature is measured on the full mags buffer before samples is cut down
                    // below.
                    entry2.calm = meanBefore(entry2.sampleCount, mags);
                    entry2.followThrough = meanAfter(entry2.sampleCount, mags);
                    int actualStart = Math.max(0, entry2.sampleCount - 60);
                    int actualEnd = Math.min(mags.size(), entry2.sampleCount + 70);
                    // The stored window spans up to 60 samples before and 70 after the start;
                    // sampleCount is then rebased to 60, the start's position inside that window.
                    entry2.samples = new ArrayList(mags.subList(actualStart, actualEnd));
                    entry2.sampleCount = 60;
                    // spikeNum numbers the spikes of this round from 0, which selectSamples reads
                    // together with totalSpikes.
                    spikeNum++;
                    newSamples.add(entry2);
                    lastShowedIndex = cyronorPosition;
                    lastSpikeIndex = index;
                }
            }
            index++;
        }
        // totalSpikes is known only after the scan, so it is filled in afterwards for every spike
        // of this round before they join samples.
        Iterator<SpikeData> it = newSamples.iterator();
        while (it.hasNext()) {
            SpikeData entry = it.next();
            entry.totalSpikes = spikeNum;
        }
        samples.addAll(newSamples);
    }
}
