package unnamed

/**
 * The contract that [BaseRequestInterface] extends. No file calls a member on it: a request type
 * takes it on by implementing it (see [BaseRequestInterface]).
 */
interface RequestContract
