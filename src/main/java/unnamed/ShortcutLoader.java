/*
 * Collects app shortcuts that activities declare in their "android.app.shortcuts" XML meta-data.
 * loadAllShortcuts queries every launcher activity and threads one accumulating list through
 * loadShortcutsFor, while loadShortcuts does the same for a single component. parseShortcuts walks
 * the XML, creating a ShortcutInfoImpl through createShortcut at each shortcut start tag,
 * gathering its intent and category children, and checking and appending it at the matching end
 * tag. The list is created lazily, so null means nothing was found, and both public methods turn
 * that into an empty list.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dralalio.launcher.core.CoreScope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShortcutLoader {


    /**
     * Because the same list is passed through every activity, the duplicate check in
     * parseShortcuts also compares against shortcuts found for earlier activities.
     */
    public static List<AppEntry> loadAllShortcuts(CoreScope scope) {
        List<AppEntry> childs = null;
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = scope.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
        // No launcher activities means no meta-data to read, so an empty list is returned without
        // touching any parser.
        if (apps == null || apps.size() == 0) {
            return Collections.emptyList();
        }

        for (ResolveInfo resolveInfo : apps) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Each call returns the list it was given, possibly grown, or a new list if it was
            // given null and found something.
            childs = loadShortcutsFor(scope, new ComponentName(activityInfo.packageName, activityInfo.name), childs);
        }

        if (childs == null) {
            return Collections.emptyList();
        }
        return childs;
    }

    /**
     * Reads a resource reference of the form "@123" from the given android attribute.
     *
     * @return 0 if the attribute is missing, -1 if it is not a resource reference,
     * otherwise the referenced resource id
     */
    private static int getIconResource(XmlPullParser parser, String method) {
        // For "@123" this returns 123; a value of just "@" makes parseInt throw
        // NumberFormatException, which createShortcut catches, leaving the icon null.
        String iconResource = getAttributeValue(parser, method);
        if (iconResource == null) {
            return 0;
        } else if (!iconResource.startsWith("@")) {
            return -1;
        }

        return Integer.parseInt(iconResource.substring(1));
    }

    public static List<AppEntry> loadShortcuts(CoreScope scope, ComponentName component) {
        final List<AppEntry> childs = loadShortcutsFor(scope, component, null);
        if (childs == null) {
            return Collections.emptyList();
        }

        return childs;
    }

    /**
     * On any failure this returns the list it was given: RuntimeExceptions go to ErrorReporter and
     * checked exceptions are only printed. Shortcuts that parseShortcuts already added to a
     * non-null list stay there, since they were added in place, but a list it created itself
     * before failing is lost.
     */
    private static List<AppEntry> loadShortcutsFor(CoreScope scope, ComponentName component, List<AppEntry> childs) {
        try {
            final ActivityInfo info = scope.getContext()
                    .getPackageManager()
                    .getActivityInfo(component, PackageManager.GET_META_DATA);

            // GET_META_DATA is requested so the ActivityInfo carries the meta-data that
            // loadXmlMetaData looks up.
            childs = parseShortcuts(scope, info, childs);
        } catch (RuntimeException exc) {
            ErrorReporter.reportException(exc);
        } catch (IOException | XmlPullParserException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return childs;
    }

    private static List<AppEntry> parseShortcuts(CoreScope scope, ActivityInfo info, List<AppEntry> childs)
            throws IOException, XmlPullParserException {

        final String packageName = info.packageName;

        final Context context = scope.getContext();
        final ComponentName originalName = new ComponentName(info.packageName, info.name);
        XmlResourceParser parser = null;
        try {
            try {
                // An activity without the meta-data entry gives null, and any exception while
                // loading is swallowed; both leave the list unchanged.
                parser = info.loadXmlMetaData(context.getPackageManager(), "android.app.shortcuts");
            } catch (Exception e) {
                return childs;
            }
            if (parser == null) {
                return childs;
            }

            final AttributeSet attrs = Xml.asAttributeSet(parser);
            // count and index are both incremented only when a shortcut is added, so index is the
            // number accepted so far; createShortcut uses it as the shortcut's id and in default
            // ids.
            int type, count = 0, index = 0;
            ShortcutInfoImpl shortInfo = null;
            ArrayList<Intent> intents = new ArrayList<>();
            Set<String> categories = null;
            // Stop at the end of the document or when the root element is closed.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > 0)) {
                final int depth = parser.getDepth();
                final String name = parser.getName();
                // Check for the ending tags, to construct the complete shortcut info objects.
                if (type == XmlPullParser.END_TAG && depth == 2 && "shortcut".equals(name)) {
                    // shortInfo is null here when this shortcut was skipped at its start tag or
                    // dropped by an action-less intent.
                    if (shortInfo == null) {
                        continue;
                    }

                    // An enabled shortcut with no collected intent is dropped. A disabled shortcut
                    // collects no intents, so it gets a single ACTION_VIEW intent instead.
                    if (shortInfo.isEnabled()) {
                        if (intents.size() == 0) {
                            final String msg = "Shortcut " + shortInfo.getClassName() + " has no intent. Skipping it.";
                            shortInfo = null;
                            continue;
                        }
                    } else {
                        intents.clear();
                        intents.add(new Intent(Intent.ACTION_VIEW));
                    }

                    // Reached with count 5 when a sixth shortcut closes, and break ends parsing of
                    // this activity's XML, so at most five shortcuts are added per activity.
                    if (count >= 5) {
                        final String msg = "More than 5 shortcuts found for " + originalName + ". Skipping the rest.";
                        break;
                    }

                    // Only the first intent gets these flags, which make it start in a fresh task
                    // over the home screen.
                    intents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

                    try {
                        shortInfo.setIntents(intents.toArray(new Intent[0]));
                    } catch (RuntimeException e) {
                        shortInfo = null;
                        continue;
                    }

                    intents.clear();

                    // Categories are handed to this shortcut and reset so they cannot carry over
                    // to the next one.
                    if (categories != null) {
                        shortInfo.setCategories(categories);
                        categories = null;
                    }

                    if (childs == null) {
                        childs = new ArrayList<>();
                    }

                    // The target is checked only when the first intent names an explicit
                    // component. That activity must exist and be exported, or the shortcut is
                    // dropped. Intents without a component, including the ACTION_VIEW given to
                    // disabled shortcuts, pass unchecked.
                    boolean isExportedTo = true;
                    try {
                        if (shortInfo.getIntents().length > 0 &&
                                shortInfo.getIntents()[0].getComponent() != null) {
                            final ActivityInfo activityInfo = context
                                    .getPackageManager()
                                    .getActivityInfo(shortInfo.getIntents()[0].getComponent(), 0);
                            if (activityInfo != null) {
                                isExportedTo = activityInfo.exported;
                            } else {
                                isExportedTo = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isExportedTo = false;
                    }

                    if (!isExportedTo) {
                        shortInfo = null;
                        continue;
                    }

                    // Every path through this branch leaves shortInfo null, so it is always null
                    // when the next shortcut start tag arrives.
                    childs.add(shortInfo);
                    shortInfo = null;

                    count++;
                    index++;
                } else if (type == XmlPullParser.START_TAG && (depth != 1 || !"shortcuts".equals(name))) {
                    if (depth == 2 && "shortcut".equals(name)) {
                        // Creates a shortcut instance
                        final ShortcutInfoImpl newShortcut = createShortcut(scope, attrs, packageName, originalName,
                                index, parser);
                        // A shortcut whose package resources cannot be loaded is skipped.
                        // shortInfo stays null, so its children and end tag are ignored.
                        if (newShortcut == null) {
                            continue;
                        }

                        // Skips a new shortcut whose getClassName() equals the getId() of an entry
                        // with the same package anywhere in the accumulated list, scanning from
                        // the newest entry. shortInfo stays null, so the skipped shortcut's
                        // children are ignored too.
                        if (childs != null) {
                            final int len = childs.size();
                            boolean isContinue = false;
                            for (int i = len - 1; i >= 0; --i) {
                                if (newShortcut.getClassName().equals(childs.get(i).getId()) &&
                                        newShortcut.getPackageName().equals(childs.get(i).getPackageName())) {
                                    newShortcut.getClassName();
                                    isContinue = true;
                                    break;
                                }
                            }

                            if (isContinue) {
                                continue;
                            }
                        }
                        shortInfo = newShortcut;
                        categories = null;
                    } else if (depth == 3 && "intent".equals(name)) {
                        if (shortInfo == null) continue;
                        if (shortInfo.isEnabled()) {
                            final Intent intent = Intent.parseIntent(context.getResources(), parser, attrs);
                            if (!TextUtils.isEmpty(intent.getAction())) {
                                intents.add(intent);
                            } else {
                                // An intent without an action drops the current shortcut.
                                shortInfo = null;
                                // Clearing the intents with shortInfo also makes the shortcut's
                                // later intent tags and its end tag be ignored.
                                intents.clear();
                            }
                        }
                    } else if (depth == 3 && "categories".equals(name)) {
                        if (shortInfo == null) {
                            continue;
                        }

                        // Category tags with no non-empty name are ignored, and the HashSet drops
                        // repeated names.
                        final String category = getNameAttribute(attrs);
                        if (TextUtils.isEmpty(category)) {
                            continue;
                        }

                        if (categories == null) {
                            categories = new HashSet<>();
                        }

                        categories.add(category);
                    }
                }
            }

            return childs;
        } finally {
            // Runs on every exit, including the early returns and the break, so the parser is
            // always closed once it was opened.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Matches the attribute local name "name" in any namespace and returns the first non-empty
     * value, or "" when none exists.
     */
    private static String getNameAttribute(AttributeSet attrs) {
        final int p = attrs.getAttributeCount();
        for (int i = 0; i < p; ++i) {
            final String attr = attrs.getAttributeName(i);
            if (!attr.equals("name")) {
                continue;
            }
            final String value = attrs.getAttributeValue(i);
            if (value != null && !TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private static CharSequence readLabel(Resources res, AttributeSet attrs, int id,
                                          String label) {
        // The resource id is looked up by attribute index. 0 yields no label, -1 falls back to the
        // raw android-namespace value, and any other id is resolved against res, the shortcut
        // package's own resources.
        final int labelResId = attrs.getAttributeResourceValue(id, 0);
        if (labelResId == 0) {
            return null;
        } else if (labelResId == -1) {
            return attrs.getAttributeValue("http://schemas.android.com/apk/res/android", label);
        }

        return res.getString(labelResId);
    }

    private static ShortcutInfoImpl createShortcut(CoreScope scope, AttributeSet attrs, String packageName,
                                                   ComponentName name, int id, XmlResourceParser parser) {

        Resources res = null;
        try {
            // Resource ids in the XML belong to the shortcut's package, so its resources are
            // needed rather than this app's own.
            res = scope.getContext().createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (res == null) {
            return null;
        }

        CharSequence shortLabel = null, longLabel = null, disabledMsg = null;
        boolean enabled = true;
        Drawable iconDrawable;
        String shortCutId = null;
        try {
            // Any failure, including ids 0 or -1 from getIconResource, leaves the shortcut without
            // an icon instead of dropping it.
            iconDrawable = res.getDrawable(getIconResource(parser, "icon"));
        } catch (Exception e) {
            iconDrawable = null;
        }
        final int p = attrs.getAttributeCount();
        for (int i = 0; i < p; ++i) {
            final String attr = attrs.getAttributeName(i);
            // Attributes are matched by local name only. "icon" is skipped here because it was
            // read through the parser above.
            switch (attr) {
                case "icon":
                    break;
                case "shortcutId":
                    shortCutId = attrs.getAttributeValue(i);
                    break;
                case "enabled":
                    enabled = attrs.getAttributeBooleanValue(i, true);
                    break;
                case "shortcutShortLabel":
                    shortLabel = readLabel(res, attrs, i, "shortcutShortLabel");
                    break;
                case "shortcutLongLabel":
                    longLabel = readLabel(res, attrs, i, "shortcutLongLabel");
                    break;
                case "shortcutDisabledMessage":
                    disabledMsg = readLabel(res, attrs, i, "shortcutDisabledMessage");
                    break;
            }
        }

        if (shortCutId == null) {
            // Example: component p/p.A with id 2 gets "ComponentInfo{p/p.A}_shortcut2", from
            // ComponentName.toString().
            shortCutId = name.toString() + "_shortcut" + id;
        }

        // The fallback label is set only when both labels are missing, so a shortcut with just a
        // long label keeps a null short label.
        if (shortLabel == null && longLabel == null) {
            shortLabel = "Shortcut";
        }

        // The shortcut is tagged with the serial of the primary user.
        final ShortcutInfoImpl shortcutInfo = new ShortcutInfoImpl(packageName, shortCutId,
                shortLabel, longLabel, name, scope.getUserManager().userSerial(scope.getUserManager().getPrimaryUser()), disabledMsg, iconDrawable,
                id, enabled);

        return shortcutInfo;
    }

    private static String getAttributeValue(XmlPullParser parser, String attribute) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                attribute);
    }

    /** The key a row is sorted and sectioned by: [label] as [formatter] forms labels. */
    public static String formatKey(LabelFormatter formatter, CharSequence label) {
        return formatter.format(label);
    }
}
