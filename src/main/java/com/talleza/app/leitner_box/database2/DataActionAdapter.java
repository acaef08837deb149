package com.talleza.app.leitner_box.database2;

import b.g.a.a.e.e.n;
import b.g.a.a.e.e.p;

/**
 * Maps DataAction to the `data_action` table; every bind, read and SQL string here must list the
 * columns in the same order: id, table_id, row_id, _action, version.
 */
public final class DataActionAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<DataAction> {
    public static final b.g.a.a.e.e.v.b_2<Integer> ID = new b.g.a.a.e.e.v.b_2<Integer>(DataAction.class, "id");

    public static final b.g.a.a.e.e.v.b_2<Integer> TABLE_ID = new b.g.a.a.e.e.v.b_2<Integer>(DataAction.class, "table_id");

    public static final b.g.a.a.e.e.v.b_2<Integer> ROW_ID = new b.g.a.a.e.e.v.b_2<Integer>(DataAction.class, "row_id");

    public static final b.g.a.a.e.e.v.b_2<Integer> ACTION = new b.g.a.a.e.e.v.b_2<Integer>(DataAction.class, "_action");

    public static final b.g.a.a.e.e.v.b_2<Integer> VERSION = new b.g.a.a.e.e.v.b_2<Integer>(DataAction.class, "version");

    public static final b.g.a.a.e.e.v.a_2[] ALL_COLUMN_PROPERTIES = {ID, TABLE_ID, ROW_ID, ACTION, VERSION};

    @Override
    public final Number B(DataAction data_action) {
        return data_action.getId();
    }

    @Override
    public final String b() {
        return "`data_action`";
    }

    @Override
    public final void p(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, DataAction data_action) {
        data_action.setId(cursor.i("id"));
        data_action.setTableId(cursor.i("table_id"));
        data_action.setRowId(cursor.i("row_id"));
        data_action.setAction(cursor.i("_action"));
        data_action.setVersion(cursor.i("version"));
    }

    @Override
    public final void a(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, DataAction data_action) {
        statement.l(1, data_action.getId());
    }

    @Override
    public final void e(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, DataAction data_action, int n) {
        statement.l(n + 1, data_action.getTableId());
        statement.l(n + 2, data_action.getRowId());
        statement.l(n + 3, data_action.getAction());
        statement.l(n + 4, data_action.getVersion());
    }

    @Override
    public final void u(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, DataAction data_action) {
        statement.l(1, data_action.getId());
        // Offset 1 keeps id at position 1 and shifts the other four to positions 2 to 5, matching
        // the insert that lists id first.
        this.e(statement, data_action, 1);
    }

    @Override
    public final void d(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, DataAction data_action) {
        statement.l(1, data_action.getId());
        statement.l(2, data_action.getTableId());
        statement.l(3, data_action.getRowId());
        statement.l(4, data_action.getAction());
        statement.l(5, data_action.getVersion());
        statement.l(6, data_action.getId());
    }

    @Override
    public final boolean h(DataAction data_action, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Rows with id 0 or less are never queried and always count as absent.
        return data_action.getId() > 0 && p.c().a(DataAction.class).y(this.m(data_action)).i(wrapper);
    }

    @Override
    public final n m(DataAction data_action) {
        n clause = n.u();
        clause.s(ID.e(data_action.getId()));
        return clause;
    }

    @Override
    public final void Z(DataAction data_action, Number numberObject) {
        data_action.setId(numberObject.intValue());
    }

    @Override
    public final String D() {
        return "INSERT INTO `data_action`(`id`,`table_id`,`row_id`,`_action`,`version`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String E() {
        // AUTOINCREMENT means a deleted id is not handed out again.
        return "CREATE TABLE IF NOT EXISTS `data_action`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `table_id` INTEGER, `row_id` INTEGER, `_action` INTEGER, `version` INTEGER)";
    }

    @Override
    public final Class<DataAction> j() {
        return DataAction.class;
    }

    @Override
    public final String K() {
        // Leaves id out so the database assigns it; the new key is then written back through the
        // id setter above.
        return "INSERT INTO `data_action`(`table_id`,`row_id`,`_action`,`version`) VALUES (?,?,?,?)";
    }

    @Override
    public final DataAction s() {
        return new DataAction();
    }

    @Override
    public final b.g.a.a.e.h.c_2<DataAction> w() {
        return new b.g.a.a.e.h.a_2<>();
    }

    @Override
    public final String P() {
        return "UPDATE `data_action` SET `id`=?,`table_id`=?,`row_id`=?,`_action`=?,`version`=? WHERE `id`=?";
    }

    @Override
    public final String H() {
        return "DELETE FROM `data_action` WHERE `id`=?";
    }

    public DataActionAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition definition) {
        super(definition);
    }

}
