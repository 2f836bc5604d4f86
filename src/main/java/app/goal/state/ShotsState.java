/*
 * Mutable holder of four ints on top of BaseState: shots, target, hits and misses. They are
 * independent, since no setter changes another field. Its hits field is its own and unrelated to
 * HitsState, which this class does not extend.
 */
package app.goal.state;

public class ShotsState extends BaseState {
    private int shots;
    private int target;

    public int getShots() {
        return shots;
    }

    public int getTarget() {
        return target;
    }

    public int getHits() {
        return hits;
    }

    public int getMisses() {
        return misses;
    }

    private int hits;
    private int misses;

    public void setShots(int shots) {
        this.shots = shots;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setMisses(int misses) {
        this.misses = misses;
    }
}
