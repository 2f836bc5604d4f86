/*
 * Running sum and count of shot scores for one index; their quotient is the average.
 */
package app.training;

public class ScoreBin {
    public int index;
    public float total;
    public float shotCount;
    ScoreBin(int index) {
        this.index = index;
    }
    public void addShot(Shot shot) {
        total += shot.score;
        shotCount++;
    }
}
