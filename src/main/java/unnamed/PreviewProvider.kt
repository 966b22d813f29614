package unnamed

interface PreviewProvider {
    fun getPreviewSource(): ItemInfo2
}
