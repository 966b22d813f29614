package dralalio.launcher.sesame

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.ShortcutIconResolver

import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

import unnamed.AppItem
import unnamed.ItemInfo2

class SesameShortcutItem(scope: CoreScope,
                         val shortcut: SesameShortcut,
                         val action: ShortcutAction) : ItemInfo2(
        scope,
        PackageUserKey(
                shortcut.packageName ?: "ninja.sesame.app.edge",
                scope.dispatchers.userHandle
        ),
        PackedIntPair(action.category.hashCode(), 4)
) {



        init {

                // plain "open" actions are not shown as separate shortcuts
                require(action.category != "open")

                initItem(action.category.hashCode())

        }

        fun initItem(shortcutId: Int) {

                bindItem(
                        shortcutId,
                        action.label ?: "",
                        "#",
                        null,
                        0,
                        ScrollbarController.defaultSpec,
                        0,
                        0
                )

        }

        override fun open(component: AppComponent, view: View?,
                          parentInfo: AppItem, options: Bundle?) {

                component.launcher.startActivity(action.intent
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED))

        }

        override fun loadIcon(): Drawable = ShortcutIconResolver.resolveIcon(
                launcher,
                action.category,
                shortcut.packageName
        )

        override fun needsRefresh() = false

}
