package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the Widget table: one bound app widget, its label, size (width in percent, height in
 * units) and alignment.
 */
@Entity(tableName = "Widget")
class WidgetEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "class_name") val className: String,
    val user: Long,
    @ColumnInfo(name = "time_stamp") val timeStamp: Long,
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    var label: String,
    @ColumnInfo(name = "normalized_label") var normalizedLabel: String,
    var width: Int,
    var height: Int,
    var alignment: Int,
    var flags: Int
) {
    val appWidgetId: Int
        get() = widgetId

    // The names the widget cell reads the row by
    val itemData: String
        get() = packageName

    val launcher: Long
        get() = user

    val spanX: Int
        get() = id

    val component: String
        get() = className

    val sizePercent: Int
        get() = width

    val minHeight: Int
        get() = height

    val marginMode: Int
        get() = alignment

    val group: String
        get() = label

    val nextRefreshTime: String
        get() = normalizedLabel
}
