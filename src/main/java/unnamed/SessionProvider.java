/*
 * Declares one method through which callers obtain a Session object.
 */
package unnamed;

public interface SessionProvider {
    public Session getSession();
}
