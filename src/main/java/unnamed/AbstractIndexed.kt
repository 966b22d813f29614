/*
 * Serializable base for function objects whose arity is fixed at construction; toString renders
 * them as lambdas.
 */
package unnamed

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class AbstractIndexed<R>(
    override val arity: Int
) : FunctionBase<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
