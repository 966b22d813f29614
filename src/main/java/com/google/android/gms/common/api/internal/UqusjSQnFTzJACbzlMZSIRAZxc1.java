package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.internal.TIntLUyKKm;
import com.google.android.gms.common.xjLokGA3pyRN8;

final class UqusjSQnFTzJACbzlMZSIRAZxc1 {

    private final xjLokGA3pyRN8 LlJiODZO5UsuilPKJX6sz6rT;
    private final int CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;

    UqusjSQnFTzJACbzlMZSIRAZxc1(final xjLokGA3pyRN8 apiSettings, final int index) {
        TIntLUyKKm.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(apiSettings);
        this.LlJiODZO5UsuilPKJX6sz6rT = apiSettings;
        this.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul = index;
    }

    final xjLokGA3pyRN8 CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
        return LlJiODZO5UsuilPKJX6sz6rT;
    }

    final int LlJiODZO5UsuilPKJX6sz6rT() {
        return CgmUTnvoZcduHbZhJ7LHRScKDG5Ul;
    }
}
