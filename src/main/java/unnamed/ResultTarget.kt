package unnamed

interface ResultTarget<R> : ResultSink<R>
