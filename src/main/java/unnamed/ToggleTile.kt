package unnamed

/** A row with a toggle, whose state [update] binds again alone, without the rest of the row. */
interface ToggleTile {
    fun update(holder: TileViewHolder)
}
