package unnamed

import dralalio.launcher.savesystem.sql.BitmapIconDrawable

/**
 * Holds three ints and a database handle that never change after construction.
 */
class SaveSlot(
    private val firstValue: Int,
    private val secondValue: Int,
    private val database: BitmapIconDrawable,
    private val thirdValue: Int
) {
    fun getSecondValue() = secondValue
    fun getDatabase() = database
    fun getThirdValue() = thirdValue
    fun getFirstValue() = firstValue
}
