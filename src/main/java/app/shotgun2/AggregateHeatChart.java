/*
 * Collects shot pairs into per-pair velocity charts and into a VelocityAggregate of per-slot
 * maximum and minimum values, then lays them out on one shared grid. addSet stores a chart for the
 * pair and feeds each of its shots to the aggregate. refresh rebuilds the head (maximum) and tail
 * (minimum) polylines, copies origin, step and scale onto every stored chart, and rebuilds each
 * chart's paths. scaleY, originX, originY and stepX must be set before refresh.
 */
package app.shotgun2;

import app.scoring.ColoredPath;
import app.scoring.Point2;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class AggregateHeatChart {
    public VelocityAggregate aggregate;
    private String tag = "AggregateHeatChart";
    public float scaleY;
    public float originX;
    public float originY;
    public float stepX;
    public float barWidth;
    public ColoredPath headChart;
    public ColoredPath tailChart;
    public ArrayList<ShotgunVelocityChart> records;

    public AggregateHeatChart() {
        this.aggregate = new VelocityAggregate();
        this.headChart = new ColoredPath(R.color.whiteSlight);
        this.tailChart = new ColoredPath(R.color.whiteSlight);
        this.records = new ArrayList<ShotgunVelocityChart>();
    }

    /**
     * Maps a slot and value to the screen as x = originX + space*stepX and y = originY -
     * velocity*scaleY. Example: space 3, stepX 20, originX 10 gives x 70; velocity 2, scaleY 50,
     * originY 400 gives y 300.
     */
    private void addHeatPoint(int space, float velocity) {
        float factored = -velocity * scaleY;
        float addedX = space * stepX;
        float newX = originX + addedX;
        float newY = originY + factored;
        Point2 point = new Point2(newX, newY);
        headChart.addPoint(point);
    }

    /**
     * Uses the same mapping as addHeatPoint but writes to tailChart.
     */
    private void addTailPoint(int space, float velocity) {
        float factored = -velocity * scaleY;
        float addedX = space * stepX;
        float newX = originX + addedX;
        float newY = originY + factored;
        Point2 point = new Point2(newX, newY);
        tailChart.addPoint(point);
    }

    public void addSet(ShotgunShotPair set) {
        ShotgunVelocityChart chart = new ShotgunVelocityChart();
        chart.loadData(set);
        records.add(chart);
        for (Object shotObj : set.shots) {
            ShotgunShot shot = (ShotgunShot) shotObj;
            aggregate.addSeries(shot);
        }
    }

    /**
     * reset recreates the lines in whiteSlight, while refresh recreates them in lightGray.
     */
    public void reset() {
        aggregate = new VelocityAggregate();
        headChart = new ColoredPath(R.color.whiteSlight);
        tailChart = new ColoredPath(R.color.whiteSlight);
        records.clear();
    }

    public float getMaxValue() {
        float scale = aggregate.getScale();
        // A zero scale returns 0.001 instead of 0.
        if (scale == 0) {
            return 0.001f;
        }
        return scale;
    }

    public int getCount() {
        // An empty aggregate reports a count of 1 instead of 0.
        if (aggregate.maxValues.size() == 0) {
            return 1;
        }
        return aggregate.maxValues.size();
    }

    public void refresh() {
        headChart = new ColoredPath(R.color.lightGray);
        tailChart = new ColoredPath(R.color.lightGray);
        // minValues is read at the same index as maxValues, so it must be at least as long.
        for (int i = 0; i < aggregate.maxValues.size(); i++) {
            float head = (Float) aggregate.maxValues.get(i);
            float tail = (Float) aggregate.minValues.get(i);
            addTailPoint(i, tail);
            addHeatPoint(i, head);
        }
        for (Object recordObj : records) {
            ShotgunVelocityChart chart = (ShotgunVelocityChart) recordObj;
            chart.originY = originY;
            chart.originX = originX;
            chart.scaleX = stepX;
            chart.scaleY = scaleY;
            // Shifts each chart left by its extra motions so its last points line up with the
            // aggregate's last slot; 12 motions against 10 slots gives centerX 2.
            chart.centerX = chart.motions.size() - aggregate.maxValues.size();
            // With centerY 0, the velocity values are offset only by originY.
            chart.centerY = 0;
            chart.rebuildPaths();
        }
    }
}
