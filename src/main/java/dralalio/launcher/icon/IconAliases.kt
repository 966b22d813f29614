package dralalio.launcher.icon

/** The icon loader, under the names its callers use. */
typealias IconProvider = IconLoader
typealias IconFactory = IconLoader
typealias IconSizer = IconLoader
typealias BitmapIcon = IconLoader
typealias CachedIcon = IconLoader
typealias ImageSerializerObj = IconLoader

/** The icon-pack manager; the boot context builds it as IconPack. */
typealias IconPack = IconPackManager
