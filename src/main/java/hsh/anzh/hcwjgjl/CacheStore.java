/*
 * Keeps string values by key in memory; each get and put goes through a synchronized map, so
 * several threads can call one instance.
 */
package hsh.anzh.hcwjgjl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory string map shared by the plugin loader and the command processor.
 */
public class CacheStore {

    private final Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());

    // Null when the key was never put.
    public String get(String key) {
        return map.get(key);
    }

    public void put(String key, String value) {
        // A repeated key replaces the old value, and the backing HashMap accepts null keys and
        // values.
        map.put(key, value);
    }
}
