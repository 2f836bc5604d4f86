/*
 * Reads the indicator view's XML style attributes and copies them, cleaned up, into a shared
 * Pager. readAttributes obtains one TypedArray and passes it through four readers in a fixed
 * order: count and selection, colors, animation, then size. Each reader applies defaults and
 * clamps before calling the Pager setters. The order matters because readSize reads back the
 * animation type that readAnimationAttrs stored, and the array is recycled only after all four
 * have run.
 */
package indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import utils.DensityUtils;
import model.Orientation;
import model.Pager;
import model.VisibilityMode;
import animation.AnimationType;
import styles.StyleAttrs;

public class AttributeReader {
    /**
     * The Pager that every reader writes into; readSize also reads a value back from it.
     */
    private Pager params;

    public AttributeReader(Pager params) {
        this.params = params;
    }

    /**
     * Maps the attribute's integer value to an animation type by fixed position; any value outside
     * 0 to 9 falls back to NONE, so an unknown value disables animation instead of failing.
     */
    private AnimationType toAnimation(int index) {
        switch (index) {
            case 0:
                return AnimationType.NONE;
            case 1:
                return AnimationType.COLOR;
            case 2:
                return AnimationType.SCALE;
            case 3:
                return AnimationType.WORM;
            case 4:
                return AnimationType.SLIDE;
            case 5:
                return AnimationType.FILL;
            case 6:
                return AnimationType.THIN_WORM;
            case 7:
                return AnimationType.DROP;
            case 8:
                return AnimationType.SWAP;
            case 9:
                return AnimationType.SCALE_DOWN;
            default:
                return AnimationType.NONE;
        }
    }

    /**
     * Unlike toAnimation, unknown indexes fall back to Auto rather than to the first entry.
     */
    private VisibilityMode toVisibilityMode(int index) {
        switch (index) {
            case 0:
                return VisibilityMode.On;
            case 1:
                return VisibilityMode.Off;
            case 2:
                return VisibilityMode.Auto;
            default:
                return VisibilityMode.Auto;
        }
    }

    private void readAnimationAttrs(TypedArray a) {
        boolean isInteractive = a.getBoolean(StyleAttrs.interactiveAnimation, false);
        // Duration defaults to 350, and negative values are raised to 0, so a bad attribute gives
        // an instant change rather than a negative duration.
        int animationDuration = a.getInt(StyleAttrs.animationDuration, 350);
        if (animationDuration < 0) {
            animationDuration = 0;
        }
        AnimationType  animationType = toAnimation(a.getInt(StyleAttrs.animationType, AnimationType.NONE.ordinal()));
        // The default is passed as the enum's ordinal and then goes back through
        // toVisibilityMode's own index mapping.
        VisibilityMode visibilityMode = toVisibilityMode(a.getInt(StyleAttrs.visibilityMode, VisibilityMode.Off.ordinal()));
        params.setAnimationDuration(animationDuration);
        params.setInteractive(isInteractive);
        params.setAnimationType(animationType);
        params.setVisibilityMode(visibilityMode);
    }

    private void readColors(TypedArray a) {
        int unselectedColor = a.getColor(StyleAttrs.unselectedColor, Color.parseColor("#33ffffff"));
        int selectedColor = a.getColor(StyleAttrs.selectedColor, Color.parseColor("#ffffff"));
        params.setUnselectedColor(unselectedColor);
        params.setSelectedColor(selectedColor);
    }

    private void readCount(TypedArray a) {
        // -1 stands for no layout resource given.
        int layoutId = a.getResourceId(StyleAttrs.layoutResId, -1);
        boolean isDynamicCount = a.getBoolean(StyleAttrs.dynamicCount, true);
        boolean isFadeOnIdle = a.getBoolean(StyleAttrs.fadeOnIdle, false);
        int defaultCount = 3;
        int defaultSelected = 0;
        // -1 marks an absent count and becomes 3; any other value, 0 included, is kept as given.
        int count = a.getInt(StyleAttrs.count, -1);
        if (count == -1) {
            count = defaultCount;
        }
        // Selection is clamped into range: a negative value becomes 0, and with count 5 a value of
        // 7 becomes 4. With count 0 there is no upper clamp, so the value is kept.
        int selected = a.getInt(StyleAttrs.selectedPosition, 0);
        if (selected < 0) {
            selected = defaultSelected;
        } else {
            if (count > 0 && selected > count - 1) {
                selected =  count - 1;
            }
        }
        params.setLayoutResId(layoutId);
        params.setDynamicCount(isDynamicCount);
        params.setFadeOnIdle(isFadeOnIdle);
        params.setPageCount(count);
        // Selected, last selected and current index start at the same position, so
        // IndicatorDrawer's non-interactive check marks a single item at first.
        params.setSelectedPosition(selected);
        params.setLastSelected(selected);
        params.setCurrentIndex(selected);
    }

    private void readSize(TypedArray a) {
        // An attribute value of 0 means horizontal; every other value gives vertical.
        Orientation orientation = a.getInt(StyleAttrs.orientation, Orientation.HORIZONTAL.ordinal()) == 0
                ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        // getDimension returns pixels as a float, and the cast truncates it. The radius defaults
        // to 6 dp, and negative values become 0.
        int radius = (int) a.getDimension(StyleAttrs.radius, DensityUtils.dp(6));
        if (radius < 0) {
            radius = 0;
        }
        int padding = (int) a.getDimension(StyleAttrs.padding, DensityUtils.dp(8));
        if (padding < 0) {
            padding = 0;
        }
        // Scale factor is kept within 0.3 to 1; for example 0.1 becomes 0.3 and 1.5 becomes 1.
        float scaleFactor = a.getFloat(StyleAttrs.scaleFactor, 0.7F);
        if (scaleFactor < 0.3F) {
            scaleFactor = 0.3F;
        } else if (scaleFactor > 1) {
            scaleFactor = 1;
        }
        // Stroke may not exceed the radius, so a stroke of 10 with a radius of 6 becomes 6.
        int stroke = (int) a.getDimension(StyleAttrs.strokeWidth, DensityUtils.dp(1));
        if (stroke > radius) {
            stroke = radius;
        }
        // Only the FILL animation keeps a stroke. This reads the type that readAnimationAttrs
        // stored, so that reader must run first.
        stroke = params.getAnimationType() == AnimationType.FILL ? stroke : 0;
        params.setRadius(radius);
        params.setOrientation(orientation);
        params.setPadding(padding);
        params.setScaleFactor(scaleFactor);
        params.setStrokeWidth(stroke);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        // Must precede the readers; readSize depends on readAnimationAttrs having already run.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.indicatorView, 0, 0);
        readCount(a);
        readColors(a);
        readAnimationAttrs(a);
        readSize(a);
        // Recycle only after every read; the TypedArray must not be used afterwards.
        a.recycle();
    }
}
