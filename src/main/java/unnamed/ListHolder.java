package unnamed;

/**
 * Owner of the lists a cache key belongs to.
 */
public class ListHolder {
}
