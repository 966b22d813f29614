package dralalio.launcher.util

import dralalio.launcher.scrollbar.SectionLabel
import java.util.concurrent.atomic.AtomicLong
import unnamed.ItemInfo2
import unnamed.LauncherActionItem
import unnamed.PromptType

object IdGenerator {
    fun idForAction(actionType: LauncherActionItem.ActionType): Long {
        return actionType.ordinal + 262144L
    }

    fun idForPrompt(promptType: PromptType): Long {
        return 262272L + promptType.ordinal
    }

    fun idForSection(section: SectionLabel): Long {
        val i: Int
        val l: Long
        if (section.type == 3) {
            l = 262528L
            i = section.position
            if (i !in 0..127) {
                return nextOffsetId()
            }
        } else {
            l = 262400L
            i = section.type
        }
        return l + i
    }

    fun packedIdWithFlag(item: ItemInfo2): Long {
        return 65536L or packedId(item)
    }

    fun packedId(item: ItemInfo2): Long {
        val data = item.itemData
        return (data.packed() + (data.y shl 12)).toLong()
    }

    private val offsetCounter = AtomicLong(262790L)
    fun nextOffsetId(): Long {
        return offsetCounter.getAndIncrement()
    }

    private val idCounter = AtomicLong()
    fun nextId(): Long {
        return idCounter.getAndIncrement()
    }

    fun idForIndex(i: Int): Long {
        return 262656L + i
    }

    /** The generator of the rows' default ids, see [Defaults]. */
    val defaults: Defaults get() = Defaults

    /**
     * Ids of rows that have none of their own: counted above all the others (the items' packed ids, the fixed
     * ids and the offset range), so a list's stable ids never repeat (a count from 0 met the ids of the apps).
     */
    object Defaults {
        private val counter = AtomicLong(1L shl 32)

        fun defaultId(): Long = counter.getAndIncrement()

        fun newId(): Long = counter.getAndIncrement()

        fun nextId(): Long = counter.getAndIncrement()
    }
}
