// Stand-in for DBFlow 4's FlowCursor: reads that give a default for a missing column or NULL.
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

    /** 0 when absent. */
    public int getIntOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getInt(index);
    }

    public int getIntOrDefault(int index, int defaultValue) {
        return absent(index) ? defaultValue : getInt(index);
    }

    public Integer getIntOrDefault(String column, Integer defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : Integer.valueOf(getInt(index));
    }

    /** 0 when absent. */
    public long getLongOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getLong(index);
    }

    public Long getLongOrDefault(String column, Long defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : Long.valueOf(getLong(index));
    }

    /** null when absent. */
    public String getStringOrDefault(String column) {
        return getStringOrDefault(column, null);
    }

    public String getStringOrDefault(String column, String defaultValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defaultValue : getString(index);
    }

    public boolean getBoolean(int index) {
        return getInt(index) == 1;
    }
}
