package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

final class UqusjSQnFTzJACbzlMZSIRAZxc1 {

    private final ConnectionResult LlJiODZO5UsuilPKJX6sz6rT;
    private final int CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;

    UqusjSQnFTzJACbzlMZSIRAZxc1(final ConnectionResult apiSettings, final int index) {
        Preconditions.checkNotNull(apiSettings);
        this.LlJiODZO5UsuilPKJX6sz6rT = apiSettings;
        this.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul = index;
    }

    final ConnectionResult CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
        return LlJiODZO5UsuilPKJX6sz6rT;
    }

    final int LlJiODZO5UsuilPKJX6sz6rT() {
        return CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;
    }
}
