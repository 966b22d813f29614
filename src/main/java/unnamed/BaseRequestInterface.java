/*
 * Adds no members of its own; it only extends RequestContract.
 */
package unnamed;

public interface BaseRequestInterface extends
        RequestContract {
}
