package unnamed;

import android.content.Context;

/**
 * Gives a value for a context, loading it with the given loader when it has none yet.
 */
public interface ValueProvider<T> {
    T get(Context context, ContextLoader<T> loader);
}
