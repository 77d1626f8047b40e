/*
 * Opens, closes, transacts on and queries SQLite database files named by a name and an optional
 * path, keeping open handles in the map shared through MDConstants.dbMap. Every operation rebuilds
 * the file path with resolveDbPath and keys the map by that path's hash code. So closing,
 * transactions and queries act only on a database that openDatabase opened with the same name and
 * path. openDatabase can first copy a database bundled in the app's assets into the app's
 * databases folder. Query results come back as lists of maps or as JSON array text.
 */
package app.hybrid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite数据库API
 */
public class SqliteDbHelper implements DatabaseOps {

    public static final String TAG = "MDDBHelper";
    /**
     * Shared with other code through MDConstants, so entries added or removed here are visible
     * wherever that map is read.
     */
    private Map<String, SQLiteDatabase> databases = MDConstants.dbMap;
    private SQLiteDatabase currentDb;

    AtomicInteger counter = new AtomicInteger(0);
    /**
     * Start time of the latest begin, used only for the duration log and shared by all databases.
     */
    long lastTransactionStart;

    @Override
    public boolean openDatabase(Context context, String sqlParam) throws JSONException {
        // Expects a JSON object with "name" and an optional "path"; malformed text throws
        // JSONException to the caller.
        JSONObject object = new JSONObject(sqlParam);
        String dbName = object.optString("name");
        if (MDTextUtil.isEmpty(dbName)) {
            ToastUtil.showMessage("数据库名称不能为空");
            return false;
        }

        String dbPath = object.optString("path");
        String dbDirPath = MDModlueUtil.getRealFilePath(object.optString("path"), context);
        String filePath = resolveDbPath(dbName, object.optString("path"), context);

        // An already open database returns true and reuses its handle. The key is taken before any
        // copy below, so the map stays keyed by the resolved path that later calls recompute, even
        // when the handle points at a copied file.
        String dbKey = hashKey(filePath);
        if (databases.containsKey(dbKey)) {
            return true;
        }

        // A resolved path starting with the widget URL prefix is replaced by a copy of the asset
        // under "widget/" plus the rest of the path, placed in the app's databases folder.
        if (filePath.startsWith(MDModlueUtil.URL_WIDGET_SECUREME)) {
            filePath = copyAssetDb(dbName, context, "widget/" + filePath.substring(MDModlueUtil.URL_WIDGET_SECUREME.length(), filePath.length()));
        }
        File dbFile = new File(filePath);

        // If the file is still missing but the raw path uses the widget prefix, the asset is
        // copied using the raw path instead.
        if (!dbFile.exists() && dbPath.startsWith(MDModlueUtil.URL_WIDGET_SECUREME)) {
            filePath = copyAssetDb(dbName, context, "widget/" + dbPath.substring(MDModlueUtil.URL_WIDGET_SECUREME.length(), dbPath.length()));
            dbFile = new File(filePath);
        }

        // ensureFileExists always returns true, so this branch always opens, and
        // openOrCreateDatabase creates the file when missing.
        if (ensureFileExists(filePath, dbDirPath)) {
            currentDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

            if (currentDb != null) {
                databases.put(dbKey, currentDb);
            } else
                return false;
        } else
            return false;

        return true;
    }

    /**
     * Creates the directory, then an empty file, only when the directory was missing; an existing
     * directory leaves the file alone. IOException is printed, and the result is true in every
     * case.
     */
    public boolean ensureFileExists(String filePath, String dbDirPath) {
        File file = new File(filePath);
        File dirFile = new File(dbDirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Copies the asset to /data/data/<package>/databases/<name> only when the directory or the
     * file is missing, so an existing copy is kept and never refreshed. The target path is
     * returned in all cases, even after a failed copy that may leave an empty or partial file.
     */
    public String copyAssetDb(String name, Context context, String assetPath) {
        String fileName = "/data/data/" + context.getPackageName() + "/databases/" + name;
        String dirfile = "/data/data/" + context.getPackageName() + "/databases/";

        File theDir = new File(dirfile);
        File theFile = new File(fileName);

        OutputStream myOutput = null;
        InputStream myInput = null;
        byte buffer[] = new byte[1024];
        int length;

        if (!theDir.exists()) {
            try {
                theDir.mkdirs();
                if (!theFile.exists()) {
                    theFile.createNewFile();
                }

                myOutput = new FileOutputStream(fileName);
                //通过assets和名字获取一个InputStream
                myInput = context.getAssets().open(assetPath);
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myInput.close();
                myOutput.close();

                return fileName;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Covers the exception path; on success the streams were already closed inside the
                // try.
                closeStreams(myInput, myOutput);
            }

        } else if (!theFile.exists()) {
            try {
                theFile.createNewFile();

                myOutput = new FileOutputStream(fileName);
                //通过assets和名字获取一个InputStream
                myInput = context.getAssets().open(assetPath);
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myInput.close();
                myOutput.close();

                return fileName;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeStreams(myInput, myOutput);
            }
        }

        return fileName;
    }

    /**
     * Closes each non-null stream, printing and moving past an IOException so one failed close
     * does not skip the rest.
     */
    private static void closeStreams(Closeable... streams) {
        for (Closeable stream : streams) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: name "a.db" with an empty path gives the app sdcard path + "/" + "a.db". A
     * non-empty path goes through getRealFilePath and gets a separator unless the raw path already
     * ended with one.
     */
    private String resolveDbPath(String dbName, String path, Context context) {
        //如果用户没有指定数据库路径，则默认采用应用默认的数据库路径
        String dbPath;
        if (TextUtils.isEmpty(path)) {
            dbPath = MDFileUtil.getAppSdcardPath() + File.separator;
        } else {
            dbPath = MDModlueUtil.getRealFilePath(path, context);
            if (!path.endsWith(File.separator)) {
                dbPath += File.separator;
            }
        }
        return dbPath + dbName;
    }

    private String hashKey(String dbPath) {
        return String.valueOf(dbPath.hashCode());
    }


    @Override
    public boolean closeDatabase(String dbName, String path, Context context) {
        String filePath = resolveDbPath(dbName, path, context);
        String dbKey = hashKey(filePath);

        // Closes the handle and drops it from the shared map; an unopened database gives false.
        if (databases.containsKey(dbKey)) {
            databases.get(dbKey).close();
            databases.remove(dbKey);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean transaction(String dbName, String path, String transactionState, Context context) {
        String filePath = resolveDbPath(dbName, path, context);
        String dbKey = hashKey(filePath);
        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);

            if ("begin".equals(transactionState)) {
                InsertBatcher.getInstance().onBegin(dbName, path);
                db.beginTransaction();
                lastTransactionStart = System.currentTimeMillis();
                return true;

            } else if ("commit".equals(transactionState)) {
                // onEnd runs before the commit so anything InsertBatcher writes falls inside the
                // transaction; setTransactionSuccessful must precede endTransaction for the
                // changes to be kept.
                InsertBatcher.getInstance().onEnd(dbName, path, db);
                db.setTransactionSuccessful();
                db.endTransaction();
                MDModlueUtil.log("执行一次事务时长 --- " + (System.currentTimeMillis() - lastTransactionStart));
                lastTransactionStart = 0;
                return true;

            } else if ("rollback".equals(transactionState)) {
                // Ending without setTransactionSuccessful makes SQLite roll the transaction back.
                InsertBatcher.getInstance().onEnd(dbName, path, db);
                db.endTransaction();
                MDModlueUtil.log("执行一次事务时长 --- " + (System.currentTimeMillis() - lastTransactionStart));
                lastTransactionStart = 0;

                return true;
            }
        }

        // Reached for an unopened database or for any state other than the three names, which
        // match case-sensitively.
        return false;
    }


    @Override
    public boolean executeSql(String dbName, String path, String sqlData, Context context) throws Exception {
        String filePath = resolveDbPath(dbName, path, context);
        String dbKey = hashKey(filePath);

        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);

            // Runs the statement as given; SQL errors reach the caller as exceptions instead of a
            // false result.
            db.execSQL(sqlData);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<Map<String, Object>> selectSql(String dbName, String path, String sqlData, Context context) throws Exception {
        // Lets callers tell cases apart: an unopened database returns null, while a query with no
        // rows returns an empty list.
        List<Map<String, Object>> resultList = new ArrayList<>();

        String filePath = resolveDbPath(dbName, path, context);
        String dbKey = hashKey(filePath);

        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);
            Map<String, Object> map;

            Cursor cursor = db.rawQuery(sqlData, null);

            try {
                while (cursor.moveToNext()) {
                    map = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // NULL and BLOB columns match no case, so they are absent from the row
                        // map; integers come back as Long and reals as Double.
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_STRING:
                                map.put(cursor.getColumnName(i), cursor.getString(i));
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                map.put(cursor.getColumnName(i), cursor.getLong(i));
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                map.put(cursor.getColumnName(i), cursor.getDouble(i));
                                break;
                        }
                    }
                    resultList.add(map);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }

            return resultList;
        } else {
            return null;
        }
    }

    /**
     * Builds JSON array text straight from the cursor; an unopened database gives null, and a
     * query with no rows gives "[]".
     */
    public String selectJson(String dbName, String path, String sqlData, Context context) throws Exception {
        StringBuilder builder = new StringBuilder();

        String filePath = resolveDbPath(dbName, path, context);
        String dbKey = hashKey(filePath);

        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);

            Cursor cursor = db.rawQuery(sqlData, null);

            try {
                boolean first = true;
                builder.append("[");
                while (cursor.moveToNext()) {
                    if (!first) {
                        builder.append(",");
                    }

                    builder.append("{");
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_STRING:
                                // JSONObject.quote escapes and quotes string values, while column
                                // names go between quotes as they are.
                                builder.append("\"").append(cursor.getColumnName(i)).append("\"").append(":").append(JSONObject.quote(cursor.getString(i)));
                                if (i != (cursor.getColumnCount() - 1)) {
                                    builder.append(",");
                                }
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                builder.append("\"").append(cursor.getColumnName(i)).append("\"").append(":").append(cursor.getLong(i));
                                if (i != (cursor.getColumnCount() - 1)) {
                                    builder.append(",");
                                }
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                builder.append("\"").append(cursor.getColumnName(i)).append("\"").append(":").append(cursor.getDouble(i));
                                if (i != (cursor.getColumnCount() - 1)) {
                                    builder.append(",");
                                }
                                break;
                        }
                    }
                    // 末尾的列为NULL或blob时, 去掉多余的逗号
                    if (builder.charAt(builder.length() - 1) == ',') {
                        builder.setLength(builder.length() - 1);
                    }

                    builder.append("}");
                    first = false;
                }
            } finally {
                cursor.close();
            }
            builder.append("]");

            return builder.toString();
        } else {
            return null;
        }
    }
}
