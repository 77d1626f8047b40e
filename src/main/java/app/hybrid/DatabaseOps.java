/*
 * Operations for opening, closing, transacting on and querying named SQLite databases, each
 * located by name plus path. Opening takes JSON parameter text, and running or selecting SQL may
 * throw.
 */
package app.hybrid;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface DatabaseOps {

    boolean openDatabase(Context context, String param) throws JSONException;

    boolean closeDatabase(String name, String path, Context context);

    boolean transaction(String name, String path, String transactionState, Context context);

    boolean executeSql(String name, String path, String sql, Context context) throws Exception;

    List<Map<String, Object>> selectSql(String name, String path, String sql, Context context) throws Exception;
}
