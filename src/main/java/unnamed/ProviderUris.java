package unnamed;

import android.net.Uri;

/**
 * The tables of a launcher's favourites provider that {@link RecentItemsLoader} reads, and the
 * permissions such a provider is read with.
 */
final class ProviderUris {
    /** The read permissions of the launchers' favourites providers. */
    static final String[] PERMISSION = new String[]{
            "com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher2.permission.READ_SETTINGS",
            "com.android.launcher3.permission.READ_SETTINGS",
            "com.google.android.launcher.permission.READ_SETTINGS",
    };

    private ProviderUris() {
    }

    private static Uri contentUri(String authority, String table) {
        return Uri.parse("content://" + authority + "/" + table);
    }

    /** The items of the home screens and the dock. */
    static final class Favorites {
        private Favorites() {
        }

        static Uri getContentUri(String authority) {
            return contentUri(authority, "favorites");
        }
    }

    /** The home screens, in their order. */
    static final class Screens {
        private Screens() {
        }

        static Uri getContentUri(String authority) {
            return contentUri(authority, "workspaceScreens");
        }
    }
}
