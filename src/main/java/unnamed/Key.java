package unnamed;

/**
 * Identifies a cached entry.
 */
public interface Key {
}
