package unnamed;

/**
 * A user session handed out by a SessionProvider.
 */
public class Session {
}
