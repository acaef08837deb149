/*
 * The tests open the card lists under Robolectric and drive them as a user would, with cards
 * seeded through one LeitnerDatabase. act() finds each card's row by its WordCard id and checks
 * it. It then calls the list's multi-choice listener directly with a RoboMenuItem for the action,
 * taking the listener and the current action mode from the ListView's private fields. press(),
 * pick() and shownPackage() work on the dialog the last action showed, and each assertion reads
 * the result back from the database.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.database.LeitnerDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The package's card list sorts and opens its cards; its bulk actions and the deck list's change
 * the chosen cards. "All packages" stands for the cards of the whole box.
 */
public class CardListTest extends AppTest {
    private final LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());

    /** Checks the card's row and taps an action of the list's action bar, as a long press does. */
    private static void act(ListView list, int action, int... cards) {
        // Rows are matched by card id, not position, because the sort order changes where a card
        // sits; rows that are not a WordCard are skipped.
        for (int card : cards)
            for (int row = 0; row < list.getCount(); row++)
                if (list.getItemAtPosition(row) instanceof WordCard && ((WordCard) list.getItemAtPosition(row)).id == card)
                    list.setItemChecked(row, true);
        // Checking a row in the list's multi-choice mode starts the action mode, so these fields
        // hold the listener and the mode that a long press would set up.
        AbsListView.MultiChoiceModeListener bar = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        bar.onActionItemClicked(mode, new RoboMenuItem(action));
    }

    /** Lets the dialog be laid out, as the screen does, and taps its button. */
    private static void press(int button) {
        ShadowLooper.idleMainLooper();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(button).performClick();
    }

    /**
     * Clicks the dialog list's item at this position, passing the same number as its id.
     */
    private static void pick(int item) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_items)).performItemClick(null, item, item);
    }

    /** The package that the laid out dialog's spinner shows. */
    private static String shownPackage() {
        // A Spinner builds its selected view only when laid out, so the looper runs first.
        ShadowLooper.idleMainLooper();
        Spinner packages = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_transfer);
        return ((TextView) packages.getSelectedView()).getText().toString();
    }

    @Test
    public void packageListActionsChangeTheChosenCards() {
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        db.insertPackage("Verbs", 0xFF26A69A);
        int verbs = db.getPackageIdByName("Verbs");
        db.insertCard("go", "gehen", pack, "", "", "", "");
        int go = db.getLastCardId();
        db.insertCard("run", "laufen", pack, "", "", "", "");
        int run = db.getLastCardId();
        // run is advanced out of deck 1, so moving it back to deck 1 later shows in getCardDeck().
        db.advanceCard(run);
        PackageCardsActivity screen = Robolectric.buildActivity(PackageCardsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PackageCardsActivity.class).putExtra("PACK_ID", pack)).setup().get();
        ListView list = screen.findViewById(R.id.list_view_all_cards);
        // run was inserted last and comes first in the list's default order.
        assertEquals("newest first", run, ((WordCard) list.getItemAtPosition(0)).id);
        screen.findViewById(R.id.img_sortBy).performClick();
        pick(2); // A to Z
        assertEquals(go, ((WordCard) list.getItemAtPosition(0)).id);
        // Tapping a row opens the card's screen with the card's id as CARD_ID.
        list.performItemClick(null, 0, 0);
        assertEquals(go, shadowOf(screen).getNextStartedActivity().getIntExtra("CARD_ID", 0));

        // Inverse swaps front and back, so go's front becomes gehen.
        act(list, R.id.cab_inverse, go);
        press(0);
        assertEquals("swap sides", "gehen", db.getCardFront(go));
        act(list, R.id.cab_move_to_deck1, run);
        press(0);
        assertEquals(1, db.getCardDeck(run));
        // Creating an inverse copy asks for a package first, with the first package name
        // preselected; confirming adds a new card with its sides swapped, the package's third
        // card.
        act(list, R.id.cab_create_inverse, run);
        assertEquals(db.getPackageNames()[0], shownPackage());
        press(0);
        int copy = db.getLastCardId();
        assertEquals("inverse copy", "laufen", db.getCardFront(copy));
        assertEquals(3, db.getPackageCardCount(pack));
        // Deleting the copy leaves the two original cards.
        act(list, R.id.cab_delete, copy);
        press(0);
        assertEquals(2, db.getCardCount());

        // Select all checks both cards' rows; move then lists the packages in getPackageNames()
        // order, so Verbs is picked by its index there.
        act(list, R.id.cab_select_all);
        assertEquals(2, list.getCheckedItemCount());
        act(list, R.id.cab_move);
        pick(Arrays.asList(db.getPackageNames()).indexOf("Verbs"));
        assertEquals(2, db.getPackageCardCount(verbs));
    }

    @Test
    public void allPackagesOnTheHomeGridCountsAndListsTheCardsOfEveryPackage() {
        db.insertPackage("Verbs", 0xFF26A69A);
        db.insertCard("go", "gehen", db.getPackageIdByName("Verbs"), "", "", "", "");
        int go = db.getLastCardId();
        db.insertCard("apple", "Apfel", db.getPackageIdByName(db.getDefaultPackageName()), "", "", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview_package);
        ShadowLooper.idleMainLooper();
        // Tapping the first tile starts a screen with PACK_ID 999, the id the app gives the
        // all-packages entry.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(999, all.getIntExtra("PACK_ID", 0));

        PackageActivity screen = Robolectric.buildActivity(PackageActivity.class, all).setup().get();
        // The count shown starts with 2: one card from Verbs and one from the default package.
        assertTrue(((TextView) screen.findViewById(R.id.txt_cards_number)).getText().toString().startsWith("2\n"));
        screen.findViewById(R.id.cv_cards).performClick();
        PackageCardsActivity cards = Robolectric.buildActivity(PackageCardsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) cards.findViewById(R.id.list_view_all_cards)).getCount());

        // Review opens the box-wide card list, where the inverse copy of go again preselects the
        // first package and gets gehen on its front.
        screen.findViewById(R.id.btn_review).performClick();
        AllCardsActivity box = Robolectric.buildActivity(AllCardsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        act(box.findViewById(R.id.list_view_all_cards), R.id.cab_create_inverse, go);
        assertEquals(db.getPackageNames()[0], shownPackage());
        press(0);
        assertEquals("inverse copy", "gehen", db.getCardFront(db.getLastCardId()));
    }

    @Test
    public void deckListMovesCardsToAnotherDeckAndClearsTheDeck() {
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        int[] cards = new int[2];
        // Each card is advanced once, which puts it in deck 2, the deck the list below opens.
        for (int i = 0; i < 2; i++) {
            db.insertCard("word " + i, "meaning", pack, "", "", "", "");
            cards[i] = db.getLastCardId();
            db.advanceCard(cards[i]);
        }
        DeckCardsActivity deck = Robolectric.buildActivity(DeckCardsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeckCardsActivity.class).putExtra("DECK_ID", 2).putExtra("PACK_ID", pack)).setup().get();

        act(deck.findViewById(R.id.list_view_cards), R.id.cab_move_to_other_deck, cards[0]);
        // List item 3 picks deck 4, as the assertion below checks; the choice alone changes
        // nothing until the dialog's Transfer button is pressed.
        pick(3);
        assertTrue("the deck list waits for Transfer", ShadowDialog.getLatestDialog().isShowing());
        press(0);
        assertEquals(4, db.getCardDeck(cards[0]));
        // img_item_1 clears the deck after confirmation: the card left in deck 2 goes back to deck
        // 1, and the card moved to deck 4 stays there.
        deck.findViewById(R.id.img_item_1).performClick();
        press(0);
        assertEquals("clear deck 2", 1, db.getCardDeck(cards[1]));
        assertEquals(4, db.getCardDeck(cards[0]));
    }
}
