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
}
