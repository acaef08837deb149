// Stand-in for DBFlow 4's From, Set, Join and Where: builds one SELECT,
// UPDATE or DELETE with bound values and runs it on the app database.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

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
        return FlowManager.getModelAdapter(table);
    }

    private DatabaseWrapper database() {
        return adapter().getDatabase().getWritableDatabase();
    }

    /** Of an update. */
    public Query<T> set(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            if (set.length() > 0) set.append(',');
            operator.appendTo(set, setArgs);
        }
        return this;
    }

    public Query<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) conditions.add(operator);
        return this;
    }

    public Query<T> and(SQLOperator operator) {
        conditions.add(operator);
        return this;
    }

    public Query<T> leftOuterJoin(Class<?> other) {
        joins.append(" LEFT OUTER JOIN ").append(FlowManager.getModelAdapter(other).getTableName());
        return this;
    }

    /** Of the last join. */
    public Query<T> on(SQLOperator on) {
        joins.append(" ON ");
        on.appendTo(joins, joinArgs);
        return this;
    }

    private String sql(List<Object> args) {
        StringBuilder sql = new StringBuilder(head).append(adapter().getTableName());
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

    /** The rows as a cursor. */
    public FlowCursor query() {
        List<Object> args = new ArrayList<>();
        String sql = sql(args);
        String[] values = new String[args.size()];
        for (int index = 0; index < values.length; index++) {
            Object value = args.get(index);
            values[index] = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
        }
        return (FlowCursor) database().rawQuery(sql, values);
    }

    /** Runs an update or a delete. */
    public void execute() {
        List<Object> args = new ArrayList<>();
        String sql = sql(args);
        for (int index = 0; index < args.size(); index++) {
            if (args.get(index) instanceof Boolean) args.set(index, (Boolean) args.get(index) ? 1 : 0);
        }
        database().execSQL(sql, args.toArray());
    }

    /** The first row's model, or null. */
    public T querySingle() {
        try (FlowCursor cursor = query()) {
            return cursor.moveToFirst() ? adapter().load(cursor) : null;
        }
    }

    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        try (FlowCursor cursor = query()) {
            while (cursor.moveToNext()) models.add(adapter().load(cursor));
        }
        return models;
    }

    /** The first column of the first row, as the count queries select it. */
    public long count() {
        try (Cursor cursor = query()) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        }
    }

    public boolean hasData() {
        if (count) return count() > 0;
        try (Cursor cursor = query()) {
            return cursor.moveToFirst();
        }
    }

    /** On the given database (it is always the app database). */
    public boolean hasData(DatabaseWrapper wrapper) {
        return hasData();
    }

    /** Each row into a query model, a field from the column its @Column names. */
    public <Q> List<Q> queryCustomList(Class<Q> model) {
        List<Q> rows = new ArrayList<>();
        try (Cursor cursor = query()) {
            while (cursor.moveToNext()) {
                Q row = model.getDeclaredConstructor().newInstance();
                // This stub fills fields by reflection, whereas DBFlow loads a query model through
                // its generated adapter. Here a field with no matching column, or with a null
                // value, keeps its default.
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

    public AsyncQuery async() {
        return new AsyncQuery();
    }

    /** The asynchronous form of querySingle (run on the caller's thread). */
    public final class AsyncQuery {
        private SingleResultCallback<T> callback;

        public AsyncQuery querySingleResultCallback(SingleResultCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public void execute() {
            T result = querySingle();
            // The callback's first argument is this AsyncQuery, not the transaction DBFlow passes.
            if (callback != null) callback.onSingleQueryResult(this, result);
        }
    }
}
