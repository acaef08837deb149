// Stand-in for DBFlow 4's Property (shrunk name): a column of a model's table.
package b.g.a.a.e.e.v;

import b.g.a.a.e.e.Operator;

import com.raizlabs.android.dbflow.config.FlowManager;

public class b_2<T> implements a_2 {
    private final Class<?> table;
    private final String column;
    private final boolean withTable;

    public b_2(Class<?> table, String column) {
        this(table, column, false);
    }

    private b_2(Class<?> table, String column, boolean withTable) {
        this.table = table;
        this.column = column;
        this.withTable = withTable;
    }

    /** allProperty: every column of the table */
    public static b_2<Object> a(Class<?> table) {
        return new b_2<>(table, "*", true);
    }

    /** withTable */
    public b_2<T> i() {
        return new b_2<>(table, column, true);
    }

    /** eq (in a WHERE clause) */
    public Operator h(T value) {
        return new Operator(getQuery(), value, null);
    }

    /** eq (in a SET clause) */
    public Operator e(T value) {
        return h(value);
    }

    /** eq another column */
    public Operator b(a_2 other) {
        return new Operator(getQuery(), null, other.getQuery());
    }

    @Override
    public String getQuery() {
        String name = "*".equals(column) ? column : "`" + column + "`";
        return withTable ? FlowManager.h(table).b() + "." + name : name;
    }
}
