/*
 * Builds recoil statistics from the shot records passed to processItem. For each shot it keeps
 * running averages of four per-shot values, collects the shot's recoil trace, and merges that
 * trace's bounds into one box. Shots with a missing or empty history list, or shots already seen,
 * add nothing. reset clears the stats, the trace list and the box along with the base state.
 * getNormalizedValues later walks the collected traces and scales one chosen value per shot
 * against the largest.
 */
package recoil;

import app.scoring.BaseTrace;
import app.scoring.TraceAggregator;
import app.scoring.TraceBase;
import app.shotgun2.BoundingBox;
import app.training.Shot;
import app.training.ShotRecord;
import app.util.RunningStats;

import java.util.ArrayList;
import java.util.Collections;

public class RecoilAggregate extends TraceAggregator {

    private String TAG = "RecoilAggregate";

    public ArrayList traces = new ArrayList();
    // Recoil bounds of every shot together, in the traces' own units
    public BoundingBox graph = new BoundingBox();

    private RunningStats recoilStats = new RunningStats();
    private RunningStats horizontalStats = new RunningStats();
    private RunningStats verticalStats = new RunningStats();
    private RunningStats timeStats = new RunningStats();

    public RecoilAggregate() {
        // getTargetSet receives this type, so each shot returns its tertiary trace, which
        // addRecoil then casts to RecoilTrace.
        this.type = BaseTrace.TYPE_TERTIARY;
    }

    @Override
    public void reset() {
        super.reset();

        this.recoilStats.reset();
        this.horizontalStats.reset();
        this.verticalStats.reset();
        this.timeStats.reset();

        this.traces.clear();
        this.graph.reset();
    }

    /**
     * Skips shots with no cyronor times or progress samples, and any shot already visited. This
     * way each shot is counted only once.
     */
    private void addRecoil(ShotRecord shot) {
        if (shot.scoreHistory == null || shot.targetHistory == null) return;

        if (shot.scoreHistory.isEmpty() || shot.targetHistory.isEmpty()) return;

        if (visited.contains(shot)) return;
        visited.add(shot);

        TraceBase trace = shot.getTargetSet(this.type);

        float spread = shot.meanYaw;
        // Only positive meanYaw values count toward the recoil average; shots with zero or
        // negative values still feed the other three stats.
        if (spread > 0) this.recoilStats.addSample(spread);
        this.horizontalStats.addSample(shot.meanPitch);
        this.verticalStats.addSample(shot.maxSpread);
        this.timeStats.addSample(shot.minSpread);

        // Sequence is 1-based and follows the order shots are accepted: the first accepted shot
        // gets 1 and the third gets 3.
        shot.sequence = this.traces.size() + 1;
        this.traces.add((RecoilTrace) trace);
        this.graph.merge(((RecoilTrace) trace).graph);
    }

    @Override
    public void processItem(Shot shot) {
        this.addRecoil((ShotRecord) shot);
    }

    public float getHorizontal() {
        return this.horizontalStats.getAverage();
    }

    public float getTime() {
        return this.timeStats.getAverage();
    }

    public float getVertical() {
        return this.verticalStats.getAverage();
    }

    public float getRecoil() {
        return this.recoilStats.getAverage();
    }

    public ArrayList getNormalizedValues(int statItem) {
        ArrayList samples = new ArrayList();
        ArrayList normalized = new ArrayList();

        if (this.traces.size() == 0) return normalized;

        for (int i=0; i < this.traces.size(); i++) {
            RecoilTrace recoilTrace = (RecoilTrace) this.traces.get(i);
            ShotRecord shot = recoilTrace.record;

            // statItem 1 to 4 picks meanYaw, meanPitch, maxSpread or the absolute minSpread. Any
            // other value leaves samples empty, and Collections.max then throws
            // NoSuchElementException.
            if (statItem == 1) {
                samples.add(shot.meanYaw);
            }
            else if (statItem == 2) {
                samples.add(shot.meanPitch);
            }
            else if (statItem == 3) {
                samples.add(shot.maxSpread);
            }
            else if (statItem == 4) {
                samples.add(Math.abs(shot.minSpread));
            }
        }

        float maxSensor = (Float) Collections.max(samples);

        // Scale every sample relative to the largest one
        for (Object val : samples) {
            float value = (Float) val;

            // For samples 2, 4 and 8 the max is 8, giving 0.25, 0.5 and 1.0. A max of zero yields
            // NaN or infinities, and negative samples can give ratios outside 0 to 1.
            float v = value / maxSensor;

            normalized.add(v);
        }

        return normalized;
    }

}
