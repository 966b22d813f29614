/*
 * Supplies a new array of eight fixed integer ids per call.
 */
package dralalio.launcher.savesystem

internal object OtherIdsSupplier: () -> Array<Int> {

    override fun invoke(): Array<Int> {
        return arrayOf(0, 1, 2, 3, 9, 11, 14, 16)
    }

}
