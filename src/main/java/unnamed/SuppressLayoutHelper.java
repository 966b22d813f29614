/*
 * Suppresses or resumes layout on a ViewGroup by the method that fits the SDK level. It uses the
 * public suppressLayout on 29 and up, a direct call on 18 to 28 that is switched off after its
 * first NoSuchMethodError, and a legacy helper below 18. createImpl chooses between two
 * implementation classes at the same level-18 boundary.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;

class SuppressLayoutHelper {

    private static boolean supportsSuppressLayout = true;

    static SuppressLayoutImpl createImpl(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 18) {
            return new SuppressLayoutApi18Impl(viewGroup);
        } else {
            return SuppressLayoutBaseImpl.createImpl(viewGroup);
        }
    }

    static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else {
            if (Build.VERSION.SDK_INT >= 18) {
                suppressLayoutCompat(viewGroup, suppress);
            } else {
                SuppressLayoutLegacyImpl.suppressLayout(viewGroup, suppress);
            }
        }
    }

    @SuppressLint({"NewApi"})
    private static void suppressLayoutCompat(ViewGroup viewGroup, boolean suppress) {
        if (supportsSuppressLayout) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                // The flag is static, so one failure stops the attempt for every later call on any
                // view group, making suppression a silent no-op there.
                supportsSuppressLayout = false;
            }
        }
    }
}
