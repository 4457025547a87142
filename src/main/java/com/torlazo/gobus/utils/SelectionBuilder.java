/*
 * Collects a table and a WHERE clause step by step, then runs one SQLiteDatabase query with them,
 * with no grouping; query uses whatever table was last set.
 */
package com.torlazo.gobus.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a table query from selections joined with AND, each with its own arguments.
 */
public class SelectionBuilder {

    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * An empty or null selection is skipped together with its arguments. Each clause is wrapped in
     * parentheses so an OR stays inside it: where("a=?", "1").where("b=? OR c=?", "2", "3") gives
     * "(a=?) AND (b=? OR c=?)" with arguments 1, 2, 3.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, mSelection.toString(),
                mSelectionArgs.toArray(new String[mSelectionArgs.size()]), null, null, orderBy);
    }
}
