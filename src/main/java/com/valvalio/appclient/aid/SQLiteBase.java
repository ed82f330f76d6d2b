/*
 * Wraps an Android SQLite database file behind map-based helpers. The open helper creates no
 * tables and does nothing on a version change, so the schema must be set up by callers, for
 * example through execSQLsql. Reads go through query, which returns an open cursor; selectFirst
 * and select turn rows into column-name-to-string maps and close or leave the cursor to the
 * caller. insert, update and delete turn maps into ContentValues and an AND-joined where clause of
 * key=? terms.
 */
package com.valvalio.appclient.aid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SQLiteBase extends SQLiteOpenHelper {

    /**
     * Fixes version 1 and the default cursor factory, so onUpgrade is never reached through this
     * constructor.
     */
    public SQLiteBase(Context context, String name) {
        super(context, name, null, 1);
    }

    public SQLiteBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each value goes through toString, so numbers are stored as text; a null map value throws
     * NullPointerException.
     */
    private ContentValues parseCVValue(Map map) {
        Iterator it = map.keySet().iterator();
        ContentValues cv = new ContentValues();
        for (; it.hasNext(); ) {
            String key = it.next().toString();
            cv.put(key, map.get(key).toString());
        }
        return cv;
    }

    /**
     * Example: {id=5, type=a} yields "id=? and type=? " with args {"5","a"}, in the map's key
     * iteration order. An empty map makes setLength(-4) throw, so at least one condition is
     * required.
     */
    private Object[] parseCVCond(Map map) {
        Iterator it = map.keySet().iterator();
        StringBuffer buff = new StringBuffer();
        List list = new ArrayList();
        for (; it.hasNext(); ) {
            String key = it.next().toString();
            buff.append(key + "=? and ");
            Object value = map.get(key);
            list.add(value == null ? null : value.toString());
        }
        // Drops the trailing "and " but keeps one space, so "id=? and " becomes "id=? ".
        buff.setLength(buff.length() - 4);
        // the arguments must be a String[] for the delete and update calls
        return new Object[]{buff, list.toArray(new String[list.size()])};
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // The cursor is returned open; the caller must close it.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        return cur;
    }

    public Cursor query(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery(sql, selectionArgs);
        return cur;
    }

    public Map selectFirst(String sql, String[] selectionArgs) {
        Cursor cur = query(sql, selectionArgs);
        try {
        Map raw = new HashMap();
        // Callers must expect at least one row: with none, the cursor is not on a row and
        // getString throws CursorIndexOutOfBoundsException instead of an empty map being returned.
        cur.moveToFirst();
        String[] names = cur.getColumnNames();
        int len = names.length;
        for (int i = 0; i < len; i++) {
            // Every column is read with getString, so numbers arrive as text and SQL NULL as null.
            raw.put(names[i], cur.getString(i));
        }
        return raw;
        } finally {
            cur.close();
        }
    }

    public List<Map> select(String sql, String[] selectionArgs) {
        Cursor cur = query(sql, selectionArgs);
        try {
            return select(cur);
        } finally {
            cur.close();
        }
    }

    /**
     * Starts at the first row whatever the cursor's current position and leaves it past the last;
     * closing stays with the caller. An empty result yields an empty list because moveToFirst then
     * puts the cursor after the last row.
     */
    public List<Map> select(Cursor cur) {
        List<Map> result = new ArrayList<Map>();
        cur.moveToFirst();
        String[] names = cur.getColumnNames();
        while (!cur.isAfterLast()) {
            Map raw = new HashMap();
            int len = names.length;
            for (int i = 0; i < len; i++) {
                raw.put(names[i], cur.getString(i));
            }
            result.add(raw);
            cur.moveToNext();
        }
        return result;
    }

    public long insert(String table, Map value) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns the new row id, or -1 when the insert fails.
        long row = db.insert(table, null, parseCVValue(value));
        return row;
    }

    public int delete(String table, Map cond) {
        SQLiteDatabase db = getWritableDatabase();
        Object[] objs = parseCVCond(cond);
        // Returns how many rows were removed.
        return db.delete(table, objs[0].toString(), (String[]) objs[1]);
    }

    public int update(String table, Map value, Map cond) {
        SQLiteDatabase db = getWritableDatabase();
        Object[] objs = parseCVCond(cond);
        return db.update(table, parseCVValue(value), objs[0].toString(), (String[]) objs[1]);
    }

    /**
     * For statements without results, such as CREATE TABLE; any rows a SELECT would produce are
     * not returned.
     */
    public void execSQLsql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql, bindArgs);
    }

}
