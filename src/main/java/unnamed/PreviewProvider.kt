package unnamed

interface PreviewProvider {
    fun getPreviewSource(): ItemInfo2
}

/** The item this row previews, see [PreviewProvider.getPreviewSource]. */
val PreviewProvider.previewSource: ItemInfo2 get() = getPreviewSource()

val PreviewProvider.item: ItemInfo2 get() = getPreviewSource()
