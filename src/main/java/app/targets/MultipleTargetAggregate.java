/*
 * Turns a list of shots into TraceMetrics targets and keeps derived views of them: buckets by the
 * "iteration" extra, groupings into TargetGrouper clusters, heat values and per-target flags.
 * processShots is the entry point. It skips shots already held, loads each new trace together with
 * its next shot, and adds the result through addTarget. It then trims outlying heat values,
 * applies heat colours and marks the best, worst, first and last targets. The remaining methods
 * read that state for statistics, cluster lookup and selection through MultipleTargetController,
 * and reset clears every list.
 */
package app.targets;

import app.core.DataController;
import app.scoring.TraceBase;
import app.scoring.TracePoint;
import app.shotgun2.BoundingBox;
import app.training.AppSettings;
import app.training.BbxDrill;
import app.training.Shot;
import app.training.ShotRecord;
import app.training.Sound;
import app.training.VoiceAnnouncer;
import app.util.DebugLog;
import app.util.RunningStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MultipleTargetAggregate extends TraceBase  {
    private String tag = "MultipleTargetAggregate";

    public ArrayList targets = new ArrayList();
    public ArrayList clusters = new ArrayList();
    public ArrayList events = new ArrayList();
    public ArrayList byIteration = new ArrayList();
    public boolean iterationChanged = false;
    public double lastX = 0, lastY = 0;
    public ArrayList heatValues = new ArrayList();

    /**
     * A linear scan that matches a shot against each target's trace with equals.
     */
    private boolean containsShot(Shot shot) {
        for(Iterator it = targets.iterator(); it.hasNext();) {
            TraceMetrics metrics = (TraceMetrics) it.next();
            if (metrics.trace.equals(shot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the heat values inside the interquartile fences and needs at least one value. For
     * example, sorted values [1, 2, 3, 4, 100] give a q1 rank of floor(1.25) = 1 (value 2) and a
     * q3 rank of (int) 3.75 = 3 (value 4). The threshold is 1.5 × 2 = 3, so the kept range is [-1,
     * 7] and 100 is dropped.
     */
    private void removeOutliers() {
        // remove outliers
        FloatComparator c = new FloatComparator();
        Collections.sort(heatValues, c);

        int q1rank = (int) Math.floor(heatValues.size() * 0.25);
        int q3rank = (int) (Math.ceil(heatValues.size()) * 0.75);

        float q1 = (Float) heatValues.get(q1rank);
        float q3 = (Float) heatValues.get(q3rank);

        DebugLog.logInfo(tag, "HEAT 1: " + q1 + " 3: " + q3 + " count: " + heatValues.size());

        float threshold = 1.5F * (q3 - q1);
        float min = q1 - threshold;
        float max = q3 + threshold;

        ArrayList values = new ArrayList();
        for (Iterator it = heatValues.iterator(); it.hasNext(); ) {
            float value = (Float) it.next();
            if (!(value <= max && value >= min)) {
                continue;
            }
            values.add(value);
        }
        heatValues = values;

        // After sorting, the first and last kept values are the minimum and maximum, so the box
        // spans the kept heat range in x and includes 0 in y.
        BoundingBox bounds = new BoundingBox();
        bounds.includeY(0F);
        if (heatValues.size() > 0) {
            bounds.includeX((Float) heatValues.get(0));
            bounds.includeX((Float) heatValues.get(heatValues.size()-1));
        }

        if (bounds.isEmpty()) { return; }
        for (Iterator it = targets.iterator(); it.hasNext(); ) {
            TraceMetrics target = (TraceMetrics) it.next();
            target.applyHeatColors(bounds);
        }
    }

    public class FloatComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            return compareValues((Float)o1, (Float)o2);
        }

        public int compareValues(Float a, Float b)
        {
            if( a < b )
                return -1;
            else if( a > b )
                return 1;
            else
                return 0;
        }
    }

    @Override
    public void reset() {
        super.reset();
        lastX = lastY = 0;
        iterationChanged = false;
        byIteration.clear();
        clusters.clear();
        targets.clear();
        events.clear();
        heatValues.clear();
    }

    /**
     * Besides storing the event, extends the inherited bounds to cover its point.
     */
    public void addEvent(TracePoint event) {
        events.add(event);
        bounds.addPoint(event);
    }

    /**
     * Buckets are added one at a time, so iterations must arrive without gaps. With two buckets,
     * iteration 2 appends a third; iteration 4 would append only one bucket and then fail on get.
     */
    public void addTarget(TraceMetrics target) {
        targets.add(target);

        int iteration = target.trace.extras.optInt("iteration", 0);
        if (iteration >= byIteration.size()) {
            byIteration.add(new ArrayList());
        }
        ArrayList shots = (ArrayList) byIteration.get(iteration);
        shots.add(target);
        // defaultIndex becomes the target's 1-based position within its iteration.
        target.trace.defaultIndex = shots.size();


        // Only the most recent grouper is tried. A target that cannot join it starts a new grouper
        // whose index is the current cluster count.
        TargetGrouper previous = clusters.size() == 0 ? null :
                (TargetGrouper) clusters.get(clusters.size() - 1);
        if (previous != null && previous.canGroupWith(target)) {
            previous.addTarget(target);
        } else {
            clusters.add(new TargetGrouper(target, clusters.size()));
        }
    }

    public class TargetStats {
        public RunningStats speedStats = new RunningStats();
        public RunningStats residualStats = new RunningStats();
        public RunningStats timeStats = new RunningStats();
        public RunningStats angleStats = new RunningStats();
        public RunningStats distanceStats = new RunningStats();
    }

    /**
     * For each target it records the transition time in angleStats, the on-target time minus the
     * excess in residualStats, the excess over majGrp in distanceStats, the normalized count in
     * speedStats and the trace value in timeStats.
     */
    public TargetStats buildStats(float majGrp) {
        TargetStats stats = new TargetStats();
        for (Iterator it = targets.iterator(); it.hasNext(); ) {
            TraceMetrics target = (TraceMetrics) it.next();
            float angle = target.getTransitionTime(true);
            float total = target.getOnTargetTime(true);
            float excess = target.getExcessOver(majGrp);
            stats.angleStats.addSample(angle);
            stats.residualStats.addSample(total - excess);
            stats.distanceStats.addSample(excess);
            stats.speedStats.addSample(target.getNormalizedCount());
            stats.timeStats.addSample(target.getTraceValue());
        }

        return stats;
    }
    /**
     * Scores of -1 are left out of the sum and the count. For example, scores 8, -1 and 6 give 14
     * / 2 = 7. With no scored targets the count becomes 1, so the result is 0.
     */
    public float averageMetric(int targetIndex) {
        float sum = 0, count = 0;
        for (Iterator it = targets.iterator(); it.hasNext(); ) {
            TraceMetrics target = (TraceMetrics) it.next();
            float score = target.getScoreForMode(targetIndex);

            if (score == -1.0F) {
                continue;
            }
            count++;
            sum += score;
        }
        count = count == 0 ? 1 : count;
        return sum / count;
    }

    /**
     * Walks every cluster of every grouper in order. It returns the last cluster seen before the
     * first one that holds the target, which is null when the target sits in the very first
     * cluster. When no cluster holds the target, it returns the last cluster overall.
     */
    public TargetCluster findPreviousCluster(TraceMetrics target) {
        TargetCluster ancestor = null;
        for (Iterator its = clusters.iterator(); its.hasNext(); ) {
            TargetGrouper grouper = (TargetGrouper) its.next();
            for (Iterator it = grouper.groups.iterator(); it.hasNext(); ) {
                TargetCluster cluster = (TargetCluster) it.next();
                if (!cluster.hasTarget(target)) {
                    ancestor = cluster;
                } else {
                    return ancestor;
                }
            }
        }
        return ancestor;
    }
    public TargetCluster findClusterOf(TraceMetrics target) {
        for (Iterator its = clusters.iterator(); its.hasNext(); ) {
            TargetGrouper grouper = (TargetGrouper) its.next();
            for (Iterator it = grouper.groups.iterator(); it.hasNext(); ) {
                TargetCluster cluster = (TargetCluster) it.next();

                if (cluster.hasTarget(target)) {
                    return cluster;
                }
            }
        }
        return null;
    }

    /**
     * Returns the grouper's whole groups list, meaning every sibling cluster of the one that holds
     * the target, or a new empty list when none does.
     */
    public ArrayList getClusterTargets(TraceMetrics target) {
        for (Iterator its = clusters.iterator(); its.hasNext(); ) {
            TargetGrouper grouper = (TargetGrouper) its.next();
            for (Iterator it = grouper.groups.iterator(); it.hasNext(); ) {
                TargetCluster cluster = (TargetCluster) it.next();
                if (cluster.hasTarget(target)) {
                    return grouper.groups;
                }
            }
        }
        return new ArrayList();
    }

    /**
     * The selected index is 1-based, so 0 or a value above targets.size() yields null.
     */
    public TraceMetrics getSelectedTarget() {
        Integer selected = MultipleTargetController.getInstance().getSelectedIndex();
        if (selected == null) {
            return null;
        }

        if (selected - 1 >= 0 && selected - 1 < targets.size()) {
            return (TraceMetrics) targets.get(selected-1);
        }
        return null;
    }

    /**
     * Collects the targets at 1-based position index in every iteration, except the one whose
     * sequence equals seq. For example, index 2 and seq 5 give the second target of each
     * iteration, leaving out shot 5.
     */
    public ArrayList selectTargets(int seq, int index) {
        ArrayList output = new ArrayList();
        for (Iterator its = byIteration.iterator(); its.hasNext(); ) {
            ArrayList shots = (ArrayList) its.next();
            for (Iterator it = shots.iterator(); it.hasNext(); ) {
                TraceMetrics metrics = (TraceMetrics) it.next();
                if(metrics.trace.sequence == seq || metrics.trace.defaultIndex != index) {
                    continue;
                }
                output.add(metrics);
            }
        }
        return output;
    }

    /**
     * Both arguments are 0-based positions in targets; the result is false when either is null.
     */
    public boolean sameAngle(Integer seqA, Integer seqB) {
        boolean angleMatch = false;
        if (seqA != null && seqB != null) {
            if (seqA >= targets.size()) {
                return false;
            }
            TraceMetrics a = (TraceMetrics) targets.get(seqA);
            TraceMetrics b = (TraceMetrics) targets.get(seqB);
            if (a.getSectionIndex() == b.getSectionIndex()){
                angleMatch = true;
            }
        }
        return angleMatch;
    }
    /**
     * First clears the four flags on every listed target. It then sets pendingFlag on the best
     * score, doneFlag on the worst, readyFlag on the truncated target with the lowest split and
     * activeFlag on the truncated target with the highest split.
     */
    public void markExtremes(ArrayList list, int targetIndex) {
        TraceMetrics bestTarget = null, worstTarget = null;
        TraceMetrics firstShot = null, lastShot = null;

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            TraceMetrics target = (TraceMetrics) it.next();

            target.pendingFlag = false;
            target.readyFlag = false;
            target.doneFlag = false;
            target.activeFlag = false;

            // For example, truncated splits 0.4, 0.2 and 0.6 make 0.4 first, then first 0.2 and
            // last 0.4, then last 0.6.
            if (target.truncated) {
                if (firstShot != null) {
                    if (target.trace.split < firstShot.trace.split) {
                        if (lastShot == null) {
                            lastShot = firstShot;
                        }
                        firstShot = target;
                    } else if (lastShot == null || target.trace.split > lastShot.trace.split) {
                        lastShot = target;
                    }
                } else {
                    firstShot = target;
                }
            }

            float targetValue = target.getScoreForMode(targetIndex);
            // -1 stands for no candidate yet. A strictly higher score becomes best, and the best
            // it replaces becomes worst when there is none yet; otherwise a lower score becomes
            // worst.
            float bestValue = bestTarget == null ? -1 : bestTarget.getScoreForMode(targetIndex);
            float worstValue = worstTarget == null ? -1 : worstTarget.getScoreForMode(targetIndex);

            // For example, scores 5, 3 and 7 go like this. 5 becomes best; 3 is not higher, so it
            // becomes worst; 7 then becomes best while worst stays 3.
            if (targetValue > bestValue) {
                if (worstTarget == null) {
                    worstTarget = bestTarget;
                }
                bestTarget = target;
            } else if (worstValue == -1 || targetValue < worstValue) {
                worstTarget = target;
            }
        }

        if (bestTarget != null) {
            bestTarget.pendingFlag = true;
        }
        if (worstTarget != null) {
            worstTarget.doneFlag = true;
        }
        if (firstShot != null) {
            firstShot.readyFlag = true;
        }
        if (lastShot != null) {
            lastShot.activeFlag = true;
        }
    }

    /**
     * The list is left untouched when its first shot has no pitch samples, and an empty list
     * resets everything. Each record's sequence is overwritten with its 1-based position in the
     * list.
     */
    public void processShots(ArrayList shots) {
        Shot shot1 = shots.size() == 0 ? null : (Shot) shots.get(0);
        if (shot1 != null && (shot1.pitchSamples == null || shot1.pitchSamples.size() == 0)) {
            return;
        }


        if (shots.size() == 0) {
            reset();
            return;
        }

        for (int i = 0; i < shots.size(); i++) {
            Shot record = (Shot) shots.get(i);

            if (containsShot(record)) {
                continue;
            }
            Shot nextRecord = i + 1 < shots.size() ? (Shot) shots.get(i + 1): null;
            Shot prevRecord = i - 1 >= 0 ? (Shot) shots.get(i - 1) : null;

            TraceMetrics metrics = new TraceMetrics();
            record.sequence = i+1;

            if (prevRecord != null) {
                // Holds true when this shot's iteration equals the previous shot's. For the first
                // shot the value is left over from the last call or reset. When it is false, lastX
                // and lastY go back to 0 before loadTrace receives this aggregate.
                iterationChanged = record.extras.optInt("iteration") == prevRecord.extras.optInt("iteration");
            }
            if (!iterationChanged) {
                lastX = lastY = 0;
            }
            metrics.loadTrace((ShotRecord) record, (ShotRecord) nextRecord, this);

            // Confirmed shots are handled once: the flag is cleared, a BbxDrill may flag the
            // metrics, and the score is floored. The shot is announced through Sound only when
            // that floored score is non-negative and either the voice announcer is disabled or
            // speech feedback is off. For example, a score of 7.8 is announced as 7.
            if (record.confirmed) {
                record.confirmed = false;
                Object mode = DataController.getInstance().getDetectionController();
                if (mode instanceof BbxDrill) {
                    ((BbxDrill) mode).flagInvalid(metrics);
                }
                int value = (int) Math.floor(metrics.getScoreForMode(MultipleTargetController.getIndex()));
                if (value >= 0 && (!VoiceAnnouncer.getInstance().enabled || !AppSettings.getInstance().isSpeechFeedback())) {
                    Sound.getInstance().announceShot(record, value);
                }
            }

            addTarget(metrics);
        }

        // Both steps run over all targets, including those kept from earlier calls.
        removeOutliers();
        markExtremes(targets, MultipleTargetController.getIndex());
    }
}
