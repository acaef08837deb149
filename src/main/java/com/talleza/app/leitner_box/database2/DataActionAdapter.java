/*
 * Maps DataAction objects to and from the `data_action` SQLite table for DBFlow. The bind methods
 * fill the `?` slots of the SQL strings from the query getters, so the slot numbers in each must
 * follow that string's column order. Every column is a plain integer with no null handling on
 * write. Row identity rests on id for exists, update and delete, and updateAutoIncrement stores
 * the id SQLite assigns after an insert.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class DataActionAdapter extends ModelAdapter<DataAction> {
    public static final Property<Integer> ID = new Property<Integer>(DataAction.class, "id");

    public static final Property<Integer> TABLE_ID = new Property<Integer>(DataAction.class, "table_id");

    public static final Property<Integer> ROW_ID = new Property<Integer>(DataAction.class, "row_id");

    /**
     * The column is named _action, not action, and both loadFromCursor and every query string use
     * that spelling.
     */
    public static final Property<Integer> ACTION = new Property<Integer>(DataAction.class, "_action");

    public static final Property<Integer> VERSION = new Property<Integer>(DataAction.class, "version");

    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, TABLE_ID, ROW_ID, ACTION, VERSION};

    @Override
    public final Number getAutoIncrementingId(DataAction data_action) {
        return data_action.getId();
    }

    @Override
    public final String getTableName() {
        return "`data_action`";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, DataAction data_action) {
        data_action.setId(cursor.getIntOrDefault("id"));
        data_action.setTableId(cursor.getIntOrDefault("table_id"));
        data_action.setRowId(cursor.getIntOrDefault("row_id"));
        data_action.setAction(cursor.getIntOrDefault("_action"));
        data_action.setVersion(cursor.getIntOrDefault("version"));
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, DataAction data_action) {
        statement.bindLong(1, data_action.getId());
    }

    @Override
    public final void bindToInsertValues(DatabaseStatement statement, DataAction data_action, int n) {
        statement.bindLong(n + 1, data_action.getTableId());
        statement.bindLong(n + 2, data_action.getRowId());
        statement.bindLong(n + 3, data_action.getAction());
        statement.bindLong(n + 4, data_action.getVersion());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, DataAction data_action) {
        statement.bindLong(1, data_action.getId());
        this.bindToInsertValues(statement, data_action, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, DataAction data_action) {
        statement.bindLong(1, data_action.getId());
        statement.bindLong(2, data_action.getTableId());
        statement.bindLong(3, data_action.getRowId());
        statement.bindLong(4, data_action.getAction());
        statement.bindLong(5, data_action.getVersion());
        statement.bindLong(6, data_action.getId());
    }

    @Override
    public final boolean exists(DataAction data_action, DatabaseWrapper wrapper) {
        // An id of 0 or below is treated as unsaved without touching the database. Otherwise a
        // count query on this id decides.
        return data_action.getId() > 0 && SQLite.selectCountOf().from(DataAction.class).where(this.getPrimaryConditionClause(data_action)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(DataAction data_action) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.is(data_action.getId()));
        return clause;
    }

    @Override
    public final void updateAutoIncrement(DataAction data_action, Number numberObject) {
        // Copies the generated row id into the object, narrowed to int by intValue.
        data_action.setId(numberObject.intValue());
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `data_action`(`id`,`table_id`,`row_id`,`_action`,`version`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Only id is constrained, so duplicate combinations of table_id, row_id, _action and
        // version are all accepted.
        return "CREATE TABLE IF NOT EXISTS `data_action`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `table_id` INTEGER, `row_id` INTEGER, `_action` INTEGER, `version` INTEGER)";
    }

    @Override
    public final Class<DataAction> getModelClass() {
        return DataAction.class;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves id out so SQLite assigns it; the four slots match bindToInsertValues with n = 0.
        return "INSERT INTO `data_action`(`table_id`,`row_id`,`_action`,`version`) VALUES (?,?,?,?)";
    }

    @Override
    public final DataAction newInstance() {
        return new DataAction();
    }

    @Override
    public final ModelSaver<DataAction> createSingleModelSaver() {
        // Saves through the id-less insert query and then takes the new id back through
        // updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `data_action` SET `id`=?,`table_id`=?,`row_id`=?,`_action`=?,`version`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `data_action` WHERE `id`=?";
    }

    public DataActionAdapter(DatabaseDefinition definition) {
        super(definition);
    }

}
