/*
 * Carries a result code, a success flag and a lazily created map of named result values.
 */
package app.hybrid;

import java.util.HashMap;

public class ResultData {

    public int code;
    public boolean success;

    public HashMap<String, Object> data;

    public void putData(String key, Object value) {

        if (data == null) {
            data = new HashMap<>();
        }

        data.put(key, value);
    }
}
