/*
 * Collects PackIcon entries in a mutable list, in the order they are added.
 */
package dralalio.launcher.icon

class IconList(packageName: String) {

    val icons: ArrayList<PackIcon> = ArrayList()

    fun addIcon(icon: PackIcon) {
        icons.add(icon)
    }
}
