package unnamed;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * TypefaceCallback that can be frozen, after which retrieved typefaces are no longer
 * passed on to the applier.
 */
public final class FreezableTypefaceCallback extends TextAppearanceFontCallback {

    private final Typeface typeface;
    private final TypefaceApplier applier;
    private boolean frozen;

    public FreezableTypefaceCallback(TypefaceApplier applier, Typeface defaultTypeface) {
        this.typeface = defaultTypeface;
        this.applier = applier;
    }

    // ---------------------------------------------------------------------------------------//
    // TypefaceCallback implementation
    // ---------------------------------------------------------------------------------------//

    /**
     * Apply the retrieved typeface.
     */
    @Override
    public void onFontRetrieved(Typeface loadedTypeface, boolean fromCache) {
        applyTypeface(loadedTypeface);
    }

    /**
     * Fall back to the default typeface given at construction.
     */
    @Override
    public void onFontRetrievalFailed(int reason) {
        applyTypeface(typeface);
    }

    /**
     * Freeze the callback, ignoring any later invocations of
     * onFontRetrieved and onFontRetrievalFailed.
     */
    public void cancel() {
        this.frozen = true;
    }

    private void applyTypeface(Typeface typeface) {
        if (!frozen) {
            applier.apply(typeface);
        }
    }

    /**
     * Callback that can be passed to the FreezableTypefaceCallback to apply the typeface once
     * retrieved and ready.
     */
    public interface TypefaceApplier {

        /**
         * Apply Typeface.
         */
        void apply(Typeface typeface);
    }
}
