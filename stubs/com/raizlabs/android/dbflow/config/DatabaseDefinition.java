// Stand-in for DBFlow 4's DatabaseDefinition: the open database. The registered database class is
// a SQLiteOpenHelper taking a Context: it names the file (so the configured extension is already
// in its name) and owns the schema, which the adapters' tables are part of.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

public class DatabaseDefinition {
    private final SQLiteOpenHelper helper;
    private final AndroidDatabase wrapper;

    DatabaseDefinition(Context context, DatabaseConfig config) {
        try {
            helper = (SQLiteOpenHelper) config.databaseClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot open database " + config.databaseClass.getName(), e);
        }
        wrapper = new AndroidDatabase(helper.getWritableDatabase());
    }

    public DatabaseWrapper getWritableDatabase() {
        return wrapper;
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }

    void close() {
        helper.close();
    }
}
