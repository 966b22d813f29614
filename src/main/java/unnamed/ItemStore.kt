/*
 * Declares the queries on the Widget table that the Room library implements, and adds plainly
 * named wrappers that forward to them. updateHeight combines a full read with a whole-row update.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * The Widget table.
 */
@Dao
abstract class ItemStore {
    @Insert
    abstract fun insert(widget: WidgetEntity)

    @Update
    abstract fun update(widget: WidgetEntity)

    /**
     * Returns null when no row has that widget_id. If several rows match, only the first row
     * returned is used.
     */
    @Query("SELECT id FROM Widget WHERE widget_id = (:widgetId)")
    abstract fun getIdByWidgetId(widgetId: Int): Int?

    @Query("SELECT * FROM Widget")
    abstract fun getAllWidgets(): Array<WidgetEntity>

    @Query("SELECT id FROM Widget WHERE package_name = (:packageName) AND user = (:user)")
    abstract fun getIdsByPackageAndUser(packageName: String, user: Long): IntArray

    @Query("UPDATE Widget SET alignment = (:alignment) WHERE id = (:id)")
    abstract fun updateAlignment(id: Int, alignment: Int)

    @Query("DELETE FROM Widget WHERE id = (:id)")
    abstract fun deleteById(id: Int)

    @Query("DELETE FROM Widget")
    abstract fun deleteAll()

    // The names the tasks and screens use
    fun allocateId(widgetId: Int): Int? = getIdByWidgetId(widgetId)

    fun loadAll(): Array<WidgetEntity> = getAllWidgets()

    fun getItems(): Array<WidgetEntity> = getAllWidgets()

    fun queryIds(packageName: String, user: Long): IntArray = getIdsByPackageAndUser(packageName, user)

    /**
     * The margin mode is stored in the alignment column of the row with that id.
     */
    fun updateMarginMode(id: Int, marginMode: Int) = updateAlignment(id, marginMode)

    /** Stores the height, in dp, the widget of [widgetId] is shown at. */
    fun updateHeight(widgetId: Int, height: Int) {
        // Scans every row in memory for the widget. An unknown widgetId returns without touching
        // the table.
        val widget = getAllWidgets().firstOrNull { it.widgetId == widgetId } ?: return
        widget.height = height
        // Writes back the whole row, matched by its id, so every other column keeps the value just
        // read.
        update(widget)
    }

    fun clear() = deleteAll()
}
