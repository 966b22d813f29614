package unnamed

/**
 * A row that the user checks among others of its group; [getId] is its place in the group. Such rows
 * (notifications) lead the actions panel's list, in their group's order.
 */
interface Selectable : SortableItem {
    fun getId(): Int

    override val sortIndex: Int get() = 0

    override val sortKey: Int get() = getId()
}
