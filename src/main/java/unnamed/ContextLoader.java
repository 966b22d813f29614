package unnamed;

import android.content.Context;

/**
 * Loads a value for a context.
 */
public interface ContextLoader<T> {
    T load(Context context);
}
