/*
 * Redirect that starts the stored Intent from the stored Activity with startActivityForResult
 * under the stored request code. A null Intent makes the redirect do nothing.
 */
package com.google.android.gms.common.internal;

import android.app.Activity;
import android.content.Intent;

final class B4r9yj67QVNpZBTsIBSP2ase extends DialogRedirect {
    private final Intent intent;
    private final Activity activity;
    private final int requestCode;

    B4r9yj67QVNpZBTsIBSP2ase(final Intent intent, final Activity activity, final int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void redirect() {
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
