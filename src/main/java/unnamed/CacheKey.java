/*
 * Immutable key that bundles a list holder with a type, count and label, all fixed at
 * construction.
 */
package unnamed;

public final class CacheKey implements Key {
    public final int type;
    public final int count;
    public final String label;
    public final ListHolder listHolder;

  public CacheKey(ListHolder listHolder, int type, int count, String label) {
    this.listHolder = listHolder;
    this.type = type;
    this.count = count;
    this.label = label;
  }
}
