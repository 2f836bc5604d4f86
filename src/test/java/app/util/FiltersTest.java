/*
 * Checks two small numeric helpers. TrendFilter fits a line through its samples or averages the
 * most recent ones. RunningStats keeps a sum, an average and a maximum. The expected values are
 * worked from the inputs.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    @Test
    public void trendFilterFollowsALineAndAveragesItsWindow() {
        TrendFilter trend = new TrendFilter();
        for (int x = 0; x < 20; x++) {
            trend.update(x, 2f * x + 1f);
        }
        // Twenty points lie on y = 2x + 1 for x from 0 to 19; the estimate 39 is the line's value
        // at the last x, 19.
        assertEquals(39.0, trend.getEstimate(), 1e-4);

        // x standing still: the estimate is the mean of the window.
        TrendFilter still = new TrendFilter();
        still.update(5f, 1f);
        still.update(5f, 3f);
        assertEquals(2.0, still.getEstimate(), 1e-6);

        TrendFilter average = new TrendFilter();
        // Fifteen samples, 1 to 15, go in. The average keeps a window of ten, so the first five
        // drop out and the mean is 105 / 10.
        for (int i = 1; i <= 15; i++) {
            average.addAverageSample(i);
        }
        // The last ten samples, 6 to 15.
        assertEquals(10.5, average.getEstimate(), 1e-6);

        average.reset();
        // After reset the estimate is 0 until a sample arrives; then that single sample is the
        // mean.
        assertEquals(0.0, average.getEstimate(), 0);
        average.addAverageSample(4f);
        assertEquals(4.0, average.getEstimate(), 1e-6);
    }

    @Test
    public void runningStatsSumAverageAndMax() {
        RunningStats stats = new RunningStats();
        assertEquals(0f, stats.getAverage(), 0f);
        assertEquals(0f, stats.getMax(), 0f);

        stats.addSample(-2f);
        // The maximum starts from the first sample, so a negative first value is kept as the max.
        assertEquals(-2f, stats.getMax(), 0f);
        stats.addSample(4f);
        stats.addSample(7f);
        assertEquals(9f, stats.getSum(), 1e-6f);
        // The sum -2 + 4 + 7 = 9 over three samples gives an average of 3, and getValue returns
        // the same average.
        assertEquals(3f, stats.getAverage(), 1e-6f);
        assertEquals(3f, stats.getValue(), 1e-6f);
        assertEquals(7f, stats.getMax(), 0f);

        stats.reset();
        assertEquals(0f, stats.getSum(), 0f);
        assertEquals(0f, stats.getAverage(), 0f);
    }
}
