package unnamed;

/**
 * The receiver of a request's results.
 */
public interface RequestCallback {
}
