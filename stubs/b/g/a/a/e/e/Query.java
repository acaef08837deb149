// Stand-in for DBFlow 4's From, Set, Join and Where (shrunk member names): builds one SELECT,
// UPDATE or DELETE with bound values and runs it on the app database.
package b.g.a.a.e.e;

import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.j.j;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Query<T> {
    public interface SingleResultCallback<T> {
        void onSingleQueryResult(Object transaction, T result);
    }

    private final Class<T> table;
    private final String head;
    private final boolean count;
    private final StringBuilder set = new StringBuilder();
    private final StringBuilder joins = new StringBuilder();
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<Object> setArgs = new ArrayList<>();
    private final List<Object> joinArgs = new ArrayList<>();

    Query(Class<T> table, String head, boolean count) {
        this.table = table;
        this.head = head;
        this.count = count;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.h(table);
    }

    private DatabaseWrapper database() {
        return adapter().getDatabase().getWritableDatabase();
    }

    /** set (of an update) */
    public Query<T> a(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            if (set.length() > 0) set.append(',');
            operator.appendTo(set, setArgs);
        }
        return this;
    }

    /** where */
    public Query<T> y(SQLOperator... operators) {
        for (SQLOperator operator : operators) conditions.add(operator);
        return this;
    }

    /** and */
    public Query<T> w(SQLOperator operator) {
        conditions.add(operator);
        return this;
    }

    /** leftOuterJoin */
    public Query<T> B(Class<?> other) {
        joins.append(" LEFT OUTER JOIN ").append(FlowManager.h(other).b());
        return this;
    }

    /** on (of the last join) */
    public Query<T> b(SQLOperator on) {
        joins.append(" ON ");
        on.appendTo(joins, joinArgs);
        return this;
    }

    private String sql(List<Object> args) {
        StringBuilder sql = new StringBuilder(head).append(adapter().b());
        if (set.length() > 0) {
            sql.append(" SET ").append(set);
            args.addAll(setArgs);
        }
        sql.append(joins);
        args.addAll(joinArgs);
        for (int index = 0; index < conditions.size(); index++) {
            sql.append(index == 0 ? " WHERE " : " AND ");
            conditions.get(index).appendTo(sql, args);
        }
        return sql.toString();
    }

    /** query: the rows as a cursor */
    public j n() {
        List<Object> args = new ArrayList<>();
        String sql = sql(args);
        String[] values = new String[args.size()];
        for (int index = 0; index < values.length; index++) {
            Object value = args.get(index);
            values[index] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return (j) database().rawQuery(sql, values);
    }

    /** execute (an update or a delete) */
    public void g() {
        List<Object> args = new ArrayList<>();
        String sql = sql(args);
        for (int index = 0; index < args.size(); index++) {
            if (args.get(index) instanceof Boolean) args.set(index, (Boolean) args.get(index) ? 1 : 0);
        }
        database().execSQL(sql, args.toArray());
    }

    /** querySingle: the first row's model, or null */
    public T v() {
        try (Cursor cursor = n()) {
            return cursor.moveToFirst() ? adapter().load((j) cursor) : null;
        }
    }

    /** queryList */
    public List<T> u() {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = n()) {
            while (cursor.moveToNext()) models.add(adapter().load((j) cursor));
        }
        return models;
    }

    /** count: the first column of the first row, as the count queries select it */
    public long e() {
        try (Cursor cursor = n()) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        }
    }

    /** hasData */
    public boolean h() {
        if (count) return e() > 0;
        try (Cursor cursor = n()) {
            return cursor.moveToFirst();
        }
    }

    /** hasData on the given database (it is always the app database) */
    public boolean i(DatabaseWrapper wrapper) {
        return h();
    }

    /** queryCustomList: each row into a query model, a field from the column its @Column names */
    public <Q> List<Q> t(Class<Q> model) {
        List<Q> rows = new ArrayList<>();
        try (Cursor cursor = n()) {
            while (cursor.moveToNext()) {
                Q row = model.getDeclaredConstructor().newInstance();
                for (Field field : model.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    Column column = field.getAnnotation(Column.class);
                    int index = cursor.getColumnIndex(column != null && !column.name().isEmpty() ? column.name() : field.getName());
                    if (index == -1 || cursor.isNull(index)) continue;
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) field.set(row, cursor.getInt(index));
                    else if (type == long.class || type == Long.class) field.set(row, cursor.getLong(index));
                    else if (type == boolean.class || type == Boolean.class) field.set(row, cursor.getInt(index) == 1);
                    else field.set(row, cursor.getString(index));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load " + model.getName(), e);
        }
        return rows;
    }

    /** async */
    public AsyncQuery p() {
        return new AsyncQuery();
    }

    /** The asynchronous form of querySingle (run on the caller's thread). */
    public final class AsyncQuery {
        private SingleResultCallback<T> callback;

        /** querySingleResultCallback */
        public AsyncQuery j(SingleResultCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        /** execute */
        public void i() {
            T result = v();
            if (callback != null) callback.onSingleQueryResult(this, result);
        }
    }
}
