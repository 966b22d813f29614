/*
 * Fades an image view in while raising the contrast and saturation of its drawable. prepare builds
 * three animators from the stored duration, and start, reverse and setStartDelay then act on all
 * three together. The saturation animator only stores its value in a field, which the color-filter
 * animator reads on each frame and combines with a contrast matrix. prepare must run before start,
 * reverse, setStartDelay or addListener, since those use the animators it creates.
 */
package dralalio.launcher.imported;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ViewAnimator {

    int duration = 3000;
    final ImageView imageView;
    final Drawable drawable;
    ValueAnimator saturationAnimator;
    ValueAnimator colorFilterAnimator;
    ObjectAnimator alphaAnimator;
    float saturation;

    private ViewAnimator(ImageView imageView) {
        this.imageView = imageView;
        final Drawable source = imageView.getDrawable();
        // mutate keeps the color filter set later away from other users of the same drawable
        // state; the field is null when the view has no drawable.
        this.drawable = source != null ? source.mutate() : null;
    }

    public static ViewAnimator forImageView(ImageView imageView) {
        return new ViewAnimator(imageView);
    }

    /** Same as {@link #forImageView}. */
    public static ViewAnimator animate(ImageView imageView) {
        return forImageView(imageView);
    }

    public void start() {
        saturationAnimator.start();
        colorFilterAnimator.start();
        alphaAnimator.start();
    }

    public void prepare() {
        // Uses the stored duration, so setDuration takes effect only when it is called before
        // this.
        prepare(this.duration);
    }

    /** Builds the fade-in animators, like {@link #prepare()}. */
    public void fade() {
        prepare();
    }

    /** Plays the prepared animation backwards, fading the view out. */
    public void play() {
        reverse();
    }

    private void prepare(final int duration) {

        this.saturationAnimator = ValueAnimator.ofFloat(0.2f, 1.0f);
        saturationAnimator.setDuration(duration);
        saturationAnimator.addUpdateListener(v -> {
            ViewAnimator.this.saturation = (float) v.getAnimatedValue();
        });

        this.colorFilterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // For a duration of 3000, the color filter runs 2250 ms and alpha runs 1500 ms, while
        // saturation runs the full 3000 ms.
        colorFilterAnimator.setDuration((long) (3f * duration / 4f));
        colorFilterAnimator.addUpdateListener(v -> {
            final float value = v.getAnimatedFraction();
            ColorMatrix colorMatrix = createColorMatrix(value);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(saturation);
            // Contrast is applied first and the current saturation after it.
            colorMatrix.postConcat(saturationMatrix);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            drawable.setColorFilter(filter);
        });
        this.alphaAnimator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.f, 1.f);
        alphaAnimator.setDuration((long) (duration / 2f));


    }

    public ViewAnimator setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void reverse() {
        saturationAnimator.reverse();
        colorFilterAnimator.reverse();
        alphaAnimator.reverse();
    }

    public ViewAnimator setStartDelay(final long delay) {
        saturationAnimator.setStartDelay(delay);
        colorFilterAnimator.setStartDelay(delay);
        alphaAnimator.setStartDelay(delay);

        return this;
    }

    public void addListener(Animator.AnimatorListener listener) {
        // Only the saturation animator gets the listener; it has the longest duration, so with a
        // shared start delay it ends after the other two.
        saturationAnimator.addListener(listener);
    }


    // Contrast matrix: scales RGB by (value + 1) around the channel midpoint.
    private ColorMatrix createColorMatrix(float value) {
        // Fraction 0 gives scale 1 and offset 0, which is the identity; fraction 1 gives scale 2
        // and offset -127.5, so a channel of 200 becomes 272.5 and is clamped to 255.
        float scale = value + 1f;

        float m = (-0.5f * scale + 0.5f) * 255f;

        float[] matrix = new float[]{
                scale, 0, 0, 0, m,
                0, scale, 0, 0, m,
                0, 0, scale, 0, m,
                0, 0, 0, 1, 0
        };

        return new ColorMatrix(matrix);
    }

}
