/*
 * Maps AppPackage objects to and from the `packages` SQLite table for DBFlow's ModelAdapter
 * machinery. DBFlow fills the `?` slots of the SQL strings returned by the query getters through
 * the matching bind methods, so each bind method's slot numbers must follow the column order of
 * its string. Every insert, update, delete and exists path identifies a row by id, and
 * updateAutoIncrement writes the database-assigned id back into the object after an insert. A null
 * or missing setting_id is treated as 1 both when reading and when writing.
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

public final class AppPackageAdapter extends ModelAdapter<AppPackage> {
    public static final Property<Integer> ID = new Property<Integer>(AppPackage.class, "id");

    public static final Property<String> NAME = new Property<String>(AppPackage.class, "name");

    public static final Property<Integer> LABEL_COLOR = new Property<Integer>(AppPackage.class, "label_color");

    public static final Property<Integer> SETTING_ID = new Property<Integer>(AppPackage.class, "setting_id");

    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, NAME, LABEL_COLOR, SETTING_ID};

    @Override
    public final Number getAutoIncrementingId(AppPackage appPackage) {
        return appPackage.id;
    }

    @Override
    public final String getTableName() {
        return "`packages`";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, AppPackage appPackage) {
        appPackage.id = cursor.getIntOrDefault("id");
        appPackage.name = cursor.getStringOrDefault("name");
        appPackage.labelColor = cursor.getIntOrDefault("label_color");
        // A NULL or missing setting_id column loads as 1, the same value the bind methods store
        // for a null settingId.
        appPackage.settingId = cursor.getIntOrDefault("setting_id", 1);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, AppPackage appPackage) {
        statement.bindLong(1, appPackage.id);
    }

    @Override
    public final void bindToInsertValues(DatabaseStatement statement, AppPackage appPackage, int n) {
        statement.bindStringOrNull(n + 1, appPackage.name);
        statement.bindLong(n + 2, appPackage.labelColor);
        // A null settingId is stored as 1. For example, a new package with no settingId gets
        // setting_id 1 in the row.
        if (appPackage.settingId != null) {
            statement.bindNumber(n + 3, appPackage.settingId);
        } else {
            statement.bindLong(n + 3, 1L);
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, AppPackage appPackage) {
        statement.bindLong(1, appPackage.id);
        this.bindToInsertValues(statement, appPackage, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, AppPackage appPackage) {
        // Slots 1 to 4 are the SET values and slot 5 is the WHERE id; because both carry the same
        // id, the row keeps its key.
        statement.bindLong(1, appPackage.id);
        statement.bindStringOrNull(2, appPackage.name);
        statement.bindLong(3, appPackage.labelColor);
        if (appPackage.settingId != null) {
            statement.bindNumber(4, appPackage.settingId);
        } else {
            statement.bindLong(4, 1L);
        }
        statement.bindLong(5, appPackage.id);
    }

    @Override
    public final boolean exists(AppPackage appPackage, DatabaseWrapper wrapper) {
        // An id of 0 or below counts as not yet saved and skips the query. Otherwise a count query
        // on this id decides.
        return appPackage.id > 0 && SQLite.selectCountOf().from(AppPackage.class).where(this.getPrimaryConditionClause(appPackage)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(AppPackage appPackage) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.is(appPackage.id));
        return clause;
    }

    @Override
    public final void updateAutoIncrement(AppPackage appPackage, Number numberObject) {
        // Receives the row id SQLite generated on insert; intValue narrows it to the int field.
        appPackage.id = numberObject.intValue();
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `packages`(`id`,`name`,`label_color`,`setting_id`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // name is UNIQUE, so inserting a second package with a name already in the table fails.
        return "CREATE TABLE IF NOT EXISTS `packages`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `name` TEXT UNIQUE ON CONFLICT FAIL, `label_color` INTEGER, `setting_id` INTEGER)";
    }

    @Override
    public final Class<AppPackage> getModelClass() {
        return AppPackage.class;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `packages`(`name`,`label_color`,`setting_id`) VALUES (?,?,?)";
    }

    @Override
    public final AppPackage newInstance() {
        return new AppPackage();
    }

    @Override
    public final ModelSaver<AppPackage> createSingleModelSaver() {
        // Pairs with getInsertStatementQuery, which leaves id out so SQLite assigns it and
        // updateAutoIncrement can copy it back.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `packages` SET `id`=?,`name`=?,`label_color`=?,`setting_id`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `packages` WHERE `id`=?";
    }

    public AppPackageAdapter(DatabaseDefinition definition) {
        super(definition);
    }

}
