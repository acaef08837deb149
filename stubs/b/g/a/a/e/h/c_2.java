// Stand-in for DBFlow 4's ModelSaver (shrunk name): runs a model's insert, update and delete
// statements as its adapter writes and binds them.
package b.g.a.a.e.h;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class c_2<T> {
    protected ModelAdapter<T> adapter;

    public void setModelAdapter(ModelAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public boolean save(T model, DatabaseWrapper wrapper) {
        return adapter.h(model, wrapper) ? update(model, wrapper) : insert(model, wrapper) > -1;
    }

    /** The new row id, or -1. */
    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.K());
        try {
            adapter.e(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.P());
        try {
            adapter.d(statement, model);
            return statement.executeUpdateDelete() != 0;
        } finally {
            statement.close();
        }
    }

    /** A deleted model's auto-increment key is set back to 0. */
    public boolean delete(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.H());
        try {
            adapter.a(statement, model);
            boolean deleted = statement.executeUpdateDelete() != 0;
            if (deleted) adapter.Z(model, 0);
            return deleted;
        } finally {
            statement.close();
        }
    }
}
