package unnamed

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The Purchase table, keyed by purchase token.
 *
 * Every key and value parameter is nullable, so implementations must accept null.
 */
@Dao
abstract class PurchaseRepository {
    /** Sets the signed token (jwt) of a purchase. */
    @Query("UPDATE Purchase SET jwt = (:value) WHERE purchase_token = (:key)")
    abstract fun updateString(key: String?, value: String?)

    /** Sets the bits of [value] in a purchase's flags. */
    @Query("UPDATE Purchase SET flags = flags | (:value) WHERE purchase_token = (:key)")
    abstract fun putInt(key: String?, value: Int)

    @Query("UPDATE Purchase SET purchase_time = (:value) WHERE purchase_token = (:key)")
    abstract fun putLong(key: String?, value: Long)

    @Query("UPDATE Purchase SET order_id = (:value) WHERE purchase_token = (:key)")
    abstract fun putString(key: String?, value: String?)

    @Query("DELETE FROM Purchase WHERE purchase_token = (:key) AND sku = (:value)")
    abstract fun deleteEntry(key: String?, value: String?)

    @get:Query("SELECT * FROM Purchase")
    abstract val all: List<PurchaseParams?>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(params: List<PurchaseParams?>?)

    @Query("UPDATE Purchase SET purchase_token = (:newKey) WHERE purchase_token = (:oldKey)")
    abstract fun renameEntry(oldKey: String?, newKey: String?)
    /**
     * This is the observable counterpart of all and carries the same nullable element type.
     */
    @Query("SELECT * FROM Purchase")
    abstract fun observeAll(): LiveData<List<PurchaseParams?>?>

    /** Replaces a purchase's flags. */
    @Query("UPDATE Purchase SET flags = (:value) WHERE purchase_token = (:key)")
    abstract fun updateInt(key: String?, value: Int)
}
