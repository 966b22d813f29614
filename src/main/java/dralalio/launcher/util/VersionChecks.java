package dralalio.launcher.util;

import android.os.Build;

/** A static class that holds what android API version is currently installed. */
public class VersionChecks {
    /** if current runtime is at least api v22. */
    public static final boolean sdkAtLeast22 = Build.VERSION.SDK_INT >= 22;
    /** if current runtime is at least api v23. */
    public static final boolean sdkAtLeast23 = Build.VERSION.SDK_INT >= 23;
    /** if current runtime is at least api v24. */
    public static final boolean sdkAtLeast24 = Build.VERSION.SDK_INT >= 24;
    /** if current runtime is at least api v25. */
    public static final boolean sdkAtLeast25 = Build.VERSION.SDK_INT >= 25;
    /** if current runtime is at least api v26. */
    public static final boolean sdkAtLeast26 = Build.VERSION.SDK_INT >= 26;
    /** if current runtime is at least api v27. */
    public static final boolean sdkAtLeast27 = Build.VERSION.SDK_INT >= 27;
    /** if current runtime is at least api v28. */
    public static final boolean sdkAtLeast28 = Build.VERSION.SDK_INT >= 28;
    /** if current runtime is at least api v29. */
    public static final boolean sdkAtLeast29 = Build.VERSION.SDK_INT >= 29;

    /* The same levels under the names other files use. */
    /** api v23: light status bar, notification reminder category. */
    public static final boolean sdkAtLeastMarshmallow = sdkAtLeast23;
    public static final boolean isAtLeastM = sdkAtLeast23;
    public static final boolean isLightStatusBarSupported = sdkAtLeast23;
    public static final boolean isReminderSupported = sdkAtLeast23;
    /** api v26. */
    public static final boolean isAtLeastOreo = sdkAtLeast26;
    public static final boolean isOreoSupported = sdkAtLeast26;
    /** api v28. */
    public static final boolean ATLEAST_P = sdkAtLeast28;
    public static final boolean isAtLeastP = sdkAtLeast28;
    public static final boolean isPSupported = sdkAtLeast28;
    /** api v29: window insets carry gesture insets, and are compared as a whole. */
    public static final boolean isAtLeastQ = sdkAtLeast29;
    public static final boolean hasGestureInsets = sdkAtLeast29;
    public static final boolean comparesFullInsets = sdkAtLeast29;
    /** api v24: notifications carry their reply actions and messaging groups, so these are compared. */
    public static final boolean isNewApi = sdkAtLeast24;
}
