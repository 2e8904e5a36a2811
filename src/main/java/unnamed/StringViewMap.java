package unnamed;

import androidx.collection.ArrayMap;

/**
 * Shared elements: transition names mapped to their views, in insertion order.
 */
public class StringViewMap<K, V> extends ArrayMap<K, V> {
}
