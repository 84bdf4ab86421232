package collection;

import java.util.HashMap;

/** The string payload entries of a push message. */
public final class DataMap extends HashMap<String, String> {
    public DataMap(int initialCapacity) {
        super(initialCapacity);
    }
}
