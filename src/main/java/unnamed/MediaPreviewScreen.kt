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
