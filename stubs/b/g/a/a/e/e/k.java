// Stand-in for DBFlow 4's Method (shrunk name): an SQL function of a column, to select.
package b.g.a.a.e.e;

import b.g.a.a.e.e.v.a_2;

public class k implements a_2 {
    private final String query;

    private k(String function, a_2 property) {
        query = function + "(" + property.getQuery() + ")";
    }

    /** count */
    public static k o(a_2 property) {
        return new k("COUNT", property);
    }

    /** max */
    public static k q(a_2 property) {
        return new k("MAX", property);
    }

    @Override
    public String getQuery() {
        return query;
    }
}
