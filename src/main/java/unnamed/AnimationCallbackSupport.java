/*
 * Extends Animatable with a nested holder that adapts the platform's Animatable2 callback to
 * overridable start and end hooks, creating that callback lazily and reusing it afterwards.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public interface AnimationCallbackSupport extends Animatable {

    /**
     * Subclasses override onAnimationStart and onAnimationEnd; both do nothing by default.
     */
    abstract class AnimationCallbackHolder {

        /**
         * Null until getCallback first runs; later calls return this same instance.
         */
        Animatable2.AnimationCallback callback;

        Animatable2.AnimationCallback getCallback() {
            if (callback == null) {
                callback = new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        // The qualified this calls the holder's own method, so a subclass override
                        // receives each event.
                        AnimationCallbackHolder.this.onAnimationEnd(drawable);
                    }

                    @Override
                    public void onAnimationStart(Drawable drawable) {
                        AnimationCallbackHolder.this.onAnimationStart(drawable);
                    }
                };
            }
            return callback;
        }

        public void onAnimationStart(Drawable drawable) {

        }

        public void onAnimationEnd(Drawable drawable) {
        }
    }
}
