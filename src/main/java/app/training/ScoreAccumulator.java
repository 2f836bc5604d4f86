/*
 * Keeps a running sum and count of shot scores for one slot; the average is the sum over the
 * count, or 100 when no shot was added.
 */
package app.training;

public class ScoreAccumulator {
    public float shotCount;
    public int slot;
    public float totalScore;
    public String label;

    ScoreAccumulator(int slot) {
        this.slot = slot;
    }

    public void addSample(Shot shot) {
        this.totalScore += shot.score;
        this.shotCount++;
    }

    public float getAverage() {
        if(this.shotCount == 0) {
            return 100f;
        } else {
            return this.totalScore / this.shotCount;
        }
    }
}
