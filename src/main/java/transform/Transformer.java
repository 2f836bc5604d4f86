/*
 * Maps chart values to screen pixels through three matrices in a fixed order. valueToPixel maps
 * the value range onto the content size, the viewport touch matrix applies zoom and pan, and
 * offset places the content inside the view. prepareValueToPixelMatrix and prepareOffset fill the
 * two owned matrices before any mapping. transformPoints and the rect methods apply the chain
 * forward, and invertPoints applies the inverses in reverse. pointBuffer and tempMatrix are reused
 * on every call rather than allocated.
 */
package transform;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Class that holds and allows manipulation of the transformed
 * canvas. Contains all matrices and methods for converting between
 * pixels and values.
 */
public class Transformer {
    /**
     * Matrix to map the values to the screen pixels
     */
    protected Matrix valueToPixel = new Matrix();

    /**
     * Matrix for handling the different offsets of charts
     */
    protected Matrix offset = new Matrix();

    private Matrix bufferMatrix1 = new Matrix();

    private Matrix bufferMatrix2 = new Matrix();

    /**
     * Reference to the viewport
     */
    protected ViewPortHandler viewPortHandler;

    protected float[] tempBuffer1 = new float[1];
    protected float[] tempBuffer2 = new float[1];
    protected float[] tempBuffer3 = new float[1];
    protected float[] tempBuffer4 = new float[1];

    protected Matrix tempMatrix = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /**
     * Prepares the matrix that contains all offsets.
     *
     */
    public void prepareOffset(boolean inverted) {
        offset.reset();

        // Not inverted: the minimum value sits on the bottom content edge, and the negative y
        // scale in valueToPixel makes larger values go up.
        if (!inverted)
            offset.postTranslate(viewPortHandler.offsetLeft(), viewPortHandler.getChartHeight() - viewPortHandler.offsetBottom());
        else {
            // Inverted: y maps to offsetTop - y, which undoes the negated y scale, so the minimum
            // sits on the top content edge and larger values go down.
            offset.setTranslate(viewPortHandler.offsetLeft(), -viewPortHandler.offsetTop());
            offset.postScale(1.0f, -1.0f);
        }
    }

    public void prepareValueToPixelMatrix(float min, float deltaX, float deltaY, float highlightMinY) {
        // Pixels per value unit, so a contentWidth of 400 over deltaX 8 gives 50 px per unit.
        float scaleX = (viewPortHandler.contentWidth() / deltaX);
        float scaleY = (viewPortHandler.contentHeight() / deltaY);

        // A zero delta makes the scale infinite, and setting it to 0 collapses every point onto
        // the minimum instead of producing infinite coordinates.
        if (Float.isInfinite(scaleX)) {
            scaleX = 0.0f;
        }
        if (Float.isInfinite(scaleY)) {
            scaleY = 0.0f;
        }

        // setup all matrices
        valueToPixel.reset();
        // Translate first so that (min, highlightMinY) maps to the origin, then scale. With min 2
        // and scaleX 50, x 4 becomes 100 px before the touch and offset matrices are applied.
        valueToPixel.postTranslate(-min, -highlightMinY);
        valueToPixel.postScale(scaleX, -scaleY);
    }

    float[] pointBuffer = new float[2];

    /**
     * Runs the full forward chain and returns a pooled PooledPointD that the caller can recycle.
     */
    public PooledPointD getPixelForValue(float x, float y)
    {
        pointBuffer[0] = x;
        pointBuffer[1] = y;
        transformPoints(pointBuffer);
        return PooledPointD.obtain(pointBuffer[0], pointBuffer[1]);
    }

    public PooledPointD getValueForPixel(float x, float y)
    {
        PooledPointD result = PooledPointD.obtain(0.0, 0.0);
        getValueForPixelInto(x, y, result);
        return result;
    }

    /**
     * Fills a point the caller already holds instead of taking one from the pool, so repeated
     * lookups allocate nothing.
     */
    public void getValueForPixelInto(float screenX, float screenY, PooledPointD valuePoint)
    {
        pointBuffer[0] = screenX;
        pointBuffer[1] = screenY;
        invertPoints(pointBuffer);
        valuePoint.x = pointBuffer[0];
        valuePoint.y = pointBuffer[1];
    }

    public void invertPoints(float[] pts) {
        // invert all points with the matrices
        Matrix tempMatrix = this.tempMatrix;
        // The inverses run in the reverse order of transformPoints: offset first, then touch, then
        // valueToPixel, so that a pixel from transformPoints maps back to its value.
        tempMatrix.reset();

        offset.invert(tempMatrix);
        tempMatrix.mapPoints(pts);

        viewPortHandler.getTouchMatrix().invert(tempMatrix);
        tempMatrix.mapPoints(pts);

        valueToPixel.invert(tempMatrix);
        tempMatrix.mapPoints(pts);
    }

    public void transformPoints(float[] pts) {
        valueToPixel.mapPoints(pts);
        viewPortHandler.getTouchMatrix().mapPoints(pts);
        offset.mapPoints(pts);
    }

    // just vertical mapping to a rect

    public void transformRectVertical(RectF rect, float phaseY)
    {
        // phaseY scales top and bottom in value space before mapping, so phase 0.5 turns top 10
        // into 5, and phase 0 makes the rect zero height.
        float top = rect.top * phaseY;
        float bottom = rect.bottom * phaseY;

        rect.top = top;
        rect.bottom = bottom;

        valueToPixel.mapRect(rect);
        viewPortHandler.getTouchMatrix().mapRect(rect);
        offset.mapRect(rect);
    }

    // just horizontal mapping to a rect

    public void transformRectHorizontal(RectF rect, float phaseX)
    {
        // Same as the vertical case but along x: left and right are scaled by phaseX before the
        // forward chain.
        float left = rect.left * phaseX;
        float right = rect.right * phaseX;

        rect.left = left;
        rect.right = right;

        valueToPixel.mapRect(rect);
        viewPortHandler.getTouchMatrix().mapRect(rect);
        offset.mapRect(rect);
    }

    public void transformRect(RectF rect)
    {
        valueToPixel.mapRect(rect);
        viewPortHandler.getTouchMatrix().mapRect(rect);
        offset.mapRect(rect);
    }
}
