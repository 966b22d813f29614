/*
 * Reads the start and end margins of MarginLayoutParams, using the relative-margin getters on API
 * 17 and above and falling back to the left and right margins on older platforms.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

public final class MarginLayoutParamsCompat {

  public static int getMarginStart(ViewGroup.MarginLayoutParams mlp) {
    if (Build.VERSION.SDK_INT >= 17) {
      return mlp.getMarginStart();
    } else {
      return mlp.leftMargin;
    }
  }

  public static int getMarginEnd(ViewGroup.MarginLayoutParams mlp) {
    if (Build.VERSION.SDK_INT >= 17) {
      return mlp.getMarginEnd();
    } else {
      return mlp.rightMargin;
    }
  }
}
