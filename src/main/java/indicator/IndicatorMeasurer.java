/*
 * Computes the indicator view's size from the Pager and the parent's measure specs, stores it on
 * the Pager and returns it as a width and height Pair. Content size comes from the item count,
 * padding, spacing and stroke width. It is swapped for vertical orientation and doubled across the
 * item axis for DROP, then added to the view padding and fitted to the specs.
 */
package indicator;

import android.util.Pair;
import android.view.View;

import animation.AnimationType;
import model.Orientation;
import model.Pager;

public class IndicatorMeasurer {
    public Pair measure(Pager params, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int count = params.getCount();
        int padding = params.getPadding();
        int radius = params.getStrokeWidth();
        int spacing = params.getSpacing();
        int paddingLeft = params.getPaddingLeft();
        int paddingTop = params.getPaddingTop();
        int paddingRight = params.getPaddingRight();
        int paddingBottom = params.getPaddingBottom();
        int width = paddingLeft + paddingRight;
        int height = paddingTop + paddingBottom;
        // Padding applies on both sides of each item, so it is doubled.
        padding *= 2;
        Orientation orientation = params.getOrientation();
        int w = 0;
        int h = 0;
        // With zero items the content stays 0 by 0, leaving only the view padding. Horizontal
        // example: count 3, padding 8 (16 once doubled), stroke width 2 and spacing 4 give w = 48
        // + 12 + 8 = 68 and h = 16 + 2 = 18.
        if (count != 0) {
            w = (padding * count) + (radius * 2 * count) + (spacing * (count - 1));
            h = padding + radius;
            // Vertical indicators use the same numbers with width and height swapped.
            if (orientation != Orientation.HORIZONTAL) {
                int wh = w;
                w = h;
                h = wh;
            }
        }
        AnimationType animationType = params.getAnimationType();
        // Only the content size is doubled for the drop animation, not the view padding
        if (animationType == AnimationType.DROP) {
            if (orientation == Orientation.HORIZONTAL) {
                h *= 2;
            } else {
                w *= 2;
            }
        }
        width += w;
        height += h;
        // EXACTLY takes the spec size, AT_MOST caps the desired size at it, and UNSPECIFIED keeps
        // the desired size.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        } else {
            width = widthSize;
        }
        if (heightMode !=  View.MeasureSpec.EXACTLY) {
            if (heightMode == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        // The final size is stored on the Pager as well as returned.
        params.setViewWidth(width);
        params.setViewHeight(height);
        return new Pair(width, height);
    }
}
