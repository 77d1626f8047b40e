/*
 * Holds an integer task type plus a lazily created map of named extra values.
 */
package app.hybrid;

import java.util.HashMap;

public class ExtraData {

    public int taskType;
    public HashMap<String, Object> extras;

    public void putExtra(String key, Object value) {

        if (extras == null)
            extras = new HashMap<>();

        extras.put(key, value);
    }
}
