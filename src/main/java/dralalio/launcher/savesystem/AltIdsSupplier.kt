/*
 * Supplies a fixed array of three integer ids; SuggestedIdsSupplier aliases it.
 */
package dralalio.launcher.savesystem

internal object AltIdsSupplier: () -> Array<Int> {

    override fun invoke(): Array<Int> {
        return arrayOf(6, 17, 18)
    }

}

internal typealias SuggestedIdsSupplier = AltIdsSupplier
