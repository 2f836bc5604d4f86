package app.elevation;

import android.content.Context;
import android.graphics.Color;

import c5.b_2;

/**
 * Calculates the fraction of overlay color that should be applied to a surface to convey its
 * elevation, and composites that overlay onto surface colors.
 */


public class ElevationOverlayProvider {

    private final boolean enabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        // Theme values are read once here and kept in final fields, so later theme changes are not
        // picked up.
        this.enabled = b_2.b(context, r4.a_2.o, false);
        this.overlayColor = w4.a_2.a(context, r4.a_2.n, 0);
        this.surfaceColor = w4.a_2.a(context, r4.a_2.l, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isSurfaceColor(int color) {
        // The color is compared only after going through d0.a_2.d with 255, the same step
        // compositeOverlay applies to its input.
        return d0.a_2.d(color, 255) == surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative density or elevation gives no overlay; the density check also keeps the
        // division below from dividing by zero.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0;
        }

        // % = (4.5 * ln(elevation + 1) + 2) / 100
        // The equation above takes the elevation in dp while this method receives
        // elevation in pixels. We convert the elevation to dp before calculating the alpha.
        float elevationDp = elevation / displayDensity;
        // For 8 px at density 2: 4 dp, ln(5) ≈ 1.609, 4.5 × 1.609 + 2 ≈ 9.24, so about 0.092 of
        // the overlay color.
        float alphaPercentage = ((4.5f * (float) Math.log1p(elevationDp)) + 2) / 100;

        // The fraction is capped at 1, so the blend never goes past the full overlay color.
        return Math.min(alphaPercentage, 1);
    }

    public int compositeOverlay(int color, float elevation) {
        float alphaPercentage = calculateOverlayAlpha(elevation);

        // The input alpha is read before blending so that the result can carry it again.
        int alpha = Color.alpha(color);
        int opaqueColor = d0.a_2.d(color, 255);
        int compositedColor = w4.a_2.f(opaqueColor, overlayColor, alphaPercentage);

        // Restore the original alpha
        return d0.a_2.d(compositedColor, alpha);
    }

    /**
     * Returns a new elevation adjusted color or the original color depending on if the color is a
     * surface color and the ElevationOverlayProvider is enabled or not.
     *
     * <p>If the ElevationOverlayProvider is {@link #isThemeEnabled() not enabled}, the original
     * color is returned.
     *
     * <p>If the original color is not a {@link #isSurfaceColor(int) surface color}, the original
     * color is returned.
     *
     * <p>Returns an elevation adjusted color if:<br>
     * 1) the ElevationOverlayProvider is {@link #isThemeEnabled() enabled} in the current theme.
     * <br>
     * 2) the original color is a {@link #isSurfaceColor(int) surface color}.
     */
    public int overlayIfSurface(int color, float elevation) {
        return enabled && isSurfaceColor(color) ? compositeOverlay(color, elevation) : color;
    }

    /**
     * Returns if an elevation overlay should be applied to a surface in the current theme.
     */
    public boolean isThemeEnabled() {
        return enabled;
    }
}
