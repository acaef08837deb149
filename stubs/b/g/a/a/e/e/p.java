// Stand-in for DBFlow 4's SQLite (shrunk name): where each query starts.
package b.g.a.a.e.e;

import b.g.a.a.e.e.v.a_2;

public final class p {
    private p() {
    }

    /** select(properties): every column when none is named */
    public static Select b(a_2... properties) {
        StringBuilder columns = new StringBuilder();
        for (a_2 property : properties) {
            if (columns.length() > 0) columns.append(',');
            columns.append(property.getQuery());
        }
        return new Select("SELECT " + (properties.length == 0 ? "*" : columns) + " FROM ", false);
    }

    /** selectCountOf() */
    public static Select c() {
        return new Select("SELECT COUNT(*) FROM ", true);
    }

    /** delete() */
    public static Select a() {
        return new Select("DELETE FROM ", false);
    }

    /** update(table) */
    public static <T> Query<T> d(Class<T> table) {
        return new Query<>(table, "UPDATE ", false);
    }
}
