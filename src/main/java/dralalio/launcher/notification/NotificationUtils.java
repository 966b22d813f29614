/*
 * Groups notification categories and style class names into sets, orders NotificationEntry objects
 * with boolean "a comes before b" predicates, and writes a readable dump of one status-bar
 * notification. isSortedBefore and isSortedBeforeByKey each fall back to compareByRanking when
 * their own keys tie, so ranking is the last tiebreak for both. dumpNotification reads the
 * notification, its extras and its flags, and on newer platform levels also the ranking that the
 * controller returns for the listener service.
 */
package dralalio.launcher.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import dralalio.launcher.util.VersionChecks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class NotificationUtils {
    public static final Set<String> promoCategories = new HashSet<>(
            Arrays.asList(Notification.CATEGORY_PROMO,
                    Notification.CATEGORY_SYSTEM,
                    Notification.CATEGORY_PROGRESS,
                    Notification.CATEGORY_ERROR,
                    Notification.CATEGORY_SERVICE));

    /**
     * Stays mutable because the static block below adds to it; fields and static blocks initialize
     * in source order, so that block must stay after this declaration.
     */
    public static final Set<String> messagingCategories = new HashSet<>(
            Arrays.asList(Notification.CATEGORY_EMAIL,
                    Notification.CATEGORY_CALL,
                    Notification.CATEGORY_SOCIAL,
                    Notification.CATEGORY_EVENT));

    static {
        // The reminder category is added only when this check passes; otherwise reminders are not
        // in the messaging set.
        if (VersionChecks.isReminderSupported)
            messagingCategories.add(Notification.CATEGORY_REMINDER);
    }

    /**
     * Binary names with $ for nested classes, the form that Class.getName returns.
     */
    public static final Set<String> styleClassNames = new HashSet<>(
            Arrays.asList(
                    "android.app.Notification$Style",
                    "android.app.Notification$MessagingStyle",
                    "android.app.Notification$BigTextStyle",
                    "android.app.Notification$InboxStyle",
                    "android.app.Notification$BigPictureStyle"
            )
    );

    /**
     * Returns true when a should come before b: entries without collapsed initialization come
     * first, then groups, then the ranking order.
     */
    public static boolean isSortedBefore(NotificationEntry a, NotificationEntry b) {
        if (a.isCollapsedInitialized() != b.isCollapsedInitialized()) {
            // Only one side is initialized here, so a goes first exactly when b is the initialized
            // one.
            return b.isCollapsedInitialized();
        }
        if (a.isGroup() != b.isGroup()) {
            return a.isGroup();
        }
        return compareByRanking(a, b);
    }

    /**
     * Returns true when rva should come before rvb. A missing group key sorts after a present one,
     * and when both keys are missing the result is false with no further tiebreak.
     */
    public static boolean isSortedBeforeByKey(NotificationEntry rva, NotificationEntry rvb) {
        String aGroup = rva.getGroupKey();
        String bGroup = rvb.getGroupKey();

        boolean a;
        int compare;

        if (aGroup == null || bGroup == null) {
            a = aGroup != null;
        } else {
            compare = aGroup.compareTo(bGroup);

            if (compare != 0) {
                // Group keys sort in descending order: "b" comes before "a", since
                // "b".compareTo("a") is positive.
                a = compare > 0;
            } else {
                boolean aSummaryApplicable = rva.isGroup();
                boolean bSummaryApplicable = rvb.isGroup();

                // Within one group, the group entry comes first.
                if (aSummaryApplicable && !bSummaryApplicable) {
                    a = true;
                } else if (!aSummaryApplicable && bSummaryApplicable) {
                    a = false;
                } else {
                    String aOverrideSortKey = rva.getSortKey();
                    String bOverrideSortKey = rvb.getSortKey();
                    if (aOverrideSortKey == null || bOverrideSortKey == null) {
                        // As with group keys, a present sort key wins over a missing one, but
                        // present sort keys are compared in ascending order.
                        a = aOverrideSortKey != null;
                    } else {
                        compare = aOverrideSortKey.compareTo(bOverrideSortKey);
                        if (compare != 0) {
                            a = compare < 0;
                        } else {
                            a = compareByRanking(rva, rvb);
                        }
                    }
                }
            }
        }
        return a;
    }

    /**
     * Higher priority goes first, then higher importance, then the larger when value; a full tie
     * returns false, so neither entry is placed before the other.
     */
    public static boolean compareByRanking(NotificationEntry rva, NotificationEntry rvb) {
        boolean a;

        if (rva.getPriority() != rvb.getPriority()) {
            a = rva.getPriority() > rvb.getPriority();
        } else if (rva.getImportance() != rvb.getImportance()) {
            a = rva.getImportance() > rvb.getImportance();
        } else {
            a = rva.getWhen() > rvb.getWhen();
        }
        return a;
    }

    public static boolean isEquivalent(NotificationEntry a, NotificationEntry b) {
        // True for the same reference, or when both are non-null and bindTitles agrees; exactly
        // one null gives false.
        return a == b || (a != null && b != null && a.bindTitles(b));
    }

    /**
     * Appends a block of lines for one notification and ends it with a blank line that separates
     * it from the next; nothing is appended when the wrapper or its notification is null.
     */
    public static void dumpNotification(NotificationDotsController controller, StatusBarNotification sbn, StringBuilder sb,
                                        NotificationListener service) {
        if (sbn == null) return;
        Notification n = sbn.getNotification();
        if (n == null) return;
        Bundle b = n.extras;
        if (b == null) {
            sb.append("extras are null").append('\n');
            return;
        }
        sb.append(sbn.getPackageName());
        String s = b.getString(Notification.EXTRA_TITLE);
        // Title and text join the package name on the first line only when they are non-empty.
        if (!TextUtils.isEmpty(s)) {
            sb.append(" - ").append(s);
        }
        CharSequence t = b.getCharSequence(Notification.EXTRA_TEXT);
        if (!TextUtils.isEmpty(t)) {
            sb.append(" - ").append(t);
        }
        sb.append('\n');
        sb.append("prio: ").append(n.priority).append("\n");
        sb.append("has low priority: ").append(n.priority == Notification.PRIORITY_LOW || n.priority == Notification.PRIORITY_MIN).append('\n');
        sb.append("cat: ").append(n.category).append('\n');
        // This checks only for null, so empty text still gets its own line.
        if (t != null) {
            sb.append("text: ").append(t).append('\n');
        }
        for (String key : b.keySet()) {
            // Objects.toString prints null values as "null" instead of throwing.
            sb.append(key).append(": ").append(Objects.toString(b.get(key))).append('\n');
        }
        // One line is written for each set flag, in a fixed order.
        int flags = n.flags;
        if ((flags & Notification.FLAG_SHOW_LIGHTS) != 0) {
            sb.append("show_lights").append('\n');
        }
        if ((flags & Notification.FLAG_ONGOING_EVENT) != 0) {
            sb.append("ongoing_event").append('\n');
        }
        if ((flags & Notification.FLAG_INSISTENT) != 0) {
            sb.append("insistent").append('\n');
        }
        if ((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
            sb.append("only_alert_once").append('\n');
        }
        if ((flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            sb.append("auto_cancel").append('\n');
        }
        if ((flags & Notification.FLAG_NO_CLEAR) != 0) {
            sb.append("no_clear").append('\n');
        }
        if ((flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
            sb.append("foreground_service").append('\n');
        }
        if ((flags & Notification.FLAG_HIGH_PRIORITY) != 0) {
            sb.append("high_priority").append('\n');
        }
        if ((flags & Notification.FLAG_LOCAL_ONLY) != 0) {
            sb.append("local_only").append('\n');
        }
        if ((flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            sb.append("group_summary").append('\n');
        }
        if (VersionChecks.isOreoSupported) {
            NotificationListenerService.Ranking r =
                    controller.getRankingFor(service, sbn);
            // A null ranking from the controller skips the whole ranking section.
            if (r != null) {
                sb.append("show: ").append(r.canShowBadge()).append('\n');
                sb.append("filter: ").append(r.matchesInterruptionFilter()).append('\n');
                sb.append("imp. expl.: ").append(r.getImportanceExplanation()).append('\n');
                int importance = r.getImportance();
                sb.append("importance: ").append(importance).append('\n');
                // True only for IMPORTANCE_MIN or below, so IMPORTANCE_LOW counts as false.
                sb.append("low importance: ").append(importance <= NotificationManager.IMPORTANCE_MIN).append('\n');
                if (VersionChecks.isPSupported) {
                    int sentiment = r.getUserSentiment();
                    sb.append("sentiment: ");
                    switch (sentiment) {
                        case NotificationListenerService.Ranking.USER_SENTIMENT_NEGATIVE:
                            sb.append("negative");
                            break;
                        case NotificationListenerService.Ranking.USER_SENTIMENT_NEUTRAL:
                            sb.append("neutral");
                            break;
                        case NotificationListenerService.Ranking.USER_SENTIMENT_POSITIVE:
                            sb.append("positive");
                            break;
                        default:
                            // Unknown sentiment values are written as the raw number.
                            sb.append(sentiment);
                            break;
                    }
                    sb.append('\n');
                }
            }
        }
        sb.append('\n');
    }
}
