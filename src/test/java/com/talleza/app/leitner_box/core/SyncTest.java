/*
 * Robolectric tests of CardSync against a local server from startServer, or one set up to fail by
 * failServer. One round trip carries a card to the server, into an emptied database and, after an
 * edit, back to the first copy of the database. Another test checks that too many cards stop sync
 * before any callback, and a third that error answers end the sync with a toast. sync() blocks
 * until the completion callback has run.
 */
package com.talleza.app.leitner_box.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cards sent by one install's sync reach an install that has none, and its changes come back; past
 * the card limit sync is refused.
 */
public class SyncTest extends AppTest {

    /**
     * startSync reports the end through its callback, so a thread-safe flag is set there and await
     * waits until it reads true.
     */
    private static void sync(LeitnerDatabase db) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        CardSync.startSync(db, () -> done.set(true));
        await(done::get);
    }

    @Test
    public void syncedCardsReachAnEmptyInstall() throws Exception {
        startServer(folder.newFolder("server"));
        LitemanApi api = ApiClient.getService(LitemanApi.class);
        api.registerUser("sara_k", "sara@example.org", "secret1").execute();
        // The token from the login answer is stored with the session, so CardSync's requests are
        // sent as this user.
        String token = new JSONObject(api.login("sara_k", "secret1", "app", "").execute().body().string()).getString("token");
        AccountManager.saveLoginSession("sara_k", "sara@example.org", token, 1);

        LeitnerDatabase db = new LeitnerDatabase(G.appContext);
        db.insertCard("apple", "a fruit", db.getPackageIdByName(db.getDefaultPackageName()), "", "", "", "");
        sync(db);
        // A version above 0 after the first sync shows the server accepted the card.
        int version = db.getSyncVersion();
        assertTrue("the server took the card", version > 0);

        // The database is closed before its file is copied, so the copy holds a complete state; it
        // plays the first install and is restored later.
        db.close();
        File file = G.appContext.getDatabasePath("appDB");
        File first = folder.newFile("first.db");
        Files.copy(file.toPath(), first.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // Emptying cards and setting the version to 0 makes this database act as a fresh install,
        // so the sync must pull exactly the one card and reach the same version.
        db.getWritableDatabase().execSQL("DELETE FROM cards");
        db.setSyncVersion(0);
        sync(db);
        assertEquals(1, db.getCardCount());
        int apple = db.getLastCardId();
        assertTrue(db.getCardFront(apple).contains("apple"));
        assertEquals(version, db.getSyncVersion());

        // a change on the second install reaches the first
        db.updateCard(apple, db.getCardFront(apple), "a red fruit", db.getPackageIdByName(db.getDefaultPackageName()));
        // Pushes the edit. The first install's file is then copied back (the database is closed
        // first), and its sync must pull the new back text without adding a second card.
        sync(db);
        db.close();
        Files.copy(first.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        sync(db);
        assertEquals(1, db.getCardCount());
        assertEquals("a red fruit", db.getCardBack(db.getLastCardId()));
    }

    @Test
    public void syncIsRefusedPastTheCardLimit() {
        LeitnerDatabase db = new LeitnerDatabase(G.appContext);
        // 31 cards are inserted. Past the limit, startSync must show the buy toast and never call
        // the callback, which here would throw; the sync version stays 0.
        for (int i = 0; i < 31; i++) db.insertCard("word " + i, "meaning", db.getPackageIds()[0], "", "", "", "");
        CardSync.startSync(db, () -> { throw new AssertionError("no sync past the limit"); });
        assertEquals(G.appContext.getString(R.string.buy_uc_to_sync), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getSyncVersion());
    }

    @Test
    public void answersWithAnErrorStatusEndTheSyncWithTheErrorAndQueueAllCards() throws Exception {
        // The token need not be real, because every answer in this test comes from the failing
        // server.
        AccountManager.saveLoginSession("sara_k", "sara@example.org", "h.0123456789abcdef0123456789abcdef.s", 1);
        LeitnerDatabase db = new LeitnerDatabase(G.appContext);
        db.insertCard("apple", "a fruit", db.getPackageIdByName(db.getDefaultPackageName()), "", "", "", "");
        // The toast must carry the message for code 3333, the error the failing server is expected
        // to answer with.
        String error = ErrorMessages.getResponseErrorMessage(3333);
        failServer();
        sync(db);
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Now only sync/getall succeeds (errorCode -1, current version), so the sync goes on to
        // its push, which fails and shows the same message.
        failServer("sync/getall", "{\"errorCode\": -1, \"server_sync_version\": " + db.getSyncVersion() + "}");
        sync(db);
        assertEquals("the push failed", error, ShadowToast.getTextOfLatestToast());

        failServer();
        // With card_action emptied, fetchUnsyncedCardIds must queue the cards again; there is one
        // card here, so one action must appear.
        db.getWritableDatabase().execSQL("DELETE FROM card_action");
        CardSync.fetchUnsyncedCardIds(db);
        await(() -> db.getCardActions().size() == 1);
    }
}
