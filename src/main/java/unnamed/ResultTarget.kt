package unnamed

interface ResultTarget<R> : ResultSink<R>

/** A function returning [R], as [ResultSupplier] is one too. */
typealias ResultSink<R> = Function<R>
