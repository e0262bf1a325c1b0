/*
 * Stand-in for the support library's android.support.v4.util.ArrayMap (used by pdfium-android).
 */
package android.support.v4.util;

/**
 * Stand-in for the support library's android.support.v4.util.ArrayMap, which pdfium-android's
 * classes were built against: the same map from androidx.collection.
 */
public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {

    public ArrayMap() {
        super();
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
