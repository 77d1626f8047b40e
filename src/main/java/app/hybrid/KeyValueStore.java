package app.hybrid;

import java.util.Map;

/**
 * 键值对存储
 */
public interface KeyValueStore {

    boolean put(String key, String value);

    String get(String key);

    boolean remove(String key);

    boolean removeAll();

    Map<String, String> getAll();
}
