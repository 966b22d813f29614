/*
 * Declares a suspending dismiss call and a setter, both taking an untyped state.
 */
package unnamed

interface SheetController {

    suspend fun dismissAndAwait(state: Any?)

    fun setSheetState(sheetState: Any?)
}
