/*
 * Gathers app shortcuts from each installed content provider whose read permission is listed in
 * ProviderUris.PERMISSION and that also declares a write permission. Each provider's hotseat and
 * home-screen items go into a SortGroup stamped with the provider's latest modification time.
 * Groups are sorted oldest first and merged into an insertion-ordered set, with all hotseat items
 * before all home-screen items, so a duplicate keeps its earliest place; the result is then
 * reversed. A provider whose timestamp query throws is skipped, while other query failures only
 * leave that part empty.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import dralalio.launcher.core.CoreScope;
import dralalio.launcher.util.AppComponentKey;

public class RecentItemsLoader {
    /**
     * Example with provider A modified at 1 and B at 2: the set is filled as A hotseat, B hotseat,
     * A home, B home. After reversing, the list starts with B's home-screen items, each group in
     * reverse order, and ends with A's hotseat items.
     */
    public static List<AppComponentKey> getRecentItems(CoreScope scope) {
        final List<SortGroup> sortGroups = new ArrayList<>();
        final UserHandleCache userManager = scope.getUserManager();
        final List<String> authorities = getProviderAuthorities(scope.getContext());

        for (final String authority : authorities) {
            final ContentResolver contentResolver = scope.getContext().getContentResolver();
            // Stays 0 when the cursor is null or empty.
            long timestamp = 0L;

            Queue<AppComponentKey> hotseatItems = new LinkedList<>();
            Queue<AppComponentKey> belowDockItems = new LinkedList<>();

            final Uri favoritesUri = ProviderUris.Favorites.getContentUri(authority);
            final String favoritesColumns[] = new String[]{
                    "intent",
                    "profileId",
            };

            // A provider that cannot be queried is skipped entirely
            try (final Cursor cursor = contentResolver.query(
                    favoritesUri, new String[]{"modified"}, "", null,
                    "modified DESC")) {
                if (cursor != null && cursor.moveToNext()) {
                    timestamp = cursor.getLong(0);
                }
            } catch (Exception err) {
                continue;
            }

            // Rows matching itemType 0 and container -101 fill hotseatItems, capped at 10 entries
            // that carry a component.
            try (final Cursor cursor = contentResolver.query(
                    favoritesUri,
                    favoritesColumns,
                    "itemType = 0 AND container = -101",
                    null,
                    null)) {
                hotseatItems = readItems(
                        userManager,
                        cursor,
                        10
                );
            } catch (Exception err) {
                err.printStackTrace();
            }

            // Stays null when the screens query throws or yields a null cursor, which switches to
            // the single query over all screens below.
            Integer screenIds[] = null;

            final Uri screensUri = ProviderUris.Screens.getContentUri(authority);
            try (final Cursor cursor = contentResolver.query(screensUri, new String[]{"_id"}, null, null, "screenRank")) {
                if (cursor != null) {
                    // The array is sized from the row count and filled by cursor position, so the
                    // ids follow screenRank order. An empty result gives an empty array and then
                    // no per-screen items at all.
                    screenIds = new Integer[cursor.getCount()];
                    while (cursor.moveToNext()) {
                        screenIds[cursor.getPosition()] = cursor.getInt(0);
                    }
                }
            } catch (Exception err) {
            }

            if (screenIds != null) {
                // Each screen contributes up to 20 items, so the total grows with the number of
                // screens.
                for (final int screenId : screenIds) {
                    try (final Cursor cursor = contentResolver.query(
                            favoritesUri,
                            favoritesColumns,
                            "itemType = ?" +
                                    " AND container = ?" +
                                    " AND screen = ?",
                            new String[]{
                                    String.valueOf(0),
                                    String.valueOf(-100),
                                    String.valueOf(screenId)
                            },
                            "screen, cellY DESC, cellX")) {
                        belowDockItems.addAll(readItems(
                                userManager,
                                cursor,
                                20
                        ));
                    } catch (Exception err) {
                    }
                }
            } else {
                // Without screen ids, the 20-item cap applies to all container -100 rows together.
                try (final Cursor cursor = contentResolver.query(
                        favoritesUri,
                        favoritesColumns,
                        "itemType = ?" +
                                " AND container = ?",
                        new String[]{
                                String.valueOf(0),
                                String.valueOf(-100)
                        },
                        "screen, cellY DESC, cellX")) {
                    belowDockItems.addAll(readItems(
                            userManager,
                            cursor,
                            20
                    ));
                } catch (Exception err) {
                }
            }

            // A provider with no items in either queue adds no group, whatever its timestamp.
            if (hotseatItems.size() == 0 && belowDockItems.size() == 0) {
                continue;
            }

            sortGroups.add(new SortGroup(timestamp, hotseatItems, belowDockItems));
        }

        // Sorts ascending by timestamp, comparing the sign of the difference.
        Collections.sort(sortGroups, (object1, object2) -> {
            final long diff = object1.timestamp - object2.timestamp;
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        });

        // LinkedHashSet keeps the first insertion of each key and drops later duplicates, so the
        // older group's position wins before the reversal.
        final LinkedHashSet<AppComponentKey> orderedItems = new LinkedHashSet<>();
        for (final SortGroup sortGroup : sortGroups) {
            orderedItems.addAll(sortGroup.hotseatItems);
        }
        for (final SortGroup sortGroup : sortGroups) {
            orderedItems.addAll(sortGroup.belowDockItems);
        }

        final List<AppComponentKey> items = new ArrayList<>(orderedItems);
        Collections.reverse(items);

        return items;
    }

    /**
     * Reads rows until `rows` items with a non-null component are collected or the cursor runs
     * out. Rows whose parsing throws are logged and rows without a component are skipped, and
     * neither counts toward the limit. The do-while reads at least one row even if rows starts at
     * 0 or below.
     */
    private static Queue<AppComponentKey> readItems(UserHandleCache userHandleCache, Cursor cursor, int rows) {
        final Queue<AppComponentKey> items = new LinkedList<>();

        if (cursor != null) {
            do {
                if (!cursor.moveToNext()) {
                    return items;
                }

                try {
                    // Column 0 holds the intent URI and column 1 the profile id, matching
                    // favoritesColumns.
                    final Intent intent = Intent.parseUri(cursor.getString(0), 0);
                    final ComponentName cn = intent.getComponent();
                    if (cn != null) {
                        items.add(new AppComponentKey(cn, userHandleCache.getUserHandle(cursor.getLong(1))));
                        --rows;
                    }
                } catch (Exception requiresNotification) {
                    ErrorReporter.logException(requiresNotification);
                }
            } while (rows > 0);
        }

        return items;
    }

    /**
     * A null package list yields an immutable empty list, and packages with no providers are
     * skipped.
     */
    private static List<String> getProviderAuthorities(Context context) {
        List<PackageInfo> packages = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS);
        List<String> authorities = new ArrayList<>();

        if (packages == null) {
            return Collections.emptyList();
        }

        for (PackageInfo packageInfo : packages) {
            ProviderInfo providers[] = packageInfo.providers;
            if (providers == null) {
                continue;
            }

            for (ProviderInfo provideInfo : providers) {
                String permission = provideInfo.readPermission;
                String writePermision = provideInfo.writePermission;

                if (permission != null && writePermision != null &&
                        com.google.android.gms.common.util.ArrayUtils.contains(ProviderUris.PERMISSION,
                                permission)) {
                    authorities.add(provideInfo.authority);
                }
            }
        }

        return authorities;
    }

    /**
     * One provider's snapshot: its latest modification time and the two item queues, kept only for
     * sorting and merging.
     */
    private static class SortGroup {
        private long timestamp;
        private Queue<AppComponentKey> hotseatItems;
        private Queue<AppComponentKey> belowDockItems;

        public SortGroup(long timestamp, Queue<AppComponentKey> hotseatItems, Queue<AppComponentKey> belowDockItems) {
            this.timestamp = timestamp;
            this.hotseatItems = hotseatItems;
            this.belowDockItems = belowDockItems;
        }
    }
}
