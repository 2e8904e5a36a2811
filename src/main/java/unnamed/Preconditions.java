/*
 * Holds one static null check that returns its argument, so it can wrap an expression inline.
 */
package unnamed;

/**
 * Argument checks that fail fast.
 */
public final class Preconditions {

    /**
     * Returns the reference, or throws a NullPointerException with the given message when it is null.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
