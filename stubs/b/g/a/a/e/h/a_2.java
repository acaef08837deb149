// Stand-in for DBFlow 4's AutoIncrementModelSaver (shrunk name): a model without a key is
// inserted without it and gets the new row id; one with a key is inserted with it.
package b.g.a.a.e.h;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class a_2<T> extends c_2<T> {
    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        Number key = adapter.B(model);
        boolean hasKey = key != null && key.longValue() > 0;
        DatabaseStatement statement = wrapper.compileStatement(hasKey ? adapter.D() : adapter.K());
        try {
            if (hasKey) adapter.u(statement, model);
            else adapter.e(statement, model, 0);
            long id = statement.executeInsert();
            if (id > -1) adapter.Z(model, id);
            return id;
        } finally {
            statement.close();
        }
    }
}
