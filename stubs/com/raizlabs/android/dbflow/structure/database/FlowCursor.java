// Stand-in for DBFlow 4's FlowCursor: reads that give a default for a missing column or NULL
// (shrunk names as the adapters call them).
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private boolean absent(int index) {
        return index == -1 || isNull(index);
    }

    /** getIntOrDefault(column): 0 when absent */
    public int i(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getInt(index);
    }

    /** getIntOrDefault(index, default) */
    public int g(int index, int defaultValue) {
        return absent(index) ? defaultValue : getInt(index);
    }

    /** getIntOrDefault(column, default) */
    public Integer o(String column, Integer defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : Integer.valueOf(getInt(index));
    }

    /** getLongOrDefault(column): 0 when absent */
    public long H(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getLong(index);
    }

    /** getLongOrDefault(column, default) */
    public Long N(String column, Long defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : Long.valueOf(getLong(index));
    }

    /** getLongOrDefault(column, default), the other shrunk name */
    public Long V(String column, Long defaultValue) {
        return N(column, defaultValue);
    }

    /** getStringOrDefault(column): null when absent */
    public String l0(String column) {
        return n0(column, null);
    }

    /** getStringOrDefault(column, default) */
    public String n0(String column, String defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : getString(index);
    }

    /** getBoolean(index) */
    public boolean b(int index) {
        return getInt(index) == 1;
    }
}
