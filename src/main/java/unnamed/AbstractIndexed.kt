package unnamed

import java.io.Serializable

abstract class AbstractIndexed<R>(
    override val index: Int
) : Indexed<R>, Serializable {
    override fun toString(): String = ToStringHelper.toStringOf(this)
}
