package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.view.editor.RichTextEditor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Adding cards from the add-card screen, with drawn pictures and audio files, within the package's
 * fronts and the card limit; the card screen; search.
 */
public class AddCardTest extends AppTest {
    private final LeitnerDatabase db = new LeitnerDatabase(RuntimeEnvironment.getApplication());

    private static void type(AddCardActivity screen, String front, String back) {
        ((RichTextEditor) ((ViewGroup) screen.findViewById(R.id.layout_parent_editor_front)).getChildAt(0)).setHtml(front);
        ((RichTextEditor) ((ViewGroup) screen.findViewById(R.id.layout_parent_editor_back)).getChildAt(0)).setHtml(back);
        screen.findViewById(R.id.img_item_1).performClick();
    }

    @Test
    public void typedCardIsAddedToDeckOneAndADuplicateFrontIsRefused() {
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        type(screen, "sun", "the star of our system");
        int card = db.getLastCardId();
        assertEquals(1, db.getCardCount());
        assertTrue(db.getCardFront(card).contains("sun"));
        assertEquals(1, db.getCardDeck(card));

        type(screen, "sun", "again");
        assertEquals(1, db.getCardCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("sun"));
    }

    @Test
    public void drawnPictureAndAudioFileCardsShowTheirMedia() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        RichTextEditor back = (RichTextEditor) ((ViewGroup) screen.findViewById(R.id.layout_parent_editor_back)).getChildAt(0);
        screen.findViewById(R.id.img_add_image_front).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_draw).performClick();
        Intent draw = shadowOf(screen).getNextStartedActivity();
        DrawCardActivity pad = Robolectric.buildActivity(DrawCardActivity.class, draw).setup().get();
        pad.findViewById(R.id.img_done).performClick();
        shadowOf(screen).receiveResult(draw, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        back.setHtml("a drawing");
        screen.findViewById(R.id.img_item_1).performClick();
        int drawn = db.getLastCardId();

        File song = folder.newFile("song.mp3");
        screen.findViewById(R.id.img_add_audio_front).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_select_voice_file).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        back.setHtml("a song");
        screen.findViewById(R.id.img_item_1).performClick();
        int heard = db.getLastCardId();

        PackageCardsActivity list = Robolectric.buildActivity(PackageCardsActivity.class, new Intent(screen, PackageCardsActivity.class)
                .putExtra("PACK_ID", db.getPackageIds()[0])).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.list_view_all_cards)).getAdapter().getCount());
        assertEquals(View.VISIBLE, card(drawn).findViewById(R.id.img_card_front).getVisibility());
        assertEquals(View.VISIBLE, card(heard).findViewById(R.id.img_audio_front).getVisibility());
    }

    private static CardActivity card(int id) {
        return Robolectric.buildActivity(CardActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putExtra("CARD_ID", id)).setup().get();
    }

    @Test
    public void cardScreenSwapsSidesAndReportsTheCardToTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File reports = new File(folder.newFolder("server"), "reports");
        startServer(reports.getParentFile());
        db.insertCard("apple", "a red fruit", db.getPackageIds()[0], "", "", "", "");
        int id = db.getLastCardId();
        CardActivity screen = card(id);
        for (int item : new int[]{R.id.swap_card, R.id.report_card}) // the picks of its more-options menu
            ReflectionHelpers.callInstanceMethod(screen, "handleMenuItem", ReflectionHelpers.ClassParameter.from(MenuItem.class, new RoboMenuItem(item)));
        assertEquals("a red fruit", db.getCardFront(id));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        await(() -> screen.getString(R.string.card_sent_to_server).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new String(Files.readAllBytes(reports.listFiles()[0].toPath()), StandardCharsets.UTF_8).contains("apple"));
    }

    @Test
    public void editingACardChangesItsText() {
        int pack = db.getPackageIds()[0];
        db.insertCard("moon", "old text", pack, "", "", "", "");
        int card = db.getLastCardId();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class).putExtra("CARD_ID", card);
        EditCardActivity screen = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        RichTextEditor back = (RichTextEditor) ((ViewGroup) screen.findViewById(R.id.layout_parent_editor_back)).getChildAt(0);
        assertEquals("old text", back.getHtml());
        back.setHtml("the night light");
        screen.findViewById(R.id.img_item_1).performClick();
        assertTrue(db.getCardBack(card).contains("the night light"));
        assertEquals(1, db.getCardCount());
    }

    @Test
    public void cardPastTheLimitShowsTheLimitDialog() {
        int pack = db.getPackageIds()[0];
        for (int i = 0; i < 30; i++) db.insertCard("word " + i, "meaning", pack, "", "", "", "");
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        type(screen, "one more", "card");
        assertEquals(30, db.getCardCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message);
        assertEquals(screen.getString(R.string.max_allowed_cards_error_message), message.getText().toString());
    }

    @Test
    public void searchFindsACardByItsBack() {
        int pack = db.getPackageIds()[0];
        db.insertCard("apple", "a red fruit", pack, "", "", "", "");
        db.insertCard("sky", "blue above us", pack, "", "", "", "");
        android.content.Intent search = new android.content.Intent(android.content.Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "red");
        AllCardsActivity cards = Robolectric.buildActivity(AllCardsActivity.class, search).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) cards.findViewById(R.id.list_view_all_cards)).getAdapter().getCount());
    }
}
