package app.util;

/**
 * Count, sum, average and largest value of the samples added since the last reset. With no
 * samples every value is 0.
 */
public class RunningStats {

    private int count = 0;
    private float sum = 0f;
    private float max = 0f;

    public void addSample(float value) {
        // The count check lets the first sample set max even below zero: samples -3 and -1 give
        // max -1, not 0.
        if (count == 0 || value > max) {
            max = value;
        }
        sum += value;
        count++;
    }

    public void reset() {
        count = 0;
        sum = 0f;
        max = 0f;
    }

    public float getSum() {
        return sum;
    }

    public float getAverage() {
        return count == 0 ? 0f : sum / count;
    }

    public float getMax() {
        return max;
    }

    /**
     * The value shown and compared for the stat: its average.
     */
    public float getValue() {
        return getAverage();
    }
}
