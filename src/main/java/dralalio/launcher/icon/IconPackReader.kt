/*
 * Reads an icon pack's drawable XML listing and loads drawables from the pack's Resources.
 * loadCategories walks the parser once, making an IconList per category tag and adding each
 * resolvable item to "All" and to the latest category. Attribute references resolve as numeric ids
 * or type/name pairs, and drawable lookups log failures and return null.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import org.xmlpull.v1.XmlPullParser
import unnamed.ErrorReporter

open class IconPackReader(private val context: Context, val resources: Resources, val packageName: String) {

    /**
     * Load the list of icons.
     */
    fun loadCategories(): List<IconList> {
        val categories = ArrayList<IconList>()
        val all = IconList("All")
        // "All" is always first and receives every resolved item.
        categories.add(all)
        try {
            val parser = IconPackManager.getXml(context, resources, packageName, "drawable")
            // Without a listing the result is empty, not just an "All" list.
            if (parser == null) {
                return emptyList()
            }
            var eventType: Int
            // Stays null until the first category tag, so earlier items land only in "All".
            var category: IconList? = null
            do {
                eventType = parser.next()
                if (eventType != XmlPullParser.START_TAG) {
                    // In a do-while, continue jumps to the END_DOCUMENT check, so the loop still
                    // terminates.
                    continue
                }
                when (parser.name ?: continue) {
                    "category" -> {
                        val title = parser.getAttributeValue(null, "title")
                        category = IconList(resolveResourceString(resources, title))
                        categories.add(category)
                    }
                    "item" -> {
                        val drawable = parser.getAttributeValue(null, "drawable")
                        val iconId = resolveResourceId(resources, drawable)
                        // Zero means the reference did not resolve; such items are skipped.
                        if (iconId != 0) {
                            val icon = PackIcon(this, iconId)
                            all.addIcon(icon)
                            category?.addIcon(icon)
                        }
                    }
                }
            } while (eventType != XmlPullParser.END_DOCUMENT)
        } catch (e: Exception) {
            // Any parse or lookup error discards the categories read so far.
            ErrorReporter.logExceptionDetails(e)
            return emptyList()
        }

        return categories
    }

    // Resolves "@id" or "@type/name" references, returning the text itself otherwise
    private fun resolveResourceString(resources: Resources, s: String): String {
        return try {
            // Plain text such as "Games" is returned as is.
            if (!s.startsWith("@")) return s
            val string = s.substring(1)
            try {
                resources.getString(string.toInt())
            } catch (e: NumberFormatException) {
                // "@string/title" splits into type "string" and entry "title", looked up in this
                // pack.
                val parts = string.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                check(parts.size >= 2)
                val (type, entry) = parts

                resources.getString(resources.getIdentifier(entry, type, packageName))
            } catch (e: Resources.NotFoundException) {
                val parts = string.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                check(parts.size >= 2)
                val (type, entry) = parts

                resources.getString(resources.getIdentifier(entry, type, packageName))
            }
        } catch (e: Exception) {
            // Any failure, including a failed check, falls back to the original text.
            return s
        }
    }

    private fun resolveResourceId(resources: Resources, s: String): Int {
        return try {
            // Text without "@" takes the catch path below and is looked up as a drawable name.
            if (!s.startsWith("@")) error("Check failed.")
            val name = s.substring(1)
            try {
                // "@42" yields 42 without checking that the resource exists.
                name.toInt()
            } catch (e: NumberFormatException) {
                val parts = name.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                check(parts.size >= 2)
                val (type, entry) = parts

                resources.getIdentifier(entry, type, packageName)
            }
        } catch (unresolved: IllegalStateException) {
            // Also reached by "@name" without a slash, whose failed check throws
            // IllegalStateException; the whole text is then the lookup name.
            resources.getIdentifier(s, "drawable", packageName)
        }
    }

    /**
     * Get a drawable from its name
     */
    fun getDrawableByName(name: String?): Drawable? {
        return try {
            val resId = resources.getIdentifier(name, "drawable", packageName)
            // getIdentifier returns 0 for an unknown name.
            if (resId != 0) {
                getDrawableById(resId)
            } else null
        } catch (ex: Exception) {
            ErrorReporter.logExceptionDetails(ex)
            null
        }
    }

    /** [getDrawableById] under the name the icon rows call it by. */
    fun loadDrawable(resId: Int): Drawable? = getDrawableById(resId)

    /**
     * Get a drawable from its resource id
     */
    fun getDrawableById(resId: Int): Drawable? {
        return try {
            resources.getDrawable(resId, null)
        } catch (ex: Exception) {
            ErrorReporter.logExceptionDetails(ex)
            null
        }
    }

}
