package unnamed

import dralalio.launcher.core.AppComponent

class MediaPreviewScreen(dn: AppComponent) :
  SelectItemInfoScreen(
    dn,
    ScreenType.MEDIA,
    dn.homeScreenManager.homeState.let {
      it.launcher
    },
    true
  ) {

  override fun openLauncherSettings(): Boolean {
    ActionDispatcher.dispatch(appComponent.activity, ActionType.LAUNCH_SETTINGS)
    return true
  }

  override fun trimToMaxItems(list: List<ItemInfo2>): List<ItemInfo2> {
    return appComponent.itemStore.items
      .filter { (it as ShortcutInfo2).getItemType() == 10 }
  }

  override fun onSelectionChanged(list: List<ItemInfo2>) {
    appComponent.homeScreenManager.homeState.setItems(list)
    appComponent.configLoader.reload()
  }
}

/** The items the save system holds; the media page picks its apps from them. */
private val AppComponent.itemStore get() = saveStore

/** The apps of the save system, see [dralalio.launcher.savesystem.SaveSystem.getSlotList]. */
private val dralalio.launcher.savesystem.SaveSystem.items get() = getSlotList()

/** The app's type from its row (10 a media app). */
private fun ShortcutInfo2.getItemType() = itemType.toInt()
