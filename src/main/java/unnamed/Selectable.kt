package unnamed

/** A row that the user checks among others of its group; [getId] is its place in the group. */
interface Selectable {
    fun getId(): Int
}
