// Stand-in for DBFlow 4's ModelAdapter: the contract the app's generated adapters implement
// (shrunk member names, each named below) and the save/insert/update/delete built on it.
package com.raizlabs.android.dbflow.structure;

import b.g.a.a.e.e.n;
import b.g.a.a.e.h.c_2;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition database;
    private c_2<T> saver;

    public ModelAdapter(DatabaseDefinition database) {
        this.database = database;
    }

    public DatabaseDefinition getDatabase() {
        return database;
    }

    /** getModelClass */
    public abstract Class<T> j();

    /** getTableName, quoted */
    public abstract String b();

    /** bindToDeleteStatement */
    public abstract void a(DatabaseStatement statement, T model);

    /** bindToInsertValues: the columns after the key, from start + 1 */
    public abstract void e(DatabaseStatement statement, T model, int start);

    /** bindToStatement: every column of the full insert */
    public void u(DatabaseStatement statement, T model) {
        e(statement, model, 0);
    }

    /** bindToUpdateStatement */
    public abstract void d(DatabaseStatement statement, T model);

    /** exists */
    public abstract boolean h(T model, DatabaseWrapper wrapper);

    /** getPrimaryConditionClause */
    public abstract n m(T model);

    /** loadFromCursor */
    public abstract void p(FlowCursor cursor, T model);

    /** newInstance */
    public abstract T s();

    /** getCreationQuery */
    public abstract String E();

    /** getCompiledStatementQuery: the insert of every column */
    public abstract String D();

    /** getInsertStatementQuery: the insert without the auto-increment key */
    public String K() {
        return D();
    }

    /** getUpdateStatementQuery */
    public abstract String P();

    /** getDeleteStatementQuery */
    public abstract String H();

    /** getAutoIncrementingId */
    public Number B(T model) {
        throw new UnsupportedOperationException(j().getName() + " has no auto-increment key");
    }

    /** updateAutoIncrement */
    public void Z(T model, Number id) {
    }

    /** createSingleModelSaver */
    public c_2<T> w() {
        return new c_2<>();
    }

    private c_2<T> saver() {
        if (saver == null) {
            saver = w();
            saver.setModelAdapter(this);
        }
        return saver;
    }

    public boolean exists(T model) {
        return h(model, database.getWritableDatabase());
    }

    public boolean save(T model) {
        return saver().save(model, database.getWritableDatabase());
    }

    public long insert(T model) {
        return saver().insert(model, database.getWritableDatabase());
    }

    public boolean update(T model) {
        return saver().update(model, database.getWritableDatabase());
    }

    public boolean delete(T model) {
        return saver().delete(model, database.getWritableDatabase());
    }

    /** A new model loaded from the cursor's current row. */
    public T load(FlowCursor cursor) {
        T model = s();
        p(cursor, model);
        return model;
    }
}
