/*
 * Picks foreground colours that stay readable on one fixed background colour. They are computed
 * lazily on the first getter call and then cached. White is tried first, then black, each as a
 * translucent colour whose alpha is the least that reaches a contrast ratio of 7 for the primary
 * colour and 4.5 for the secondary one. When neither colour reaches both ratios, each role takes
 * whichever tinted colour worked. Any role still unresolved falls back to opaque white or black,
 * whichever contrasts more with the background.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;

/**
 * A class that manages the various contrast colors that should be used to ensure contrast.
 */
public class ContrastColors {

    private final int backgroundColor;
    private int primaryColor;
    private int secondaryColor;
    /**
     * True when the chosen foreground colours are white-based, false when they are black-based.
     */
    private boolean light;
    /**
     * Guards computeColors so the search runs only once; every branch sets it before returning.
     */
    private boolean colorsComputed;

    public ContrastColors(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private void computeColors() {
        if (!colorsComputed) {
            int fallbackColor = 0xFFFFFFFF;

            int lightForeground = ColorUtils.calculateMinimumAlpha(0xFFFFFFFF, backgroundColor, 7.0f);
            int lightSecondaryForeground = ColorUtils.calculateMinimumAlpha(0xFFFFFFFF, backgroundColor,
                    4.5f);

            // calculateMinimumAlpha returns -1 when even a fully opaque colour misses the ratio,
            // so white is chosen here only if it can reach both 7 and 4.5.
            if (lightForeground != -1 && lightSecondaryForeground != -1) {
                primaryColor = ColorUtils.setAlphaComponent(0xFFFFFFFF, lightForeground);
                secondaryColor = ColorUtils.setAlphaComponent(0xFFFFFFFF, lightSecondaryForeground);
                colorsComputed = true;
                light = true;
                return;
            }

            int darkForeground = ColorUtils.calculateMinimumAlpha(0xFF000000, backgroundColor, 7.0f);
            int darkSecondaryForeground = ColorUtils.calculateMinimumAlpha(0xFF000000, backgroundColor, 4.5f);

            if (darkForeground != -1 && darkSecondaryForeground != -1) {
                primaryColor = ColorUtils.setAlphaComponent(0xFF000000, darkForeground);
                secondaryColor = ColorUtils.setAlphaComponent(0xFF000000, darkSecondaryForeground);
                colorsComputed = true;
                light = false;
                return;
            }

            // In this mixed case each role takes white if white reached its ratio, otherwise black
            // with black's alpha, which may itself be -1. setAlphaComponent rejects an alpha
            // outside 0 to 255 with IllegalArgumentException, and the catch turns that into a
            // failure flag.
            boolean primaryFailed = true;
            try {
                primaryColor = lightForeground != -1
                        ? ColorUtils.setAlphaComponent(0xFFFFFFFF, lightForeground)
                        : ColorUtils.setAlphaComponent(0xFF000000, darkForeground);
                primaryFailed = false;
            } catch (IllegalArgumentException e) {
                // handled by the fallback below
            }

            boolean secondaryFailed = true;
            try {
                secondaryColor = lightSecondaryForeground != -1
                        ? ColorUtils.setAlphaComponent(0xFFFFFFFF, lightSecondaryForeground)
                        : ColorUtils.setAlphaComponent(0xFF000000, darkSecondaryForeground);
                secondaryFailed = false;
            } catch (IllegalArgumentException e) {
                // handled by the fallback below
            }

            if (!secondaryFailed && !primaryFailed) {
                colorsComputed = true;
                // Light is taken from the secondary colour, so a white secondary with a black
                // primary still counts as light.
                light = lightSecondaryForeground != -1;
                return;
            }

            // Fall back to whichever of white or black contrasts better with the background
            double whiteContrast = ColorUtils.calculateContrast(backgroundColor, 0xFFFFFFFF);
            double blackContrast = ColorUtils.calculateContrast(backgroundColor, 0xFF000000);
            if (!(whiteContrast >= blackContrast)) {
                fallbackColor = 0xFF000000;
            }
            if (secondaryFailed) {
                secondaryColor = fallbackColor;
            }
            if (primaryFailed) {
                primaryColor = fallbackColor;
            }
            colorsComputed = true;
            light = whiteContrast >= blackContrast;
        }
    }

    public int getPrimaryColor() {
        computeColors();
        return primaryColor;
    }

    public boolean isLight() {
        computeColors();
        return light;
    }

    public int getSecondaryColor() {
        computeColors();
        return secondaryColor;
    }

    /** The colour for titles, which need less contrast than body text: {@link #getSecondaryColor()}. */
    public int getTitleTextColor() {
        return getSecondaryColor();
    }
}
