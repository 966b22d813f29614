/*
 * Builds one shared PreferenceScreenBuilders on first read, from a builder given null.
 */
@file:JvmName("LazyInstanceHolder")

package unnamed

val instance: PreferenceScreenBuilders by lazy {
    PreferenceScreenBuilders.PreferenceScreenBuilder(null).build()
}
