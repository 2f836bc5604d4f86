package app.util;

import java.util.ArrayList;

/**
 * Smooths a stream of readings over the last WINDOW samples. update(x, value) follows the trend
 * of value against x: the estimate is the least-squares line through the window, taken at the
 * newest x (the window's mean when x does not change). addAverageSample(value) keeps a moving
 * average: the estimate is the window's mean. An instance is fed one way or the other.
 */
public class TrendFilter {

    private static final int WINDOW = 10;

    private final ArrayList<Float> xs = new ArrayList<>();
    private final ArrayList<Float> values = new ArrayList<>();
    private double estimate = 0;

    public void update(float x, float value) {
        add(x, value);
        int n = values.size();
        double meanX = 0, meanY = 0;
        for (int i = 0; i < n; i++) {
            meanX += xs.get(i);
            meanY += values.get(i);
        }
        meanX /= n;
        meanY /= n;
        double sxx = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            double dx = xs.get(i) - meanX;
            sxx += dx * dx;
            sxy += dx * (values.get(i) - meanY);
        }
        // When every x is equal, as with a single sample, there is no slope and the mean stands.
        if (sxx == 0) {
            estimate = meanY;
        } else {
            // Example: x 0,1,2 with values 0,2,4 gives means 1 and 2, sxx 2, sxy 4 and slope 2, so
            // at x=2 the estimate is 4.
            estimate = meanY + (sxy / sxx) * (x - meanX);
        }
    }

    public void addAverageSample(float value) {
        add(0f, value);
        double sum = 0;
        for (Float v : values) {
            sum += v;
        }
        estimate = sum / values.size();
    }

    public double getEstimate() {
        return estimate;
    }

    public void reset() {
        xs.clear();
        values.clear();
        estimate = 0;
    }

    private void add(float x, float value) {
        xs.add(x);
        values.add(value);
        // Each call adds one pair, so dropping the oldest once keeps exactly the last WINDOW
        // samples.
        if (values.size() > WINDOW) {
            xs.remove(0);
            values.remove(0);
        }
    }
}
