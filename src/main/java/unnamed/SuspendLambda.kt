package unnamed

import kotlin.coroutines.Continuation

public abstract class SuspendLambda(
    arity: Int,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion), Indexed<Any?> {

    public override val arity: Int = arity

    override fun toString(): String {
        // A null completion separates the lambda object from a running continuation.
        return if (completion == null)
            ToStringHelper.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
    }
}
