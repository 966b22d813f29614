package unnamed

import java.io.Serializable

abstract class AbstractIndexed<R>(
    override val arity: Int
) : Indexed<R>, Serializable {
    override fun toString(): String = ToStringHelper.renderLambdaToString(this)
}
