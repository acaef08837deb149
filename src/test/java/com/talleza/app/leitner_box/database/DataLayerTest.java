/*
 * Robolectric tests of the app database. Leitner deck moves, packages, day counters and duplicates
 * are tested through LeitnerDatabase. Setting groups, media links and the sync queues are tested
 * through SettingsManager, CardStore, ReviewScheduler and DBFlow queries. Several tests read state
 * back through a second path, such as raw SQL, reflection or an ORM select, to confirm what the
 * first path wrote.
 */
package com.talleza.app.leitner_box.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.core.ReadDatabaseHelper;
import com.talleza.app.leitner_box.core.WordDatabase;
import com.talleza.app.leitner_box.dictionary.sync.SyncData;
import com.talleza.app.leitner_box.database2.AnkiCardExtra;
import com.talleza.app.leitner_box.database2.SettingsGroup;
import com.talleza.app.leitner_box.schedule.CardStore;
import com.talleza.app.leitner_box.schedule.ReviewScheduler;
import com.talleza.app.leitner_box.schedule.SettingsManager;

import com.talleza.app.leitner_box.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.raizlabs.android.dbflow.sql.language.SQLite;

/** The app database through LeitnerDatabase and the ORM-backed stores, as G opens it. */
public class DataLayerTest extends AppTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own
     * LeitnerDatabase object.
     */
    private final LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());

    /**
     * insertCard must succeed, and the new card's id is taken as the last card id, so no other
     * insert may come between the two calls.
     */
    private int addCard(String front, int packageId) {
        assertTrue(db.insertCard(front, "back of " + front, packageId, "", "", "", ""));
        return db.getLastCardId();
    }

    @Test
    public void cardMovesThroughTheDecksByTheLeitnerRules() {
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        int card = addCard("apple", pack);
        // A new card starts in deck 1, and its front now counts as taken in its package.
        assertEquals(1, db.getCardDeck(card));
        assertFalse(db.isFrontUniqueInPackage("apple", pack));

        // Two right answers move the card 1→2→3, a wrong one moves it 3→2, reset returns it to 1,
        // and a wrong answer at 1 leaves it there.
        db.advanceCard(card);
        db.advanceCard(card);
        assertEquals(3, db.getCardDeck(card));
        db.demoteCard(card);
        assertEquals(2, db.getCardDeck(card));
        db.resetCard(card);
        assertEquals(1, db.getCardDeck(card));
        db.demoteCard(card);
        assertEquals("a wrong answer never drops below deck 1", 1, db.getCardDeck(card));

        // From deck 1, numberOfDecks−1 advances each return false; the next one returns true. With
        // 5 decks that is four false results, then true.
        for (int deck = 1; deck < G.numberOfDecks; deck++) assertFalse(db.advanceCard(card));
        assertTrue("a right answer in the last deck graduates the card", db.advanceCard(card));
    }

    @Test
    public void packageIsRenamedAndDeletedWithItsCards() {
        // Colours are ARGB ints, and the 0xFF prefix is full opacity.
        assertTrue(db.insertPackage("Verbs", 0xFF26A69A));
        int pack = db.getPackageIdByName("Verbs");
        addCard("run", pack);
        int cardsBefore = db.getCardCount();

        assertTrue(db.updatePackage(pack, "Nouns", 0xFF1E88E5));
        assertEquals("Nouns", db.getPackageName(pack));
        assertEquals(0xFF1E88E5, db.getPackageColor(pack));

        // After deletion, the renamed package's name lookup gives -1 and the total drops by its
        // one card.
        db.deletePackage(pack);
        assertEquals(-1, db.getPackageIdByName("Nouns"));
        assertEquals(cardsBefore - 1, db.getCardCount());
    }

    @Test
    public void dayCountersCountTheLastDay() {
        // The counters are read as arrays whose last entry is the newest day; after this day is
        // added, the increments must land there.
        db.addDay(2026, 347);
        db.incrementDailyAdds();
        db.incrementDailyAdds();
        db.incrementDailyReviews();
        db.incrementDailyCorrects();
        int[] adds = db.getDailyAdds();
        assertEquals(2, adds[adds.length - 1]);
        int[] reviews = db.getDailyReviews();
        assertEquals(1, reviews[reviews.length - 1]);
        int[] corrects = db.getDailyCorrects();
        assertEquals(1, corrects[corrects.length - 1]);
        assertTrue(db.hasDay(2026, 347));
    }

    @Test
    public void settingGroupIsSavedAndReadBackAndQueuedForSync() {
        // copySetting copies group 1 under a new name; after saveWithLog saves it, the group must
        // read back with its changes and also appear as a pending insert for sync.
        SettingsGroup group = SettingsManager.copySetting("Large", 1);
        group.setFontSize(30);
        group.setJustPic(true);
        group.setTtsLang("de");
        group.saveWithLog();

        SettingsGroup read = SettingsManager.getById(group.getId());
        assertEquals("Large", read.getName());
        assertEquals(30, read.getFontSize());
        assertTrue(read.isJustPic());
        assertEquals("de", read.getTtsLang());

        assertFalse(ReviewScheduler.getPendingSettings().isEmpty());
        assertTrue("an added group is sent as an add", ReviewScheduler.isPendingInsert(group.getId()));
    }

    @Test
    public void unknownSettingFallsBackToTheMainOne() {
        // An unknown id gives the main group, id 1, and group 1 is still there after
        // deleteSetting(1).
        assertEquals(1, SettingsManager.getById(4242).getId());
        SettingsManager.deleteSetting(1);
        assertEquals("setting 1 is never deleted", 1, SettingsManager.getMainSetting().getId());
    }

    @Test
    public void mediaLinksOfAnImportedCardAreRemovedWithIt() {
        // Adding the same card-and-file pair twice must leave one row of type 22, and
        // removeCardActions must leave none.
        CardStore.addCardMedia(77L, "cat.png");
        CardStore.addCardMedia(77L, "cat.png");
        assertEquals("a card and a media file are linked once", 1,
                SQLite.select().from(AnkiCardExtra.class).where(com.talleza.app.leitner_box.database2.AnkiCardExtraAdapter.TYPE.eq(22)).queryList().size());
        CardStore.removeCardActions(77L);
        assertNull(SQLite.select().from(AnkiCardExtra.class).where(com.talleza.app.leitner_box.database2.AnkiCardExtraAdapter.TYPE.eq(22)).querySingle());
    }

    @Test
    public void syncQueueKeepsQuizCountsAndTheOtherQuizTypesActions() throws Exception {
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        int card = addCard("apple", pack);
        // Quiz counts written straight into the cards table must appear on the card's queued sync
        // record; its fields are private, so they are read by reflection.
        db.getWritableDatabase().execSQL("UPDATE cards SET quiz_question = 3, quiz_correct = 1 WHERE id = ?", new Object[]{card});
        SyncData.CardRecord record = db.getCardActions().get(0);
        assertEquals(3, (int) ReflectionHelpers.getField(record, "quizQuestionCount"));
        assertEquals(1, (int) ReflectionHelpers.getField(record, "quizCorrectCount"));

        // A type-2 quiz_action row is added by hand for the new quiz; storing a server quiz under
        // the same id must leave that row's quiz_id unchanged.
        int quiz = db.createQuiz(pack, 4);
        db.getWritableDatabase().execSQL("INSERT INTO quiz_action (quiz_type, quiz_id, version) VALUES (2, ?, 0)", new Object[]{quiz});
        db.insertSyncedQuiz(new JSONObject().put("user_quiz_id", quiz).put("package_id", pack).put("package_name", "Leitner")
                .put("date_created", "2026-347").put("question_number", 4).put("correct", 4).put("wrong", 0).put("done", 1), 9);
        try (Cursor other = db.getReadableDatabase().rawQuery("SELECT quiz_id FROM quiz_action WHERE quiz_type = 2", null)) {
            other.moveToFirst();
            assertEquals("the other type's action keeps its quiz", quiz, other.getInt(0));
        }
    }

    @Test
    public void duplicatesAreTheSameFrontToTheLetter() {
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        // Two "pear" cards give one duplicate id, and "Pear" differs in case, so it is not
        // counted.
        addCard("pear", pack);
        addCard("pear", pack);
        addCard("Pear", pack);
        assertEquals(1, db.getDuplicateCardIds().size());
    }

    @Test
    public void aDeletedSettingIsSentAsADeleteAndAServerSettingTakesItsIdFromAnother() throws Exception {
        SettingsGroup large = SettingsManager.copySetting("Large", 1);
        large.saveWithLog();
        SettingsGroup small = SettingsManager.copySetting("Small", 1);
        small.saveWithLog();
        // A server setting named "Small" arrives under large's id with act 1; applying it
        // overwrites that row, and the local "Large" must reappear under a higher id.
        JSONObject server = new JSONObject().put("user_setting_id", large.getId()).put("act", 1).put("name", "Small")
                .put("font_size", 22).put("tts_lang", "en").put("auto_pron", 0).put("justify", 0).put("center_text", 0).put("just_pic", 0);
        SettingsManager.applyServerSetting(server, large.getId());
        assertEquals("Small", SettingsManager.getById(large.getId()).getName());
        assertEquals(22, SettingsManager.getById(large.getId()).getFontSize());
        assertTrue("the local setting moved aside", SettingsManager.findByName("Large").getId() > large.getId());

        // The moved group is still a pending insert; deleting it before it is sent drops that
        // insert. deleteAsync works in the background, so await waits until the name is gone.
        SettingsGroup moved = SettingsManager.findByName("Large");
        assertTrue(ReviewScheduler.isPendingInsert(moved.getId()));
        SettingsManager.deleteAsync(moved);
        await(() -> !SettingsManager.existsByName("Large"));
        assertFalse("an add not yet sent is dropped", ReviewScheduler.isPendingInsert(moved.getId()));
    }

    @Test
    public void wordListHelpersClose() {
        // Closing the helper must close the database it opened; WordDatabase must close without
        // throwing.
        ReadDatabaseHelper read = new ReadDatabaseHelper(G.appContext);
        SQLiteDatabase open = read.getReadableDatabase();
        read.close();
        assertFalse(open.isOpen());
        new WordDatabase(G.appContext).close();
    }
}
