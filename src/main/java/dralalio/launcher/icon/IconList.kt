package dralalio.launcher.icon

internal class IconList(packageName: String) {

    val icons: ArrayList<PackIcon> = ArrayList()

    fun addIcon(icon: PackIcon) {
        icons.add(icon)
    }
}
