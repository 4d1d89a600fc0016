package com.evvetia.app.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A map holding a list of values under each key. */
public class MultiMap<K, V> {
    private final Map<K, List<V>> map = new HashMap<K, List<V>>();

    public void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    /** The values under the key, in the order put; an empty list when there are none. */
    public List<V> getAll(K key) {
        List<V> values = map.get(key);
        return values == null ? new ArrayList<V>() : values;
    }

    public void clear() {
        map.clear();
    }
}
