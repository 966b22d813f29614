/*
 * Read-through cache: get first asks the subclass's load, and only on a null result fetches from
 * the delegate provider, or from the given loader when there is none, then stores the result with
 * save.
 */
package unnamed;

import android.content.Context;

public abstract class CachingLoader<T> implements ValueProvider<T> {
  private final ValueProvider<T> delegate;

  public CachingLoader(ValueProvider<T> fromCache) {
    this.delegate = fromCache;
  }

  private void saveNonNull(Context context, T data) {
    if (data == null) {
      throw new NullPointerException();
    }
    save(context, data);
  }

  @Override
  public final synchronized T get(Context context, ContextLoader<T> loader) {
    T data = load(context);
    if (data == null) {
      data =
          delegate != null
              ? delegate.get(context, loader)
              : loader.load(context);
      // A null fetch result throws NullPointerException, so save never receives null.
      saveNonNull(context, data);
    }
    return data;
  }

  protected abstract T load(Context context);

  protected abstract void save(Context context, T t);
}
