/*
 * Groups parsed INSERT statements by database and by the text before VALUES. Each group then runs
 * as a few multi-row INSERT … SELECT … UNION ALL SELECT statements of at most batchSize rows.
 * parseInsert splits one statement, and addPending files it under its database key and prefix.
 * flushBatches cuts each pending list into ranges, runs them through executeRange and empties the
 * groups. One lazily created instance is shared process-wide.
 */
package app.hybrid;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertBatcher {

    public static final boolean DEBUG_ENABLED = false;

    /**
     * Declared volatile so the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    static volatile InsertBatcher instance;

    int batchSize = 400;

    // batch key (database name + path) -> insert prefix -> pending statements
    Map<String, Map<String, List<InsertStatement>>> pendingStatements = new HashMap<>();

    public static InsertBatcher getInstance() {
        if (instance == null) {
            synchronized (InsertBatcher.class) {
                if (instance == null) {
                    instance = new InsertBatcher();
                }
            }
        }
        return instance;
    }

    public void onBegin(String dbName, String path) {
    }

    public void onEnd(String dbName, String path, SQLiteDatabase database) {
    }

    private void flushBatches(String dbName, String path, SQLiteDatabase db) {
        int count = 0;
        long start = System.currentTimeMillis();
        Map<String, List<InsertStatement>> groups = pendingStatements.get(batchKey(dbName, path));
        // Requires that a group map already exists under this database key.
        for (String key : groups.keySet()) {
            if (groups.get(key) == null || groups.get(key).size() == 0) {
                continue;
            }
            List<InsertStatement> statements = groups.get(key);
            List<Pair<Integer, Integer>> ranges = splitRanges(statements.size(), batchSize);
            for (Pair<Integer, Integer> range : ranges) {
                StringBuilder sql = new StringBuilder(key);
                executeRange(db, sql, statements, range.first, range.second);
            }
        }
        Logger.logWithTag("StatementInsertLogic", "批量执行时长 " + (System.currentTimeMillis() - start) + "  count = " + count);

        // Clears the groups but keeps their map registered under the key, so later addPending
        // calls still find it.
        groups.clear();
    }

    /**
     * Returns inclusive index pairs. Example: count 1000 and size 400 give times 2, so (0,399) and
     * (400,799), and the remainder 200 adds (800,999). Count 300 gives the single pair (0,299).
     */
    private List<Pair<Integer, Integer>> splitRanges(int count, int size) {
        List<Pair<Integer, Integer>> temp = new ArrayList<>();
        if (count <= size) {
            temp.add(new Pair(0, count - 1));
        } else {
            int times = count / size;
            for (int i = 0; i < times; i++) {
                temp.add(new Pair(i * size, (i + 1) * size - 1));
            }
            // remaining statements after the last full batch
            if (count % size != 0) {
                temp.add(new Pair(times * size, count - 1));
            }
        }

        return temp;
    }

    private void executeRange(SQLiteDatabase db, StringBuilder sqlBuilder, final List<InsertStatement> statements,
                              int start, int end) {
        for (int i = start; i <= end; i++) {
            InsertStatement statement = statements.get(i);
            if (i == start) {
                // The first row follows the prefix with SELECT and each later row with UNION ALL
                // SELECT. For example, rows "1,'x'" and "2,'y'" become "INSERT INTO t(a,b)  SELECT
                // 1,'x' UNION ALL SELECT 2,'y'".
                sqlBuilder.append(" SELECT ");
            } else if (i <= statements.size() - 1) {
                sqlBuilder.append(" UNION ALL SELECT ");
            }
            sqlBuilder.append(statement.valuesSql);
        }
        db.execSQL(sqlBuilder.toString());

        sqlBuilder.setLength(0);
    }

    public boolean tryBatchInsert(String dbName, String path, String sqlData, SQLiteDatabase db) {
        return false;
    }

    private void addPending(String dbName, String path, InsertStatement statement) {
        // Needs a group map already present for this database key; only the per-prefix list is
        // created on demand.
        Map<String, List<InsertStatement>> group = pendingStatements.get(batchKey(dbName, path));
        List<InsertStatement> list = group.get(statement.insertPrefix);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(statement);
        group.put(statement.insertPrefix, list);
    }

    private String batchKey(String dbName, String path) {
        return dbName + path;
    }

    public InsertStatement parseInsert(String sql) {
        // Only text starting with exactly "insert into" or "INSERT INTO" is recognised; other
        // casing, leading spaces, null or empty text give null.
        if (TextUtils.isEmpty(sql) || (!sql.startsWith("insert into") && !sql.startsWith("INSERT INTO"))) {
            return null;
        }
        // The keyword is found case-insensitively. Example: "INSERT INTO t(a) VALUES (5)" gives
        // prefix "INSERT INTO t(a) " and valuesSql "5", the text between the first "(" and the
        // last ")" after the keyword.
        int index = sql.toLowerCase().indexOf("values");
        InsertStatement statement = new InsertStatement();
        statement.insertPrefix = sql.substring(0, index);
        sql = sql.substring(index + "values".length());
        sql = sql.substring(sql.indexOf("(") +1, sql.lastIndexOf(")"));
        statement.valuesSql = sql;
        statement.parsed = true;
        return statement;
    }

    static class InsertStatement {

        String insertPrefix;
        String[] columns;
        String valuesSql;
        boolean parsed = false;
    }
}
