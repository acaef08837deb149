/*
 * Packages and cards are set up directly through LeitnerDatabase: advanceCard raises a card one
 * deck, and renumberDeckParts moves the box on by a day so that decks become due. The review
 * screens are then driven with taps, and looper time is advanced before the database is read, so
 * that delayed work such as a card's move can finish. tapSetting turns settings on through the
 * real settings screen, and backShows reads the HTML last loaded into the back's web view. Most
 * tests build a screen straight from an intent carrying PACK_ID.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.view.editor.RichTextEditor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * A Leitner review of a package, full or simple: right answers move a card up, wrong ones back to
 * deck 1, or one deck back when the settings say so. A tap on the card shows its back. A free
 * review only walks the cards. A package with nothing due is not offered for review.
 */
public class ReviewTest extends AppTest {
    @Test
    public void reviewMovesCardsByTheAnswersAndCountsTheDay() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        // A new package is created so that its only cards are the two inserted below.
        db.insertPackage("Fruits", 0xFF26A69A);
        int pack = db.getPackageIdByName("Fruits");
        db.insertCard("apple", "a red fruit", pack, "", "", "", "");
        int apple = db.getLastCardId();
        db.insertCard("pear", "a green fruit", pack, "", "", "", "");
        int pear = db.getLastCardId();
        // Pear moves to deck 2 while apple stays in deck 1.
        db.advanceCard(pear);
        db.renumberDeckParts();
        // Two days pass, which is enough for both decks to be due.
        db.renumberDeckParts();
        assertEquals("deck 1 is due each day, deck 2 every second day", 2, db.countDueCards(pack));
        // The last entry of each daily statistic is the baseline, and the helper returns 0 when
        // the list is still empty.
        int reviewsBefore = last(db.getDailyReviews());
        int correctsBefore = last(db.getDailyCorrects());

        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("PACK_ID", pack)).setup().get();
        // the due cards come highest deck first: pear (deck 2), then apple; a tap on the card shows its back
        View wrong = review.findViewById(R.id.btn_wrong);
        // The answer buttons stay invisible until the back has been shown.
        assertEquals(View.INVISIBLE, wrong.getVisibility());
        tap(review.findViewById(R.id.web_view_front));
        assertEquals(View.VISIBLE, wrong.getVisibility());
        tap(wrong);
        // The wrong answer goes to pear, the first card shown. One second lets its move finish
        // before the next card is shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(review.findViewById(R.id.web_view_front));
        tap(review.findViewById(R.id.btn_correct));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The wrong answer sent pear back to deck 1, and the right answer lifted apple from deck 1
        // to 2.
        assertEquals(1, db.getCardDeck(pear));
        assertEquals(2, db.getCardDeck(apple));
        // Both answers count as reviews, and only the right one counts as correct.
        assertEquals(reviewsBefore + 2, last(db.getDailyReviews()));
        assertEquals(correctsBefore + 1, last(db.getDailyCorrects()));
        assertEquals("the summary shows at the end", View.VISIBLE, review.findViewById(R.id.pie_chart).getVisibility());
    }

    @Test
    public void packageWithNoDueCardIsNotOfferedForReview() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        db.insertPackage("Fruits", 0xFF26A69A);
        int pack = db.getPackageIdByName("Fruits");
        db.insertCard("pear", "a green fruit", pack, "", "", "", "");
        // Pear is raised to deck 2, and after a single day no deck it could be due in has come
        // round, so the count is 0.
        db.advanceCard(db.getLastCardId());
        db.renumberDeckParts();
        assertEquals(0, db.countDueCards(pack));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_ready_cards).performClick();
        assertEquals(main.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so that the next check cannot pass on the toast from the
        // main screen.
        ShadowToast.reset();
        PackageActivity screen = Robolectric.buildActivity(PackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PackageActivity.class).putExtra("PACK_ID", pack)).setup().get();
        screen.findViewById(R.id.btn_review).performClick();
        assertEquals(screen.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
        // The review screen is not started when nothing is due.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Taps the setting's row on the settings screen, as a user turns a switch over. */
    static void tapSetting(String key) {
        // A new settings screen is built on every call, so each tap works on the stored value.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings are a framework PreferenceFragment placed in android.R.id.content.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        // Rows are matched to the key's preference by identity, and the matching row is clicked,
        // which flips its value once.
        for (int row = 0; row < rows.getCount(); row++)
            if (rows.getItemAtPosition(row) == settings.findPreference(key)) rows.performItemClick(null, row, row);
    }

    @Test
    public void simpleReviewAndReturnToThePreviousDeckAreSwitchedOnInTheSettings() {
        // The permission is granted before any setting is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapSetting("SIMPLE_REVIEW");
        tapSetting("RETURN_TO_PREV_DECK");
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        db.insertCard("apple", "a red fruit", pack, "", "", "", "");
        int apple = db.getLastCardId();
        db.advanceCard(apple);
        // Two advances lift apple from deck 1 to deck 3.
        db.advanceCard(apple);
        // Days pass until apple is due, for at most 8 days.
        for (int day = 0; day < 8 && db.countDueCards(pack) == 0; day++) db.renumberDeckParts();
        PackageActivity screen = Robolectric.buildActivity(PackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PackageActivity.class).putExtra("PACK_ID", pack)).setup().get();
        screen.findViewById(R.id.btn_review).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        SimpleReviewActivity review = Robolectric.buildActivity(SimpleReviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        tap(review.findViewById(R.id.web_view_front));
        // The back's web view becomes visible on the tap on the front.
        assertEquals(View.VISIBLE, review.findViewById(R.id.web_view_back).getVisibility());
        tap(review.findViewById(R.id.btn_wrong));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("one deck back from deck 3", 2, db.getCardDeck(apple));
    }

    private static int last(int[] values) {
        // The method returns 0 for an empty list, so a day with no entry yet counts from zero.
        return values.length == 0 ? 0 : values[values.length - 1];
    }

    @Test
    public void freeReviewWalksThePackageAndLeavesTheDecks() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        // All three cards start in deck 1 and none is advanced.
        for (String word : new String[]{"sun", "moon", "star"}) db.insertCard(word, "a light", pack, "", "", "", "");
        PackageActivity screen = Robolectric.buildActivity(PackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PackageActivity.class).putExtra("PACK_ID", pack)).setup().get();
        screen.findViewById(R.id.btn_free_review).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_all_cards).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        Intent all = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, all.getIntExtra("REVIEW_TYPE", -1));
        FreeReviewActivity free = Robolectric.buildActivity(FreeReviewActivity.class, all).setup().get();
        View next = free.findViewById(R.id.btn_next);
        // Two taps on next walk from the first card to the third. Next shows only after the back
        // is shown.
        for (int card = 0; card < 2; card++) {
            tap(free.findViewById(R.id.web_view_front));
            assertEquals(View.VISIBLE, next.getVisibility());
            tap(next);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        tap(free.findViewById(R.id.web_view_front));
        assertEquals("no next card after the last", View.INVISIBLE, next.getVisibility());
        // Every card of the package is checked to be still in deck 1.
        for (int card : db.getCardIdsInPackage(pack)) assertEquals("free review moves no card", 1, db.getCardDeck(card));
    }

    /** Shows the back as the mode has it (a tap on the card, or the show-back button in "3"); true if it reads so. */
    private static boolean backShows(Activity review, String mode, String back) {
        tap(review.findViewById(mode.equals("3") ? R.id.btn_show_back : R.id.web_view_front));
        // The result is false when the back's web view has loaded nothing yet.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) review.findViewById(R.id.web_view_back)).getLastLoadDataWithBaseURL();
        return page != null && page.data.contains(back);
    }

    @Test
    public void theFirstCardShowsItsBackInEachModeAndItsNewBackAfterAnEdit() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        db.insertCard("sun", "a light", pack, "", "", "", "");
        // One day passes so that the new card in deck 1 is due.
        db.renumberDeckParts();
        Intent due = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("PACK_ID", pack);
        for (String mode : new String[]{"1", "2", "3"}) {
            // The mode is committed before each screen is built, so that screen reads the new mode
            // when it is created.
            G.prefs.edit().putString("SHOW_CARD_BACK", mode).commit();
            assertTrue("review, mode " + mode, backShows(Robolectric.buildActivity(ReviewActivity.class, due).setup().get(), mode, "a light"));
            Intent free = new Intent(RuntimeEnvironment.getApplication(), FreeReviewActivity.class).putExtra("PACK_ID", pack);
            assertTrue("free review, mode " + mode, backShows(Robolectric.buildActivity(FreeReviewActivity.class, free).setup().get(), mode, "a light"));
        }

        ActivityController<ReviewActivity> controller = Robolectric.buildActivity(ReviewActivity.class, due).setup();
        // img_item_2 opens the more-options menu.
        controller.get().findViewById(R.id.img_item_2).performClick();
        ShadowLooper.idleMainLooper(); // the more-options menu, whose edit pick follows
        // The menu's handler is called by reflection with an edit_card item, standing for a pick
        // from the popup.
        ReflectionHelpers.callInstanceMethod(controller.get(), "handleMoreMenu", ReflectionHelpers.ClassParameter.from(MenuItem.class, new RoboMenuItem(R.id.edit_card)));
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((RichTextEditor) ((ViewGroup) edit.findViewById(R.id.layout_parent_editor_back)).getChildAt(0)).setHtml("the day star");
        edit.findViewById(R.id.img_item_1).performClick();
        // The review goes through stop and restart without being recreated, so the new back can
        // only come from a reload when it resumes.
        controller.pause().stop().restart().start().resume();
        assertTrue(backShows(controller.get(), "3", "the day star"));
    }

    @Test
    public void aRecreatedReviewKeepsItsSummary() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        for (String word : new String[]{"sun", "moon", "star"}) db.insertCard(word, "a light", pack, "", "", "", "");
        // One day passes so that all three cards in deck 1 are due.
        db.renumberDeckParts();
        ActivityController<ReviewActivity> controller = Robolectric.buildActivity(ReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("PACK_ID", pack)).setup();
        // Three right answers go through the whole review, which leads to the summary.
        for (int card = 0; card < 3; card++) {
            tap(controller.get().findViewById(R.id.web_view_front));
            tap(controller.get().findViewById(R.id.btn_correct));
        }
        controller.recreate();
        // The summary is still shown after the activity is recreated.
        assertEquals("the summary stays", View.VISIBLE, controller.get().findViewById(R.id.pie_chart).getVisibility());
    }

    @Test
    public void theSimpleReviewShowsTheBackAgainAfterAResumeAndTakesOneAnswerPerCard() {
        G.prefs.edit().putString("SHOW_CARD_BACK", "3").commit();
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        db.insertCard("sun", "a light", pack, "", "", "", "");
        int sun = db.getLastCardId();
        // Sun is advanced numberOfDecks − 1 times, from deck 1 to the last deck.
        for (int deck = 1; deck < G.numberOfDecks; deck++) db.advanceCard(sun);
        db.insertCard("moon", "a light", pack, "", "", "", "");
        // Days pass until both sun and moon are due, for at most 40 days.
        for (int day = 0; day < 40 && db.countDueCards(pack) < 2; day++) db.renumberDeckParts();
        assertEquals(2, db.countDueCards(pack));
        ActivityController<SimpleReviewActivity> controller = Robolectric.buildActivity(SimpleReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleReviewActivity.class).putExtra("PACK_ID", pack)).setup();
        SimpleReviewActivity review = controller.get();
        tap(review.findViewById(R.id.btn_show_back));
        controller.pause().stop().restart().start().resume();
        // A resume hides the back again, so it has to be shown again before an answer.
        assertTrue("hidden again on resume", !review.findViewById(R.id.web_view_back).isShown());
        tap(review.findViewById(R.id.btn_show_back));
        assertTrue("shown again", review.findViewById(R.id.web_view_back).isShown());

        // the last deck's card leaves the box with a moving card; a second tap meanwhile is no answer
        tap(review.findViewById(R.id.btn_correct));
        tap(review.findViewById(R.id.btn_correct));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Sun leaves the box and stands one past the last deck. The second tap did not count as
        // another answer.
        assertEquals(G.numberOfDecks + 1, db.getCardDeck(sun));
        assertTrue("the next card is asked", shadowOf((android.webkit.WebView) review.findViewById(R.id.web_view_front))
                .getLastLoadDataWithBaseURL().data.contains("moon"));
    }
}
