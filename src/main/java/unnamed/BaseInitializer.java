package unnamed;

/**
 * Base of the code run once when the application starts.
 */
public class BaseInitializer {
}
