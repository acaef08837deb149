package com.talleza.app.leitner_box.database2;

import b.g.a.a.e.e.n;
import b.g.a.a.e.e.p;
import com.raizlabs.android.dbflow.config.c_2;
import com.raizlabs.android.dbflow.structure.f_2;
import com.raizlabs.android.dbflow.structure.j.g_2;
import com.raizlabs.android.dbflow.structure.j.j;

/**
 * Maps Card to cards; the binders replace nulls with 0 or "" so the table never gets NULL from
 * them, though rows written elsewhere may hold NULL.
 */
public final class CardAdapter extends f_2<Card> {

    public CardAdapter(c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Card> j() {
        return Card.class;
    }

    @Override
    public final String b() {
        return "`cards`";
    }

    public static final b.g.a.a.e.e.v.b_2<Integer> ID = new b.g.a.a.e.e.v.b_2<>(Card.class, "id");

    public static final b.g.a.a.e.e.v.b_2<Integer> DECK = new b.g.a.a.e.e.v.b_2<>(Card.class, "deck");

    public static final b.g.a.a.e.e.v.b_2<Integer> PART = new b.g.a.a.e.e.v.b_2<>(Card.class, "part");

    public static final b.g.a.a.e.e.v.b_2<String> FRONT = new b.g.a.a.e.e.v.b_2<>(Card.class, "front");

    public static final b.g.a.a.e.e.v.b_2<String> BACK = new b.g.a.a.e.e.v.b_2<>(Card.class, "back");

    public static final b.g.a.a.e.e.v.b_2<Integer> YEAR = new b.g.a.a.e.e.v.b_2<>(Card.class, "year");

    public static final b.g.a.a.e.e.v.b_2<Integer> DAY = new b.g.a.a.e.e.v.b_2<>(Card.class, "day");

    public static final b.g.a.a.e.e.v.b_2<Integer> REVIEW = new b.g.a.a.e.e.v.b_2<>(Card.class, "review");

    public static final b.g.a.a.e.e.v.b_2<Integer> CORRECT = new b.g.a.a.e.e.v.b_2<>(Card.class, "correct");

    public static final b.g.a.a.e.e.v.b_2<Integer> PACKAGE_ID = new b.g.a.a.e.e.v.b_2<>(Card.class, "package_id");

    public static final b.g.a.a.e.e.v.b_2<String> IMAGE_FRONT = new b.g.a.a.e.e.v.b_2<>(Card.class, "image_front");

    public static final b.g.a.a.e.e.v.b_2<String> IMAGE_BACK = new b.g.a.a.e.e.v.b_2<>(Card.class, "image_back");

    public static final b.g.a.a.e.e.v.b_2<String> AUDIO_FRONT = new b.g.a.a.e.e.v.b_2<>(Card.class, "audio_front");

    public static final b.g.a.a.e.e.v.b_2<String> AUDIO_BACK = new b.g.a.a.e.e.v.b_2<>(Card.class, "audio_back");

    public static final b.g.a.a.e.e.v.b_2<Integer> QUIZ_QUESTION = new b.g.a.a.e.e.v.b_2<>(Card.class, "quiz_question");

    public static final b.g.a.a.e.e.v.b_2<Integer> QUIZ_CORRECT = new b.g.a.a.e.e.v.b_2<>(Card.class, "quiz_correct");

    public static final b.g.a.a.e.e.v.b_2<Long> UID = new b.g.a.a.e.e.v.b_2<>(Card.class, "uid");

    public static final b.g.a.a.e.e.v.b_2<Integer> TYPE = new b.g.a.a.e.e.v.b_2<>(Card.class, "type");

    public static final b.g.a.a.e.e.v.b_2<Boolean> STARRED = new b.g.a.a.e.e.v.b_2<>(Card.class, "starred");

    @Override
    public final void a(g_2 statement, Card model) {
        // Only the id is bound, at index 1, for the single placeholder of the DELETE statement.
        statement.l(1, model.getId());
    }

    // Binds the columns after the id, starting after the given index; nulls become 0 or ""
    @Override
    public final void e(g_2 statement, Card model, int start) {
        // With start 0 these fill the 18 placeholders of the insert without id; with start 1 they
        // follow the id in the full insert.
        statement.l(start + 1, model.getDeck());
        statement.l(start + 2, model.getPart());
        statement.c(start + 3, model.getFront());
        statement.c(start + 4, model.getBack());
        statement.l(start + 5, model.getYear());
        statement.l(start + 6, model.getDay());
        statement.l(start + 7, model.getReview());
        statement.l(start + 8, model.getCorrect());

        // A null package id is stored as 0, so after a reload it reads as 0 and not null.
        if (model.getPackageId() != null) {
            statement.e(start + 9, model.getPackageId());
        } else {
            statement.l(start + 9, 0L);
        }

        // A null media path is stored as "", so "" and null look the same once read back.
        if (model.getImageFront() != null ) {
            statement.h(start + 10, model.getImageFront());
        } else {
            statement.h(start + 10, "");
        }

        if (model.getImageBack() != null ) {
            statement.h(start + 11, model.getImageBack());
        } else {
            statement.h(start + 11, "");
        }

        if (model.getAudioFront() != null ) {
            statement.h(start + 12, model.getAudioFront());
        } else {
            statement.h(start + 12, "");
        }

        if (model.getAudioBack() != null ) {
            statement.h(start + 13, model.getAudioBack());
        } else {
            statement.h(start + 13, "");
        }

        if (model.getQuizQuestion() != null) {
            statement.e(start + 14, model.getQuizQuestion());
        } else {
            statement.l(start + 14, 0L);
        }

        if (model.getQuizCorrect() != null) {
            statement.e(start + 15, model.getQuizCorrect());
        } else {
            statement.l(start + 15, 0L);
        }

        // A null uid is stored as 0, the same default used when it is read back.
        if (model.getUid() != null) {
            statement.e(start + 16, model.getUid());
        } else {
            statement.l(start + 16, 0L);
        }

        if (model.getType() != null) {
            statement.e(start + 17, model.getType());
        } else {
            statement.l(start + 17, 0L);
        }

        // The boolean is stored as 1 or 0, since the column is INTEGER.
        statement.l(start + 18, model.getStarred() ? 1L : 0L);
    }

    @Override
    public final void u(g_2 statement, Card model) {
        // The full insert lists id first, so the id takes index 1 and the other 18 columns run
        // from index 2 to 19.
        statement.l(1, model.getId());
        e(statement, model, 1);
    }

    // Binds every column, then the id again for the WHERE clause
    @Override
    public final void d(com.raizlabs.android.dbflow.structure.j.g_2 statement, Card model) {
        statement.l(1, model.getId());
        statement.l(2, model.getDeck());
        statement.l(3, model.getPart());
        statement.c(4, model.getFront());
        statement.c(5, model.getBack());
        statement.l(6, model.getYear());
        statement.l(7, model.getDay());
        statement.l(8, model.getReview());
        statement.l(9, model.getCorrect());

        // Same null defaults as the insert binder; the two must stay in step or an update would
        // store different values than an insert.
        if (model.getPackageId() != null) {
            statement.e(10, model.getPackageId());
        } else {
            statement.l(10, 0L);
        }

        if (model.getImageFront() != null ) {
            statement.h(11, model.getImageFront());
        } else {
            statement.h(11, "");
        }

        if (model.getImageBack() != null ) {
            statement.h(12, model.getImageBack());
        } else {
            statement.h(12, "");
        }

        if (model.getAudioFront() != null ) {
            statement.h(13, model.getAudioFront());
        } else {
            statement.h(13, "");
        }

        if (model.getAudioBack() != null ) {
            statement.h(14, model.getAudioBack());
        } else {
            statement.h(14, "");
        }

        if (model.getQuizQuestion() != null) {
            statement.e(15, model.getQuizQuestion());
        } else {
            statement.l(15, 0L);
        }

        if (model.getQuizCorrect() != null) {
            statement.e(16, model.getQuizCorrect());
        } else {
            statement.l(16, 0L);
        }

        if (model.getUid() != null) {
            statement.e(17, model.getUid());
        } else {
            statement.l(17, 0L);
        }

        if (model.getType() != null) {
            statement.e(18, model.getType());
        } else {
            statement.l(18, 0L);
        }

        statement.l(19, model.getStarred() ? 1L : 0L);

        // Index 20 is the WHERE id placeholder and must match the id bound at index 1.
        statement.l(20, model.getId());
    }

    @Override
    public final boolean h(Card model, com.raizlabs.android.dbflow.structure.j.i wrapper) {
        // An id of 0 or below marks a card never stored, since the autoincrement key starts at 1.
        return model.getId() > 0 && p.c().a(Card.class)
        .y(m(model)).i(wrapper);
    }

    @Override
    public final Number B(Card model) {
        return model.getId();
    }

    @Override
    public final String E() {
        // A duplicate id fails the insert instead of replacing the row; starred has no default, so
        // old rows may hold NULL there.
        return "CREATE TABLE IF NOT EXISTS `cards`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `deck` INTEGER, `part` INTEGER, `front` TEXT, `back` TEXT, `year` INTEGER, `day` INTEGER, `review` INTEGER, `correct` INTEGER, `package_id` INTEGER, `image_front` TEXT, `image_back` TEXT, `audio_front` TEXT, `audio_back` TEXT, `quiz_question` INTEGER, `quiz_correct` INTEGER, `uid` INTEGER, `type` INTEGER, `starred` INTEGER)";
    }

    @Override
    public final n m(Card model) {
        n whereClause = n.u();
        whereClause.s(ID.e(model.getId()));
        return whereClause;
    }

    @Override
    public final void p(j cursor, Card model) {
        model.setId(cursor.i("id"));
        model.setDeck(cursor.i("deck"));
        model.setPart(cursor.i("part"));
        model.setFront(cursor.l0("front"));
        model.setBack(cursor.l0("back"));
        model.setYear(cursor.i("year"));
        model.setDay(cursor.i("day"));
        model.setReview(cursor.i("review"));
        model.setCorrect(cursor.i("correct"));
        // Nullable columns read back as 0 or "" when NULL, matching what the binders write for
        // null fields.
        model.setPackageId(cursor.o("package_id", 0));
        model.setImageFront(cursor.n0("image_front", ""));
        model.setImageBack(cursor.n0("image_back", ""));
        model.setAudioFront(cursor.n0("audio_front", ""));
        model.setAudioBack(cursor.n0("audio_back", ""));
        model.setQuizQuestion(cursor.o("quiz_question", 0));
        model.setQuizCorrect(cursor.o("quiz_correct", 0));
        model.setUid(cursor.N("uid", 0L));
        model.setType(cursor.o("type", 0));

        // A missing or null starred column reads as not starred
        int starredIndex = cursor.getColumnIndex("starred");
        // getColumnIndex gives -1 when the cursor lacks the column, so a query without starred
        // still loads the card as not starred.
        if (starredIndex != -1 && !cursor.isNull(starredIndex)) {
            model.setStarred(cursor.b(starredIndex));
        } else {
            model.setStarred(false);
        }
    }

    @Override
    public final Card s() {
        return new Card();
    }

    @Override
    public final void Z(Card o, Number id) {
        // Stores the row id produced by an insert back on the model; a key above the int range
        // would be cut by intValue.
        o.setId(id.intValue());
    }

    @Override
    public final b.g.a.a.e.h.c_2<Card> w() {
        return new b.g.a.a.e.h.a_2<>();
    }

    /**
     * Order matches the columns of the full INSERT and the CREATE statement.
     */
    public static final b.g.a.a.e.e.v.a_2[] ALL_COLUMN_PROPERTIES = new b.g.a.a.e.e.v.a_2[]{ID,DECK,PART,FRONT,BACK,YEAR,DAY,REVIEW,CORRECT,PACKAGE_ID,IMAGE_FRONT,IMAGE_BACK,AUDIO_FRONT,AUDIO_BACK,QUIZ_QUESTION,QUIZ_CORRECT,UID,TYPE,STARRED};

    @Override
    public final String D() {
        return "INSERT INTO `cards`(`id`,`deck`,`part`,`front`,`back`,`year`,`day`,`review`,`correct`,`package_id`,`image_front`,`image_back`,`audio_front`,`audio_back`,`quiz_question`,`quiz_correct`,`uid`,`type`,`starred`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String K() {
        return "INSERT INTO `cards`(`deck`,`part`,`front`,`back`,`year`,`day`,`review`,`correct`,`package_id`,`image_front`,`image_back`,`audio_front`,`audio_back`,`quiz_question`,`quiz_correct`,`uid`,`type`,`starred`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String P() {
        return "UPDATE `cards` SET `id`=?,`deck`=?,`part`=?,`front`=?,`back`=?,`year`=?,`day`=?,`review`=?,`correct`=?,`package_id`=?,`image_front`=?,`image_back`=?,`audio_front`=?,`audio_back`=?,`quiz_question`=?,`quiz_correct`=?,`uid`=?,`type`=?,`starred`=? WHERE `id`=?";
    }

    @Override
    public final String H() {
        return "DELETE FROM `cards` WHERE `id`=?";
    }
}
