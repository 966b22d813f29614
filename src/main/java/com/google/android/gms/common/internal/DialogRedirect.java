package com.google.android.gms.common.internal;

import android.content.DialogInterface;

/**
 * Dialog button listener that performs a redirect, such as starting an activity, then dismisses
 * the dialog.
 */
abstract class DialogRedirect implements DialogInterface.OnClickListener {

    protected abstract void redirect();

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        redirect();
        dialog.dismiss();
    }
}
