/*
 * Builds a rectangular scrim that fades one color from fully transparent up to its own alpha,
 * along the direction chosen by the gravity bits. Up to ten results are kept in a shared LRU
 * cache, so a repeated request returns the same instance.
 */
package dralalio.launcher.imported;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

import dralalio.launcher.util.InterpolationUtils;

public class GradientDrawables {
    /**
     * Entries are handed out as is, so every caller with the same key shares one drawable and its
     * state.
     */
    private static final LruCache<Integer, Drawable> drawableCache = new LruCache<>(10);

    public static Drawable createScrimDrawable(int color, int steps, int gravity) {
        final int key = (color * 31 + steps) * 31 + gravity;
        Drawable ret = drawableCache.get(key);
        if (ret != null) return ret;

        // At least two stops are needed, because steps - 1 is the divisor below and a gradient
        // needs two colors; the cache key above still uses the raw value.
        steps = Math.max(steps, 2);
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());

        float startX = 0f;
        float startY = 0f;
        float endX = 0f;
        float endY = 0f;
        int[] colors = new int[steps];
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int base = Color.alpha(color);
        for (int i = 0; i < steps; i++) {
            // Alpha grows with the cube of the position: for steps 4 and alpha 255, the stops get
            // 0, 9, 75 and 255.
            colors[i] = Color.argb((int) (base * InterpolationUtils.instance.clamp(0f, 1f, (float) Math.pow(1f * i / (steps - 1), 3))), r, g, b);
        }

        // The start point sits on the edge opposite the gravity, so the opaque end lands on the
        // named edge; for LEFT the gradient starts at x = width and ends at x = 0.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                startX = 1f;
                break;
            case Gravity.RIGHT:
                endX = 1f;
                break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                startY = 1f;
                break;
            case Gravity.BOTTOM:
                endY = 1f;
                break;
        }


        final float finalStartX = startX;
        final float finalStartY = startY;
        final float finalEndX = endX;
        final float finalEndY = endY;
        final int[] gradientColors = colors;

        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(
                        finalStartX * width, finalStartY * height,
                        finalEndX * width, finalEndY * height,
                        gradientColors, null, Shader.TileMode.CLAMP
                );
            }
        });
        drawableCache.put(key, drawable);
        return drawable;
    }
}
