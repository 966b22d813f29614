package com.google.android.gms.common.internal;

import android.app.Activity;
import android.content.Intent;

final class B4r9yj67QVNpZBTsIBSP2ase extends DialogRedirect {
    private final Intent kdTXtlkTTtqMu0oKfrUXEuH71YP;
    private final Activity Kr6t8KQIcsGJ8ABtIBQnmXGY;
    private final int NOmZ42kjj4Nf56e7Tdr3jOoiX;

    B4r9yj67QVNpZBTsIBSP2ase(final Intent intent, final Activity activity, final int requestCode) {
        this.kdTXtlkTTtqMu0oKfrUXEuH71YP = intent;
        this.Kr6t8KQIcsGJ8ABtIBQnmXGY = activity;
        this.NOmZ42kjj4Nf56e7Tdr3jOoiX = requestCode;
    }

    @Override
    public final void redirect() {
        if (kdTXtlkTTtqMu0oKfrUXEuH71YP != null) {
            Kr6t8KQIcsGJ8ABtIBQnmXGY.startActivityForResult(kdTXtlkTTtqMu0oKfrUXEuH71YP, NOmZ42kjj4Nf56e7Tdr3jOoiX);
        }
    }
}
