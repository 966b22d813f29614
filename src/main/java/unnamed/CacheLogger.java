/*
 * Holds no state: the constructor accepts a path and percent, keeping neither.
 */
package unnamed;

public class CacheLogger {

    public CacheLogger(String path, int percent){}
}
