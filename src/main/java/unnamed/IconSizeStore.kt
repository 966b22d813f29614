package unnamed

import dralalio.launcher.icon.IconLoader

/**
 * The icon size setting as the looks screen reads and writes it: [iconSize] is the size TYPE
 * (-1 to 6) of the "ICON_SIZE_TYPE" setting, which the [IconLoader] turns into its pixel size.
 */
class IconSizeStore(private val loader: IconLoader) {
    var iconSize: Int
        get() = loader.iconSizeType
        set(value) = loader.setIconSizeType(value)
}
