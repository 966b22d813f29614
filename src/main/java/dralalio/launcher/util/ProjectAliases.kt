package dralalio.launcher.util

/** Names under which callers reach classes of this package. */

/** Version check and store links. */
typealias StoreUtil = PlayStoreHelper
typealias StoreLinks = PlayStoreHelper
typealias VersionCheck = PlayStoreHelper
typealias VersionChecker = PlayStoreHelper
typealias RemoteConfigUtils = PlayStoreHelper

/** Thread assertions and lazy delegates. */
typealias LazyUtil = LauncherUtil
typealias ThreadAssert = LauncherUtil
typealias ThreadUtils = LauncherUtil

/** SDK level flags. */
typealias Version = VersionChecks

/** Shortcut icons. */
typealias IconUtils = ShortcutIconResolver

/** The screen variable sent to Kustom. */
typealias KustomHelper = KustomVariableSender

/** Long-press timing for views that handle touches themselves. */
typealias TouchHandler = LongPressDetector

/** Animations and activity options. */
typealias AnimationHelper = BootManager
typealias ActivityOptionsHelper = BootManager
