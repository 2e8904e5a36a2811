package unnamed;

/**
 * The side of a floating action button that draws its shadow; FloatingActionButtonImpl reaches the
 * button through the delegate.
 */
public interface ShadowViewDelegate {
}
