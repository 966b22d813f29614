/*
 * Predicate that matches shortcut items whose itemData.id equals the taskId given at construction.
 */
package dralalio.launcher.savesystem

import unnamed.ShortcutItem

internal class TaskIdFilter(private val taskId: Int): (ShortcutItem) -> Boolean {

    override fun invoke(salarmItem: ShortcutItem): Boolean {
        return salarmItem.itemData.id == taskId
    }

}
