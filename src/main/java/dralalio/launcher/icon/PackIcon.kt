package dralalio.launcher.icon

class PackIcon(reader: IconPackReader, resourceId: Int) {
    val resourceId: Int
    val entryName: String
    init {
        this.resourceId = resourceId
        var name = ""
        try {
            val resource = reader.resources
            if (resource != null) {
                val entryName = resource.getResourceEntryName(resourceId)
                if (entryName != null) name = entryName
            }
        } catch (unresolved: Exception) {
        }
        this.entryName = name
    }

    /** The name the icon is searched by: its resource entry name. */
    val label: String get() = entryName

    /** The text the label of the icon is made from, see [unnamed.CustomIconBinder.formatLabel]. */
    fun getLabelText(): String = entryName
}
