package unnamed

/** A row of an [ActionsAdapter] list, ordered by [sortIndex], then [sortKey]. */
interface SortableItem {
    val sortIndex: Int
    val sortKey: Int
}
