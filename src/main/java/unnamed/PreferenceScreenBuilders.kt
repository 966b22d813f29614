/*
 * Builds a preference screen in two steps: a PreferenceScreenBuilder collects preferences and
 * settings, and build() produces the screen. Every way of adding a preference goes through
 * onPreferenceAdded, which rejects the key "root", empty keys on anything but a screen, and keys
 * already in use. build() opens the package's private shared preferences, drops the context and
 * passes the builder to the private constructor. That constructor takes the builder's own list and
 * map, applies the builder's settings and then tells each preference its screen and position.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import de.Maxr1998.modernpreferences.AbstractPreference
import de.Maxr1998.modernpreferences.PreferencesAdapter

import java.util.ArrayList
import java.util.HashMap

class PreferenceScreenBuilders private constructor(rn: PreferenceScreenBuilder) : Preference(rn.key) {
    val preferenceList: List<Preference>
    val preferenceMap: Map<String, Preference>

    val sharedPreferences: SharedPreferences? = rn.sharedPreferences

    val isEnabled: Boolean
    var index = 0
        set(value) {
            field = value
        }
    var count = 0
    val hasSharedPreferences: Boolean

    var listener: PreferencesAdapter? = null
        set(value) {
            field = value
        }

    /** Whether rows without an icon keep the icon's space. */
    val iconSpaceReserved: Boolean = rn.isIconSpaceReserved

    /**
     * Positions follow the order in which the builder accepted the preferences.
     */
    fun getPreferenceCount(): Int = preferenceList.size
    fun getPreferenceAt(i: Int): Preference = preferenceList[i]
    fun getPreference(key: String): Preference? = preferenceMap[key]

    /**
     * Forwards to the attached adapter as a range change; with no listener set, nothing happens.
     */
    fun notifyItemChanged(position: Int, payloadCount: Int = 1) { listener?.notifyItemRangeChanged(position, payloadCount) }

    init {
        preferenceMap = rn.preferenceMap
        preferenceList = rn.preferenceList

        hasSharedPreferences = rn.hasSharedPreferencesFlag
        isEnabled = rn.isEnabled

        applyBuilder(rn)
        // Runs after applyBuilder, so each preference learns its screen and index once the
        // screen's settings are in place.
        preferenceList.forEachIndexed { index, preference -> preference.onAddedToScreen(this, index) }
    }

    class PreferenceScreenBuilder : AbstractPreference, PreferenceAddListener {
        internal val preferenceMap: HashMap<String, Preference>
        internal val preferenceList: ArrayList<Preference>

        var isEnabled = true
        internal var hasSharedPreferencesFlag = false
        var sharedPreferences: SharedPreferences? = null
            private set
        private val preferencesName: String
        private var context: Context? = null

        constructor(context: Context?) : this(context, "root")

        private constructor(context: Context?, key: String) : super(key) {
            this.preferenceMap = HashMap()
            this.preferenceList = ArrayList()
            this.context = context

            // The file name is "<package name>_preferences"; the "package" fallback applies only
            // without a context, and then build() opens nothing.
            preferencesName = "${context?.packageName ?: "package"}_preferences"
        }

        /**
         * Sub-screen builders reuse the parent's context, so their build() opens the same
         * preferences file.
         */
        constructor(rn: PreferenceScreenBuilder, key: String) : this(rn.context, key)

        override fun onPreferenceAdded(preference: Preference) {
            when {
                preference.key == "root" -> throw UnsupportedOperationException("A screen with key 'root' cannot be added as a sub-screen! If you are trying to add a sub-screen to your preferences model, use the `subScreen {}` function.")
                // Screens may have an empty key; they are listed but not put in the map, so
                // getPreference can't find them.
                preference.key.isEmpty() && preference !is PreferenceScreenBuilders -> throw UnsupportedOperationException("Preference key may not be empty!")

                // put returns the entry it replaced, which signals a duplicate; adding key "a"
                // twice throws on the second call.
                preference.key.isNotEmpty() && preferenceMap.put(preference.key, preference) != null -> throw UnsupportedOperationException("A preference with this key is already in the screen!")

                else -> preferenceList.add(preference)
            }
        }

        /** Whether rows without an icon keep the icon's space. */
        var isIconSpaceReserved = true

        /** Whether the screen may be shown collapsed. */
        var isCollapsible = false

        var searchable = true

        /** Whether dividers are drawn between the rows. */
        var dividers = true

        /**
         * The JVM name differs because the property searchable already generates
         * setSearchable(boolean); the same holds for isCollapsible below.
         */
        @JvmName("setSearchableValue")
        fun setSearchable(value: Boolean) {
            searchable = value
        }

        @JvmName("setCollapsibleValue")
        fun setCollapsible(value: Boolean) {
            isCollapsible = value
        }

        fun addPreference(preference: Preference) = onPreferenceAdded(preference)

        fun addScreen(screen: PreferenceScreenBuilders) = onPreferenceAdded(screen)

        fun add(preference: Preference) = onPreferenceAdded(preference)

        operator fun plusAssign(preference: Preference) = onPreferenceAdded(preference)

        /**
         * Inside the builder's scope, +preference adds a preference.
         */
        operator fun Preference.unaryPlus() = onPreferenceAdded(this)

        fun setHasSharedPreferences(value: Boolean) {
            this.hasSharedPreferencesFlag = value
        }

        // The context is only kept until the shared preferences are opened.
        fun build(): PreferenceScreenBuilders {
            // Without a context, sharedPreferences stays null.
            sharedPreferences = context?.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            context = null
            return PreferenceScreenBuilders(this)
        }
    }

    fun interface PreferenceAddListener {
        fun onPreferenceAdded(preference: Preference)
    }
}
