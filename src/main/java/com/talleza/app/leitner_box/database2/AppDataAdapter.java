/*
 * Maps AppData objects to the app_data SQLite table for DBFlow, supplying the create, insert,
 * update and delete SQL and binding the five int fields to their placeholders in one fixed column
 * order. picture_drawn is the primary key, and the WHERE clauses, the delete binding and exists
 * all match on it. There is no auto-increment key, so the key value comes entirely from the model
 * and no generated id is written back.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class AppDataAdapter extends ModelAdapter<AppData> {

    public AppDataAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<AppData> getModelClass() {
        return AppData.class;
    }

    @Override
    public final String getTableName() {
        return "`app_data`";
    }

    public static final Property<Integer> PICTURE_DRAWN = new Property<>(AppData.class, "picture_drawn");

    public static final Property<Integer> PHOTO_TAKEN = new Property<>(AppData.class, "photo_taken");

    public static final Property<Integer> AUDIO_RECORDED = new Property<>(AppData.class, "audio_recorded");

    public static final Property<Integer> SYNC_VERSION = new Property<>(AppData.class, "sync_version");

    public static final Property<Integer> CARD_VERSION = new Property<>(AppData.class, "card_version");

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, AppData model) {
        // The delete query matches on picture_drawn, so that key value is the only thing bound.
        statement.bindLong(1, model.getPictureDrawn());
    }

    // Binds every column, starting after the given index
    @Override
    public final void bindToInsertValues(DatabaseStatement statement, AppData model, int start) {
        // With start 0, the five values fill placeholders 1 to 5 of getCompiledStatementQuery in
        // column order; a nonzero start shifts every index by that amount.
        statement.bindLong(start + 1, model.getPictureDrawn());
        statement.bindLong(start + 2, model.getPhotoTaken());
        statement.bindLong(start + 3, model.getAudioRecorded());
        statement.bindLong(start + 4, model.getSyncVersion());
        statement.bindLong(start + 5, model.getCardVersion());
    }

    // Binds every column, then the primary key again for the WHERE clause
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, AppData model) {
        statement.bindLong(1, model.getPictureDrawn());
        statement.bindLong(2, model.getPhotoTaken());
        statement.bindLong(3, model.getAudioRecorded());
        statement.bindLong(4, model.getSyncVersion());
        statement.bindLong(5, model.getCardVersion());
        // Placeholder 6 is the WHERE key. It comes from the same getter as placeholder 1, so the
        // row is found by its current picture_drawn and the key itself stays unchanged.
        statement.bindLong(6, model.getPictureDrawn());
    }

    @Override
    public final boolean exists(AppData model, DatabaseWrapper wrapper) {
        // There is no guard on the key value here, unlike the auto-increment adapters, so a model
        // whose pictureDrawn is 0 still runs the count query against a row keyed 0.
        return SQLite.selectCountOf().from(AppData.class)
        .where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final String getCreationQuery() {
        // picture_drawn is declared PRIMARY KEY, so inserting a second row with the same value
        // through the plain INSERT query is rejected by the database.
        return "CREATE TABLE IF NOT EXISTS `app_data`(`picture_drawn` INTEGER, `photo_taken` INTEGER, `audio_recorded` INTEGER, `sync_version` INTEGER, `card_version` INTEGER, PRIMARY KEY(`picture_drawn`))";
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(AppData model) {
        OperatorGroup whereClause = OperatorGroup.clause();
        whereClause.and(PICTURE_DRAWN.is(model.getPictureDrawn()));
        return whereClause;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, AppData model) {
        // getIntOrDefault gives 0 when a column is absent from the cursor or holds NULL, so a
        // partial row loads with zeros rather than failing.
        model.setPictureDrawn(cursor.getIntOrDefault("picture_drawn"));
        model.setPhotoTaken(cursor.getIntOrDefault("photo_taken"));
        model.setAudioRecorded(cursor.getIntOrDefault("audio_recorded"));
        model.setSyncVersion(cursor.getIntOrDefault("sync_version"));
        model.setCardVersion(cursor.getIntOrDefault("card_version"));
    }

    @Override
    public final AppData newInstance() {
        return new AppData();
    }

    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{PICTURE_DRAWN,PHOTO_TAKEN,AUDIO_RECORDED,SYNC_VERSION,CARD_VERSION};

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `app_data`(`picture_drawn`,`photo_taken`,`audio_recorded`,`sync_version`,`card_version`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `app_data` SET `picture_drawn`=?,`photo_taken`=?,`audio_recorded`=?,`sync_version`=?,`card_version`=? WHERE `picture_drawn`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `app_data` WHERE `picture_drawn`=?";
    }
}
