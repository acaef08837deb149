// Stand-in for DBFlow 4's OperatorGroup (shrunk name): conditions joined with AND.
package b.g.a.a.e.e;

import java.util.ArrayList;
import java.util.List;

public class n implements SQLOperator {
    private final List<SQLOperator> operators = new ArrayList<>();

    /** clause */
    public static n u() {
        return new n();
    }

    /** and */
    public n s(SQLOperator operator) {
        operators.add(operator);
        return this;
    }

    @Override
    public void appendTo(StringBuilder sql, List<Object> args) {
        sql.append('(');
        for (int index = 0; index < operators.size(); index++) {
            if (index > 0) sql.append(" AND ");
            operators.get(index).appendTo(sql, args);
        }
        sql.append(')');
    }
}
