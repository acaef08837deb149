package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * A Leitner review of a package, full or simple: right answers move a card up, wrong ones back to
 * deck 1. A free review only walks the cards. A package with nothing due is not offered for review.
 */
public class ReviewTest extends AppTest {
    @Test
    public void reviewMovesCardsByTheAnswersAndCountsTheDay() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        db.insertPackage("Fruits", 0xFF26A69A);
        int pack = db.getPackageIdByName("Fruits");
        db.insertCard("apple", "a red fruit", pack, "", "", "", "");
        int apple = db.getLastCardId();
        db.insertCard("pear", "a green fruit", pack, "", "", "", "");
        int pear = db.getLastCardId();
        db.advanceCard(pear);
        db.renumberDeckParts();
        db.renumberDeckParts();
        assertEquals("deck 1 is due each day, deck 2 every second day", 2, db.countDueCards(pack));
        int reviewsBefore = last(db.getDailyReviews());
        int correctsBefore = last(db.getDailyCorrects());

        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("PACK_ID", pack)).setup().get();
        // the due cards come highest deck first: pear (deck 2), then apple
        review.findViewById(R.id.frameLayout_card).performClick();
        review.findViewById(R.id.btn_wrong).performClick();
        review.findViewById(R.id.frameLayout_card).performClick();
        review.findViewById(R.id.btn_correct).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(1, db.getCardDeck(pear));
        assertEquals(2, db.getCardDeck(apple));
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
        db.advanceCard(db.getLastCardId());
        db.renumberDeckParts();
        assertEquals(0, db.countDueCards(pack));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_ready_cards).performClick();
        assertEquals(main.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        PackageActivity screen = Robolectric.buildActivity(PackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PackageActivity.class).putExtra("PACK_ID", pack)).setup().get();
        screen.findViewById(R.id.btn_review).performClick();
        assertEquals(screen.getString(R.string.no_question), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void simpleReviewFromThePackageScreenMovesTheCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        G.prefs.edit().putBoolean("SIMPLE_REVIEW", true).commit();
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        db.insertCard("apple", "a red fruit", pack, "", "", "", "");
        int apple = db.getLastCardId();
        db.renumberDeckParts(); // a day later it is due
        PackageActivity screen = Robolectric.buildActivity(PackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PackageActivity.class).putExtra("PACK_ID", pack)).setup().get();
        screen.findViewById(R.id.btn_review).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        SimpleReviewActivity review = Robolectric.buildActivity(SimpleReviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        review.findViewById(R.id.btn_show_back).performClick();
        review.findViewById(R.id.btn_correct).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, db.getCardDeck(apple));
    }

    private static int last(int[] values) {
        return values.length == 0 ? 0 : values[values.length - 1];
    }

    @Test
    public void freeReviewWalksThePackageAndLeavesTheDecks() {
        LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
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
        for (int card = 0; card < 2; card++) {
            free.findViewById(R.id.btn_show_back).performClick();
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
        }
        free.findViewById(R.id.btn_show_back).performClick();
        assertEquals("no next card after the last", View.INVISIBLE, next.getVisibility());
        for (int card : db.getCardIdsInPackage(pack)) assertEquals("free review moves no card", 1, db.getCardDeck(card));
    }
}
