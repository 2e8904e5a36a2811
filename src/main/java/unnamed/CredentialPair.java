/*
 * Mutable holder of two public strings, both starting out empty, that callers read and overwrite
 * directly.
 */
package unnamed;

public class CredentialPair {
    public String first = "";
    public String second = "";
}
