package app.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.training.AppSettings;

/**
 * Colours, tints and backgrounds for the light or the dark theme, as AppSettings holds it. The
 * layouts are drawn for the dark theme; resources named *_light are the light theme's versions.
 */
public class ThemeViews {

    private static boolean isLight() {
        return AppSettings.getInstance().isLightTheme();
    }

    private static int color(int colorId) {
        // Uses the context DataController holds, so that context must be set before any theme
        // colour is looked up.
        Context context = DataController.getInstance().context;
        return ResourceUtils.getColor(context, colorId);
    }

    /**
     * Text and icon colour: dark gray on the light theme, near-white on the dark one.
     */
    public static int getThemeTintColor() {
        return color(isLight() ? R.color.mantisGray : R.color.whiteSlight);
    }

    /**
     * Row and panel colour: near-white on the light theme, dark gray on the dark one.
     */
    public static int getThemeGray() {
        return color(isLight() ? R.color.whiteSlight : R.color.mantisGray);
    }

    public static int getBackgroundColor() {
        return color(isLight() ? R.color.white : R.color.black);
    }

    public static void tintImage(ImageView imageView, int color) {
        // SRC_IN paints the colour over the image's opaque pixels and keeps its transparent areas
        // transparent.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setTint(ImageView imageView, int color) {
        tintImage(imageView, color);
    }

    public static void tint(ImageView imageView, int color) {
        tintImage(imageView, color);
    }

    /**
     * On the light theme the view shows the given *_light drawable (as its image when it is an
     * ImageView, else as its background); on the dark theme it keeps its layout's drawable.
     */
    public static void setThemedResource(View view, int lightDrawableId) {
        // The dark theme leaves the view alone, so a view once given the light drawable keeps it
        // until its layout is inflated again.
        if (!isLight()) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(lightDrawableId);
        } else {
            view.setBackgroundResource(lightDrawableId);
        }
    }

    public static void applyDrawable(View view, int lightDrawableId) {
        setThemedResource(view, lightDrawableId);
    }

    /**
     * Popups, help panels and modals take the theme's panel colour.
     */
    public static void applyPopupBackground(View view) {
        view.setBackgroundColor(getThemeGray());
    }

    /**
     * A panel and its texts in the theme's colours: the panel colour behind, the tint colour for
     * every TextView inside.
     */
    public static void applyTheme(View view) {
        view.setBackgroundColor(getThemeGray());
        tintTexts(view, getThemeTintColor());
    }

    private static void tintTexts(View view, int color) {
        // TextView subclasses such as Button and EditText are recoloured too; other leaf views are
        // left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses through every nested group, so a whole screen's root can be passed.
            for (int i = 0; i < group.getChildCount(); i++) {
                tintTexts(group.getChildAt(i), color);
            }
        }
    }
}
