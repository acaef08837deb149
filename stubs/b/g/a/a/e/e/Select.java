// Stand-in for DBFlow 4's Select and Delete: the start of a query, waiting for its table.
package b.g.a.a.e.e;

public final class Select {
    private final String head;
    private final boolean count;

    Select(String head, boolean count) {
        this.head = head;
        this.count = count;
    }

    /** from */
    public <T> Query<T> a(Class<T> table) {
        return new Query<>(table, head, count);
    }
}
