// Stand-in: DBFlow 4's statement over Android's SQLiteStatement, under its shrunk name.
package com.raizlabs.android.dbflow.structure.j;

import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

public class g_2 implements DatabaseStatement {
    private final SQLiteStatement statement;

    public g_2(SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public void l(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void h(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void c(int index, String value) {
        if (value == null) statement.bindNull(index);
        else statement.bindString(index, value);
    }

    @Override
    public void e(int index, Number value) {
        statement.bindLong(index, value.longValue());
    }

    @Override
    public void d(int index, Number value) {
        if (value == null) statement.bindNull(index);
        else e(index, value);
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void close() {
        statement.close();
    }
}
