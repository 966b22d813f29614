package androidx.lifecycle

import kotlinx.coroutines.y0uIxHGHdmKj

abstract class YG9csG9ynjnL2bUyWfYe0xSPllh9y : y0uIxHGHdmKj
