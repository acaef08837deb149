/*
 * Maps AnkiCardExtra objects to the anki_card_extras SQLite table for DBFlow. It names the table
 * and columns, supplies the SQL text for create, insert, update and delete, and binds model fields
 * to the numbered placeholders of those statements or reads them back from a cursor. The binding
 * methods and the query strings share one column order (id, uid, type, data, media_id, _action,
 * version), so a column that is added or moved must change in both. The id is an auto-increment
 * key, and AutoIncrementModelSaver writes the generated row id back through updateAutoIncrement.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AnkiCardExtraAdapter extends ModelAdapter<AnkiCardExtra> {

    public AnkiCardExtraAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AnkiCardExtra> getModelClass() {
        return AnkiCardExtra.class;
    }

    @Override
    public final String getTableName() {
        return "`anki_card_extras`";
    }

    public static final Property<Integer> ID = new Property<>(AnkiCardExtra.class, "id");

    public static final Property<Long> UID = new Property<>(AnkiCardExtra.class, "uid");

    public static final Property<Integer> TYPE = new Property<>(AnkiCardExtra.class, "type");

    public static final Property<String> DATA = new Property<>(AnkiCardExtra.class, "data");

    public static final Property<Long> MEDIA_ID = new Property<>(AnkiCardExtra.class, "media_id");

    /**
     * The action field is stored in a column named _action, and loadFromCursor reads that same
     * name, so the field name and the column name differ here.
     */
    public static final Property<Integer> ACTION = new Property<>(AnkiCardExtra.class, "_action");

    public static final Property<Integer> VERSION = new Property<>(AnkiCardExtra.class, "version");

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, AnkiCardExtra model) {
        statement.bindLong(1, model.getId());
    }

    // Binds the columns after the id, starting after the given index
    @Override
    public final void bindToInsertValues(DatabaseStatement statement, AnkiCardExtra model, int start) {
        // With start 1, as bindToStatement passes, uid lands at placeholder 2 after the id,
        // matching the compiled insert; with start 0 it lands at 1, matching the insert query that
        // has no id.
        statement.bindLong(start + 1, model.getUid());
        statement.bindLong(start + 2, model.getType());
        statement.bindStringOrNull(start + 3, model.getData());
        // bindNumberOrNull stores SQL NULL when mediaId is null, which loadFromCursor restores by
        // reading media_id with a null default.
        statement.bindNumberOrNull(start + 4, model.getMediaId());
        statement.bindLong(start + 5, model.getAction());
        statement.bindLong(start + 6, model.getVersion());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, AnkiCardExtra model) {
        // The id takes placeholder 1, and the six other columns follow at 2 through 7, filling all
        // seven placeholders of getCompiledStatementQuery.
        statement.bindLong(1, model.getId());
        bindToInsertValues(statement, model, 1);
    }

    // Binds every column, then the id again for the WHERE clause
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, AnkiCardExtra model) {
        statement.bindLong(1, model.getId());
        statement.bindLong(2, model.getUid());
        statement.bindLong(3, model.getType());
        statement.bindStringOrNull(4, model.getData());
        statement.bindNumberOrNull(5, model.getMediaId());
        statement.bindLong(6, model.getAction());
        statement.bindLong(7, model.getVersion());
        // Placeholder 8 is the WHERE id. The same id is also bound at placeholder 1, so an update
        // keeps the row's key and never renumbers it.
        statement.bindLong(8, model.getId());
    }

    @Override
    public final boolean exists(AnkiCardExtra model, DatabaseWrapper wrapper) {
        // An id of 0 or below means the model never got a row id, so the count query is skipped
        // and false is returned; for example, a new object with id 0 is reported as absent without
        // a database read.
        return model.getId() > 0 && SQLite.selectCountOf().from(AnkiCardExtra.class)
        .where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final Number getAutoIncrementingId(AnkiCardExtra model) {
        return model.getId();
    }

    @Override
    public final String getCreationQuery() {
        // Because id is AUTOINCREMENT, SQLite hands out ids that are not reused, and UNIQUE ON
        // CONFLICT FAIL makes an insert with a duplicate id fail.
        return "CREATE TABLE IF NOT EXISTS `anki_card_extras`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `uid` INTEGER, `type` INTEGER, `data` TEXT, `media_id` INTEGER, `_action` INTEGER, `version` INTEGER)";
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(AnkiCardExtra model) {
        OperatorGroup whereClause = OperatorGroup.clause();
        whereClause.and(ID.is(model.getId()));
        return whereClause;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, AnkiCardExtra model) {
        model.setId(cursor.getIntOrDefault("id"));
        model.setUid(cursor.getLongOrDefault("uid"));
        model.setType(cursor.getIntOrDefault("type"));
        model.setData(cursor.getStringOrDefault("data"));
        // media_id is read with a null default, so a NULL column stays null instead of becoming 0
        // as the other numeric columns do.
        model.setMediaId(cursor.getLongOrDefault("media_id", null));
        model.setAction(cursor.getIntOrDefault("_action"));
        model.setVersion(cursor.getIntOrDefault("version"));
    }

    @Override
    public final AnkiCardExtra newInstance() {
        return new AnkiCardExtra();
    }

    @Override
    public final void updateAutoIncrement(AnkiCardExtra o, Number id) {
        // Receives the row id that SQLite generated on insert and narrows it to int to match the
        // id field.
        o.setId(id.intValue());
    }

    @Override
    public final ModelSaver<AnkiCardExtra> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,UID,TYPE,DATA,MEDIA_ID,ACTION,VERSION};

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `anki_card_extras`(`id`,`uid`,`type`,`data`,`media_id`,`_action`,`version`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `anki_card_extras`(`uid`,`type`,`data`,`media_id`,`_action`,`version`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `anki_card_extras` SET `id`=?,`uid`=?,`type`=?,`data`=?,`media_id`=?,`_action`=?,`version`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `anki_card_extras` WHERE `id`=?";
    }
}
