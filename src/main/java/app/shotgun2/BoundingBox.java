/*
 * Keeps a running axis-aligned box over coordinates fed in through includeX, includeY and the
 * methods built on them. A null bound means that axis has seen nothing yet, and isEmpty holds
 * until both axes have a value. includePoint also keeps copies of the points that set each extreme
 * and can save the points themselves; getLongestDiagonal and removeFirst use those. The size and
 * position queries read the four bounds.
 */
package app.shotgun2;

import android.graphics.RectF;

import java.util.ArrayList;

import app.scoring.Point2;
import app.scoring.Segment;
import app.util.Utilities;

public class BoundingBox {
    /**
     * Bounds stay null until their axis gets a first value, and the null checks in includeX and
     * includeY then take that value as both minimum and maximum.
     */
    public Float minX;
    public Float minY;
    public Float maxX;
    public Float maxY;
    /**
     * Only includePoint fills these; addCoordinates, merge and expandBy move the bounds without
     * touching them.
     */
    public Point2 minXPoint;
    public Point2 minYPoint;
    public Point2 maxXPoint;
    public Point2 maxYPoint;
    public ArrayList points = new ArrayList();
    private float totalX;
    private float totalY;
    private int count;
    public BoundingBox parent = null;

    public BoundingBox() {}

    public boolean hasX() {
        return !(minX == null || maxX == null);
    }

    public boolean hasY() {
        return !(minY == null || maxY == null);
    }

    public boolean isEmpty() {
        return !(hasX() && hasY());
    }

    @Override
    public BoundingBox clone() {
        // Only the four bounds are copied; the extreme points, saved points and parent start fresh
        // in the copy.
        BoundingBox neo = new BoundingBox();
        neo.minX = minX;
        neo.maxX = maxX;
        neo.minY = minY;
        neo.maxY = maxY;
        return neo;
    }

    public boolean exceeds(float value) {
        if (isEmpty()) { return false; }
        // Example: a box spanning 0 to 5 across and 0 to 3 up exceeds 4, since its width is 5.
        if (getWidth() > value || getHeight() > value) { return true; }
        return false;
    }

    public void translate(float x, float y) {
        if (isEmpty()) { return; }
        minX += x;
        maxX += x;
        minY += y;
        maxY += y;
    }

    public float getCenterX() {
        if (isEmpty()) { return 0; }
        return (minX + maxX) / 2f;
    }

    public float getCenterY() {
        if (isEmpty()) { return 0; }
        return (minY + maxY) / 2f;
    }

    /**
     * Needs both Y bounds set, since unboxing a null bound throws NullPointerException; getWidth,
     * getSumX and getSumY need the same.
     */
    public float getHeight() {
        return maxY - minY;
    }

    public float getWidth() {
        return maxX - minX;
    }

    public float getSumX() {
        return maxX + minX;
    }

    public float getSumY() {
        return maxY + minY;
    }

    public float getArea() {
        if (isEmpty()) { return 0; }
        return getWidth() * getHeight();
    }

    public Segment getLongestDiagonal() {
        // Needs all four extreme points, so it works only after includePoint, and returns the
        // longer of the leftmost-to-rightmost and lowest-to-highest spans.
        Segment leftRight = new Segment(minXPoint, maxXPoint);
        Segment topBottom = new Segment(minYPoint, maxYPoint);
        if (leftRight.getLength() > topBottom.getLength()) { return leftRight; }
        return topBottom;
    }

    public Double getDiagonalLength() {
        Point2 start = getMinPoint();
        Point2 end = getMaxPoint();
        if (start == null || end == null) { return null; }
        return (double) Utilities.pointDistance(start, end);
    }

    public void removeFirst() {
        // Any bound the first saved point sits on is handed to the second point's coordinate, not
        // recomputed from every saved point.
        if (points.size() < 2 || isEmpty()) { return; }
        Point2 head = (Point2) points.get(0);
        Point2 neck = (Point2) points.get(1);
        if (head.x == minX) { minX = neck.x; }
        if (head.x == maxX) { maxX = neck.x; }
        if (head.y == minY) { minY = neck.y; }
        if (head.y == maxY) { maxY = neck.y; }
        points.remove(0);
    }

    public void addCoordinates(float x, float y) {
        includeX(x);
        includeY(y);
        count++;
    }

    public void addPoint(Point2 point) {
        includePoint(point,false);
    }

    public void includePoint(Point2 point, boolean save) {
        // These run against the bounds before addCoordinates updates them, so an extreme point is
        // replaced only when strictly passed; a tie keeps the earlier point.
        if (minX == null || point.x < minX) { minXPoint = new Point2(point.x,point.y); }
        if (maxX == null || point.x > maxX) { maxXPoint = new Point2(point.x,point.y); }
        if (minY == null || point.y < minY) { minYPoint = new Point2(point.x,point.y); }
        if (maxY == null || point.y > maxY) { maxYPoint = new Point2(point.x,point.y); }
        addCoordinates(point.x,point.y);
        if (save) { points.add(point); }
    }

    public void merge(BoundingBox boundingBox) {
        if (boundingBox.isEmpty()) { return; }
        // Two opposite corners are enough to cover the other box; each call adds two to count and
        // both corners to the totals.
        addCoordinates(boundingBox.minX,boundingBox.minY);
        addCoordinates(boundingBox.maxX,boundingBox.maxY);
    }

    public void mergeBounds(BoundingBox boundingBox) {
        if (boundingBox.isEmpty()) { return; }
        addCoordinates(boundingBox.minX,boundingBox.minY);
        addCoordinates(boundingBox.maxX,boundingBox.maxY);
    }

    public void includeRect(RectF rectF) {
        addCoordinates(rectF.left,rectF.top);
        addCoordinates(rectF.right,rectF.bottom);
    }

    public void includeX(float x) {
        if (minX == null || x < minX) { minX = x; }
        if (maxX == null || x > maxX) { maxX = x; }
        totalX += x;
    }

    public void includeY(float y) {
        if (minY == null || y < minY) { minY = y; }
        if (maxY == null || y > maxY) { maxY = y; }
        totalY += y;
    }

    /**
     * Totals, count and parent are left as they are.
     */
    public void reset() {
        minX = null;
        maxX = null;
        minY = null;
        maxY = null;
        minXPoint = null;
        minYPoint = null;
        maxXPoint = null;
        maxYPoint = null;
        points.clear();
    }


    public Point2 getMinPoint() {
        if (isEmpty()) { return null; }
        return new Point2(minX, minY);
    }

    public Point2 getMaxPoint() {
        if (isEmpty()) { return null; }
        return new Point2(maxX, maxY);
    }

    @Override
    public String toString() {
        return "x: [" + minX + " - " + maxX + "] y: [" + minY + " - " + maxY + "] "  + (isEmpty() ? "" : getWidth() + ", " + getHeight());
    }

    public boolean contains(float x, float y) {
        if (isEmpty()) { return false; }
        // Comparisons are strict, so a point on an edge counts as outside, e.g. x = 0 in a box
        // from 0 to 10.
        return x > minX && x < maxX && y > minY && y < maxY;
    }

    public boolean containsPoint(Point2 point2) {
        return contains(point2.x, point2.y);
    }

    public void expandBy(Point2 point,float buffer) {
        includeX(point.x + buffer);
        includeX(point.x - buffer);
        includeY(point.y + buffer);
        includeY(point.y - buffer);
    }

    public RectF toRectF() {
        if (isEmpty()) { return null; }
        return new RectF(minX,minY,maxX,maxY);
    }
}
