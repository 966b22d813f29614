package unnamed

import androidx.lifecycle.LiveData

/**
 * Every key and value parameter is nullable, so implementations must accept null.
 */
abstract class PurchaseRepository {
    abstract fun updateString(key: String?, value: String?)
    abstract fun putInt(key: String?, value: Int)
    abstract fun putLong(key: String?, value: Long)
    abstract fun putString(key: String?, value: String?)
    abstract fun deleteEntry(key: String?, value: String?)
    abstract val all: List<PurchaseParams?>?
    abstract fun insertAll(params: List<PurchaseParams?>?)
    abstract fun renameEntry(oldKey: String?, newKey: String?)
    /**
     * This is the observable counterpart of all and carries the same nullable element type.
     */
    abstract fun observeAll(): LiveData<List<PurchaseParams?>?>
    abstract fun updateInt(key: String?, value: Int)
}
