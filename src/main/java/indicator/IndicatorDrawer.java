/*
 * Paints one indicator item per page onto a canvas, using the shared Pager for selection state and
 * an ItemDrawer built on the same Pager for the actual painting. draw walks positions in order,
 * asks OffsetCalculator for each item's coordinates, and moves the ItemDrawer there before
 * painting. Items that count as selected are painted through the animation-specific ItemDrawer
 * method when setPainter has supplied a ValueHolder; otherwise every item is painted statically.
 */
package indicator;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.layout.OffsetCalculator;
import value.ValueHolder;
import animation.AnimationType;
import model.Pager;
import render.ItemDrawer;

public class IndicatorDrawer {
    public static interface Callback {
    }

    private Pager params;

    private ItemDrawer drawer;

    /**
     * Current animation values; while null, every item is drawn statically.
     */
    private ValueHolder painter;

    public IndicatorDrawer(Pager params) {
        this.params = params;
        drawer = new ItemDrawer(params);
    }

    /**
     * Which items count as selected depends on the mode. Non-interactive marks the selected and
     * last selected positions, while interactive marks the selected and target positions. For
     * example, non-interactive with selected 2 and last selected 1 passes true for items 1 and 2.
     */
    private void drawItem(Canvas canvas, int position, int layoutOffset, int superOffset) {
        boolean interactiveAnimation = params.isInteractive();
        int selectedItemPosition = params.getSelectedPosition();
        int selectingItemPosition = params.getTargetPosition();
        int lastSelectedItemPosition = params.getLastSelected();
        boolean selectedItem = (!interactiveAnimation && (position == selectedItemPosition || position == lastSelectedItemPosition)) |
                (interactiveAnimation && (position == selectedItemPosition || position == selectingItemPosition));
        // The position must be set before either draw path so that both paint at this item's
        // offsets.
        drawer.updateItem(position, layoutOffset, superOffset);
        if (painter != null && selectedItem) {
            drawAnimated(canvas);
        } else {
            drawer.draw(canvas, selectedItem);
        }
    }

    /**
     * Dispatches on the Pager's animation type; NONE paints the item plainly as selected even
     * though a painter is set.
     */
    private void drawAnimated(Canvas canvas) {
        AnimationType animationType = params.getAnimationType();
        switch (animationType) {
            case NONE:
                drawer.draw(canvas, true);
                break;
            case COLOR:
                drawer.drawColor(canvas, painter);
                break;
            case SCALE:
                drawer.drawScale(canvas, painter);
                break;
            case WORM:
                drawer.drawWorm(canvas, painter);
                break;
            case SLIDE:
                drawer.drawSlide(canvas, painter);
                break;
            case FILL:
                drawer.drawFill(canvas, painter);
                break;
            case THIN_WORM:
                drawer.drawThinWorm(canvas, painter);
                break;

            case DROP:
                drawer.drawDrop(canvas, painter);
                break;

            case SWAP:
                drawer.drawSwap(canvas, painter);
                break;

            case SCALE_DOWN:
                drawer.drawScaleDown(canvas, painter);
                break;
        }
    }

    private void onTapUp(float x, float y) {
        // Ignore
    }

    public void draw(Canvas canvas) {
        int count = params.getCount();
        // Items are drawn in position order, so later items paint over earlier ones wherever they
        // overlap.
        for (int position = 0; position < count; position++) {
            int layoutOffset = OffsetCalculator.getStartOffset(params, position);
            int superOffset = OffsetCalculator.getTopOffset(params, position);
            drawItem(canvas, position, layoutOffset, superOffset);
        }
    }

    public void setCallback(Callback callback) {
        // Ignore
    }

    public void onTouchEvent(MotionEvent e) {
        // A null event is ignored, and only ACTION_UP is passed on.
        if (e == null) {
            return;
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            onTapUp(e.getX(), e.getY());
        }
    }

    /**
     * Passing null returns all items to static drawing.
     */
    public void setPainter(ValueHolder painter) {
        this.painter = painter;
    }
}
