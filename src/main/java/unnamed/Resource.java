/*
 * Typed wrapper around a loaded value, exposing its class, size and recycle.
 */
package unnamed;

public interface Resource<Z> {
    Class<Z> getResourceClass();
    Z getResource();
    int getSize();
    void recycle();
}
