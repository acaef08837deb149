// Stand-in for DBFlow 4's ModelAdapter: the contract the app's generated adapters implement
// and the save/insert/update/delete built on it.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition database;
    private ModelSaver<T> saver;

    public ModelAdapter(DatabaseDefinition database) {
        this.database = database;
    }

    public DatabaseDefinition getDatabase() {
        return database;
    }

    public abstract Class<T> getModelClass();

    /** Quoted. */
    public abstract String getTableName();

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    /** The columns after the key, from start + 1. */
    public abstract void bindToInsertValues(DatabaseStatement statement, T model, int start);

    /** Every column of the full insert. */
    public void bindToStatement(DatabaseStatement statement, T model) {
        bindToInsertValues(statement, model, 0);
    }

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract T newInstance();

    public abstract String getCreationQuery();

    /** The insert of every column. */
    public abstract String getCompiledStatementQuery();

    /** The insert without the auto-increment key. */
    public String getInsertStatementQuery() {
        return getCompiledStatementQuery();
    }

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    public Number getAutoIncrementingId(T model) {
        throw new UnsupportedOperationException(getModelClass().getName() + " has no auto-increment key");
    }

    public void updateAutoIncrement(T model, Number id) {
    }

    public ModelSaver<T> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    private ModelSaver<T> saver() {
        if (saver == null) {
            saver = createSingleModelSaver();
            saver.setModelAdapter(this);
        }
        return saver;
    }

    public boolean exists(T model) {
        return exists(model, database.getWritableDatabase());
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
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }
}
