/*
 * Maps Card objects to the cards SQLite table for DBFlow. It supplies the create, insert, update
 * and delete SQL, binds card fields to the numbered placeholders in one fixed column order, and
 * rebuilds a Card from a cursor row. Apart from front and back, the binding methods never write
 * SQL NULL: null Integer and Long values become 0 and null media strings become "", and
 * loadFromCursor uses the same 0 and "" defaults on the way back. The id is auto-increment, so
 * AutoIncrementModelSaver saves new cards and updateAutoIncrement copies the generated id onto the
 * object. Every binding method and query string must keep the column order of
 * ALL_COLUMN_PROPERTIES.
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
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class CardAdapter extends ModelAdapter<Card> {

    public CardAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Card> getModelClass() {
        return Card.class;
    }

    @Override
    public final String getTableName() {
        return "`cards`";
    }

    /**
     * Typed column handles. ID builds the WHERE clause used by getPrimaryConditionClause and
     * exists.
     */
    public static final Property<Integer> ID = new Property<>(Card.class, "id");

    public static final Property<Integer> DECK = new Property<>(Card.class, "deck");

    public static final Property<Integer> PART = new Property<>(Card.class, "part");

    public static final Property<String> FRONT = new Property<>(Card.class, "front");

    public static final Property<String> BACK = new Property<>(Card.class, "back");

    public static final Property<Integer> YEAR = new Property<>(Card.class, "year");

    public static final Property<Integer> DAY = new Property<>(Card.class, "day");

    public static final Property<Integer> REVIEW = new Property<>(Card.class, "review");

    public static final Property<Integer> CORRECT = new Property<>(Card.class, "correct");

    public static final Property<Integer> PACKAGE_ID = new Property<>(Card.class, "package_id");

    public static final Property<String> IMAGE_FRONT = new Property<>(Card.class, "image_front");

    public static final Property<String> IMAGE_BACK = new Property<>(Card.class, "image_back");

    public static final Property<String> AUDIO_FRONT = new Property<>(Card.class, "audio_front");

    public static final Property<String> AUDIO_BACK = new Property<>(Card.class, "audio_back");

    public static final Property<Integer> QUIZ_QUESTION = new Property<>(Card.class, "quiz_question");

    public static final Property<Integer> QUIZ_CORRECT = new Property<>(Card.class, "quiz_correct");

    public static final Property<Long> UID = new Property<>(Card.class, "uid");

    public static final Property<Integer> TYPE = new Property<>(Card.class, "type");

    /**
     * Typed Boolean here, but the column is declared INTEGER and holds 1 or 0.
     */
    public static final Property<Boolean> STARRED = new Property<>(Card.class, "starred");

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Card model) {
        statement.bindLong(1, model.getId());
    }

    // Binds the columns after the id, starting after the given index; nulls become 0 or ""
    @Override
    public final void bindToInsertValues(DatabaseStatement statement, Card model, int start) {
        // With start 1, as bindToStatement passes, deck lands at placeholder 2 and starred at 19,
        // matching the compiled insert that includes id. With start 0, deck is at 1 and starred at
        // 18, matching getInsertStatementQuery.
        statement.bindLong(start + 1, model.getDeck());
        statement.bindLong(start + 2, model.getPart());
        // front and back are the only text columns left as SQL NULL when null; the media columns
        // below use "" instead.
        statement.bindStringOrNull(start + 3, model.getFront());
        statement.bindStringOrNull(start + 4, model.getBack());
        statement.bindLong(start + 5, model.getYear());
        statement.bindLong(start + 6, model.getDay());
        statement.bindLong(start + 7, model.getReview());
        statement.bindLong(start + 8, model.getCorrect());

        // packageId, quizQuestion, quizCorrect, uid and type are boxed, and a null one is written
        // as 0, so a stored 0 covers both a null field and a real 0.
        if (model.getPackageId() != null) {
            statement.bindNumber(start + 9, model.getPackageId());
        } else {
            statement.bindLong(start + 9, 0L);
        }

        // A null media path is stored as "", matching the field's own "" default and keeping the
        // column free of NULL.
        if (model.getImageFront() != null ) {
            statement.bindString(start + 10, model.getImageFront());
        } else {
            statement.bindString(start + 10, "");
        }

        if (model.getImageBack() != null ) {
            statement.bindString(start + 11, model.getImageBack());
        } else {
            statement.bindString(start + 11, "");
        }

        if (model.getAudioFront() != null ) {
            statement.bindString(start + 12, model.getAudioFront());
        } else {
            statement.bindString(start + 12, "");
        }

        if (model.getAudioBack() != null ) {
            statement.bindString(start + 13, model.getAudioBack());
        } else {
            statement.bindString(start + 13, "");
        }

        if (model.getQuizQuestion() != null) {
            statement.bindNumber(start + 14, model.getQuizQuestion());
        } else {
            statement.bindLong(start + 14, 0L);
        }

        if (model.getQuizCorrect() != null) {
            statement.bindNumber(start + 15, model.getQuizCorrect());
        } else {
            statement.bindLong(start + 15, 0L);
        }

        if (model.getUid() != null) {
            statement.bindNumber(start + 16, model.getUid());
        } else {
            statement.bindLong(start + 16, 0L);
        }

        if (model.getType() != null) {
            statement.bindNumber(start + 17, model.getType());
        } else {
            statement.bindLong(start + 17, 0L);
        }

        // The boolean is written as 1 or 0, and loadFromCursor turns it back into a boolean with
        // getBoolean.
        statement.bindLong(start + 18, model.getStarred() ? 1L : 0L);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, Card model) {
        // The id takes placeholder 1, and the eighteen other columns follow from 2, filling all
        // nineteen placeholders of getCompiledStatementQuery.
        statement.bindLong(1, model.getId());
        bindToInsertValues(statement, model, 1);
    }

    // Binds every column, then the id again for the WHERE clause
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Card model) {
        // Placeholders 1 to 19 follow the SET list in column order, with the same null-to-0 and
        // null-to-"" substitutions as bindToInsertValues, so the two methods must be changed
        // together.
        statement.bindLong(1, model.getId());
        statement.bindLong(2, model.getDeck());
        statement.bindLong(3, model.getPart());
        statement.bindStringOrNull(4, model.getFront());
        statement.bindStringOrNull(5, model.getBack());
        statement.bindLong(6, model.getYear());
        statement.bindLong(7, model.getDay());
        statement.bindLong(8, model.getReview());
        statement.bindLong(9, model.getCorrect());

        if (model.getPackageId() != null) {
            statement.bindNumber(10, model.getPackageId());
        } else {
            statement.bindLong(10, 0L);
        }

        if (model.getImageFront() != null ) {
            statement.bindString(11, model.getImageFront());
        } else {
            statement.bindString(11, "");
        }

        if (model.getImageBack() != null ) {
            statement.bindString(12, model.getImageBack());
        } else {
            statement.bindString(12, "");
        }

        if (model.getAudioFront() != null ) {
            statement.bindString(13, model.getAudioFront());
        } else {
            statement.bindString(13, "");
        }

        if (model.getAudioBack() != null ) {
            statement.bindString(14, model.getAudioBack());
        } else {
            statement.bindString(14, "");
        }

        if (model.getQuizQuestion() != null) {
            statement.bindNumber(15, model.getQuizQuestion());
        } else {
            statement.bindLong(15, 0L);
        }

        if (model.getQuizCorrect() != null) {
            statement.bindNumber(16, model.getQuizCorrect());
        } else {
            statement.bindLong(16, 0L);
        }

        if (model.getUid() != null) {
            statement.bindNumber(17, model.getUid());
        } else {
            statement.bindLong(17, 0L);
        }

        if (model.getType() != null) {
            statement.bindNumber(18, model.getType());
        } else {
            statement.bindLong(18, 0L);
        }

        statement.bindLong(19, model.getStarred() ? 1L : 0L);

        // Placeholder 20 is the WHERE id. The same id also fills placeholder 1, so an update
        // rewrites the row in place without renumbering it.
        statement.bindLong(20, model.getId());
    }

    @Override
    public final boolean exists(Card model, DatabaseWrapper wrapper) {
        // An id of 0 or less marks a card that was never inserted, so false is returned without
        // running the count query; for example, new Card() has id 0 and is reported as absent.
        return model.getId() > 0 && SQLite.selectCountOf().from(Card.class)
        .where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final Number getAutoIncrementingId(Card model) {
        return model.getId();
    }

    @Override
    public final String getCreationQuery() {
        // Because id is AUTOINCREMENT, SQLite assigns ids that are not reused after a delete, and
        // UNIQUE ON CONFLICT FAIL makes an insert with a duplicate id fail.
        return "CREATE TABLE IF NOT EXISTS `cards`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `deck` INTEGER, `part` INTEGER, `front` TEXT, `back` TEXT, `year` INTEGER, `day` INTEGER, `review` INTEGER, `correct` INTEGER, `package_id` INTEGER, `image_front` TEXT, `image_back` TEXT, `audio_front` TEXT, `audio_back` TEXT, `quiz_question` INTEGER, `quiz_correct` INTEGER, `uid` INTEGER, `type` INTEGER, `starred` INTEGER)";
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Card model) {
        OperatorGroup whereClause = OperatorGroup.clause();
        whereClause.and(ID.is(model.getId()));
        return whereClause;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Card model) {
        // Columns read without an explicit default fall back to 0 for numbers and null for text
        // when absent or NULL, so front and back can come back null.
        model.setId(cursor.getIntOrDefault("id"));
        model.setDeck(cursor.getIntOrDefault("deck"));
        model.setPart(cursor.getIntOrDefault("part"));
        model.setFront(cursor.getStringOrDefault("front"));
        model.setBack(cursor.getStringOrDefault("back"));
        model.setYear(cursor.getIntOrDefault("year"));
        model.setDay(cursor.getIntOrDefault("day"));
        model.setReview(cursor.getIntOrDefault("review"));
        model.setCorrect(cursor.getIntOrDefault("correct"));
        // The boxed fields are read with an explicit 0 or "" default, mirroring the values
        // bindToInsertValues writes for null; for example, a card saved with a null packageId
        // reloads with packageId 0.
        model.setPackageId(cursor.getIntOrDefault("package_id", 0));
        model.setImageFront(cursor.getStringOrDefault("image_front", ""));
        model.setImageBack(cursor.getStringOrDefault("image_back", ""));
        model.setAudioFront(cursor.getStringOrDefault("audio_front", ""));
        model.setAudioBack(cursor.getStringOrDefault("audio_back", ""));
        model.setQuizQuestion(cursor.getIntOrDefault("quiz_question", 0));
        model.setQuizCorrect(cursor.getIntOrDefault("quiz_correct", 0));
        model.setUid(cursor.getLongOrDefault("uid", 0L));
        model.setType(cursor.getIntOrDefault("type", 0));

        // A missing or null starred column reads as not starred
        int starredIndex = cursor.getColumnIndex("starred");
        // getColumnIndex returns -1 when the cursor has no starred column, for example a query
        // that selects only some columns; the index check keeps getBoolean from being called on
        // that missing column.
        if (starredIndex != -1 && !cursor.isNull(starredIndex)) {
            model.setStarred(cursor.getBoolean(starredIndex));
        } else {
            model.setStarred(false);
        }
    }

    @Override
    public final Card newInstance() {
        return new Card();
    }

    @Override
    public final void updateAutoIncrement(Card o, Number id) {
        // Copies the row id that SQLite generated on insert onto the card, narrowed to int to
        // match the id field.
        o.setId(id.intValue());
    }

    @Override
    public final ModelSaver<Card> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    /**
     * Lists the columns in the same order as the creation query and the compiled insert.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,DECK,PART,FRONT,BACK,YEAR,DAY,REVIEW,CORRECT,PACKAGE_ID,IMAGE_FRONT,IMAGE_BACK,AUDIO_FRONT,AUDIO_BACK,QUIZ_QUESTION,QUIZ_CORRECT,UID,TYPE,STARRED};

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `cards`(`id`,`deck`,`part`,`front`,`back`,`year`,`day`,`review`,`correct`,`package_id`,`image_front`,`image_back`,`audio_front`,`audio_back`,`quiz_question`,`quiz_correct`,`uid`,`type`,`starred`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `cards`(`deck`,`part`,`front`,`back`,`year`,`day`,`review`,`correct`,`package_id`,`image_front`,`image_back`,`audio_front`,`audio_back`,`quiz_question`,`quiz_correct`,`uid`,`type`,`starred`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `cards` SET `id`=?,`deck`=?,`part`=?,`front`=?,`back`=?,`year`=?,`day`=?,`review`=?,`correct`=?,`package_id`=?,`image_front`=?,`image_back`=?,`audio_front`=?,`audio_back`=?,`quiz_question`=?,`quiz_correct`=?,`uid`=?,`type`=?,`starred`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Deletes by id only, so bindToDeleteStatement has just this one placeholder to fill.
        return "DELETE FROM `cards` WHERE `id`=?";
    }
}
