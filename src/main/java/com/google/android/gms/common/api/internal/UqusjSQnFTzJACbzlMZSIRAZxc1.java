/*
 * Holds a ConnectionResult, checked for null when built, paired with an integer index; both are
 * fixed at construction and read back through the two getters.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

final class UqusjSQnFTzJACbzlMZSIRAZxc1 {

    private final ConnectionResult connectionResult;
    private final int index;

    UqusjSQnFTzJACbzlMZSIRAZxc1(final ConnectionResult connectionResult, final int index) {
        // Rejecting null here means the first getter never returns null.
        Preconditions.checkNotNull(connectionResult);
        this.connectionResult = connectionResult;
        this.index = index;
    }

    final ConnectionResult CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
        return connectionResult;
    }

    final int LlJiODZO5UsuilPKJX6sz6rT() {
        return index;
    }
}
