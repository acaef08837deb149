/*
 * Covers card creation and viewing. The add-card screen saves typed, drawn and recorded cards into
 * the first package, refuses a duplicate front and stops at 30 cards. The card screen swaps sides,
 * reports a card to the server, and shows an edit made while it was stopped. The tests also cover
 * editing, search by back text, playback that stops updating once closed, a palette pick, and a
 * brush size that survives the eraser. Every check reads the database through the same
 * LeitnerDatabase the app writes to.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.AudioPlayer;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.view.editor.RichTextEditor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Adding cards from the add-card screen, with drawn pictures and audio files, within the package's
 * fronts and the card limit; the card screen; search.
 */
public class AddCardTest extends AppTest {
    /**
     * Opened on the application context, so it sees the rows the screens write.
     */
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
        // A newly added card goes into deck 1.
        assertEquals(1, db.getCardDeck(card));

        // A second card with the same front is refused: the count stays 1, and the toast names the
        // front.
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
        // Chooses drawing in the front image dialog; the drawing screen's result is then handed
        // back as if it had returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_draw).performClick();
        Intent draw = shadowOf(screen).getNextStartedActivity();
        DrawCardActivity pad = Robolectric.buildActivity(DrawCardActivity.class, draw).setup().get();
        pad.findViewById(R.id.img_done).performClick();
        shadowOf(screen).receiveResult(draw, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        back.setHtml("a drawing");
        screen.findViewById(R.id.img_item_1).performClick();
        int drawn = db.getLastCardId();

        // The audio file is an empty file in the test folder, handed over as the result of the
        // file picker.
        File song = folder.newFile("song.mp3");
        screen.findViewById(R.id.img_add_audio_front).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_select_voice_file).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        back.setHtml("a song");
        screen.findViewById(R.id.img_item_1).performClick();
        int heard = db.getLastCardId();

        PackageCardsActivity list = Robolectric.buildActivity(PackageCardsActivity.class, new Intent(screen, PackageCardsActivity.class)
                .putExtra("PACK_ID", db.getPackageIds()[0])).setup().get();
        // Both cards were saved to the first package, so its card list holds exactly two rows.
        assertEquals(2, ((ListView) list.findViewById(R.id.list_view_all_cards)).getAdapter().getCount());
        assertEquals(View.VISIBLE, card(drawn).findViewById(R.id.img_card_front).getVisibility());
        assertEquals(View.VISIBLE, card(heard).findViewById(R.id.img_audio_front).getVisibility());
    }

    private static CardActivity card(int id) {
        // Opens the card screen for one card id, passed as CARD_ID.
        return Robolectric.buildActivity(CardActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putExtra("CARD_ID", id)).setup().get();
    }

    @Test
    public void cardScreenSwapsSidesAndReportsTheCardToTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports are read from a "reports" folder inside the server's data folder, so the server
        // is started on the parent.
        File reports = new File(folder.newFolder("server"), "reports");
        startServer(reports.getParentFile());
        db.insertCard("apple", "a red fruit", db.getPackageIds()[0], "", "", "", "");
        int id = db.getLastCardId();
        CardActivity screen = card(id);
        // Calls the private menu handler by reflection: swap first, then report.
        for (int item : new int[]{R.id.swap_card, R.id.report_card}) // the picks of its more-options menu
            ReflectionHelpers.callInstanceMethod(screen, "handleMenuItem", ReflectionHelpers.ClassParameter.from(MenuItem.class, new RoboMenuItem(item)));
        // After the swap, the former back is the front.
        assertEquals("a red fruit", db.getCardFront(id));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        await(() -> screen.getString(R.string.card_sent_to_server).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first file in the reports folder, which is the only report sent so far, and
        // checks that it holds the card's front.
        assertTrue(new String(Files.readAllBytes(reports.listFiles()[0].toPath()), StandardCharsets.UTF_8).contains("apple"));

        failServer();
        // Clears the earlier success toast so the wait below matches only the new error.
        ShadowToast.reset();
        ReflectionHelpers.callInstanceMethod(screen, "handleMenuItem", ReflectionHelpers.ClassParameter.from(MenuItem.class, new RoboMenuItem(R.id.report_card)));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        await(() -> ErrorMessages.getResponseErrorMessage(3333).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editingACardChangesItsText() {
        int pack = db.getPackageIds()[0];
        db.insertCard("moon", "old text", pack, "", "", "", "");
        int card = db.getLastCardId();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class).putExtra("CARD_ID", card);
        EditCardActivity screen = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        RichTextEditor back = (RichTextEditor) ((ViewGroup) screen.findViewById(R.id.layout_parent_editor_back)).getChildAt(0);
        // The back editor is loaded with the stored back text.
        assertEquals("old text", back.getHtml());
        back.setHtml("the night light");
        screen.findViewById(R.id.img_item_1).performClick();
        assertTrue(db.getCardBack(card).contains("the night light"));
        // Saving an edit changes the existing row, so the count stays 1.
        assertEquals(1, db.getCardCount());
    }

    @Test
    public void cardPastTheLimitShowsTheLimitDialog() {
        int pack = db.getPackageIds()[0];
        // Fills the first package with 30 cards, the free limit; the 31st save is refused and the
        // limit dialog shows.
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
        // Runs the posted search, so the list holds only the card whose back contains "red".
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) cards.findViewById(R.id.list_view_all_cards)).getAdapter().getCount());
    }

    @Test
    public void aKeptRecordingStaysPlaysAndStopsAndTheChosenColorShows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        screen.findViewById(R.id.img_add_audio_front).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_record_voice).performClick();
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.img_record);
        // The first click starts recording and the second stops it.
        record.performClick();
        record.performClick();
        // The recorder's file is named by the screen's frontAudioName field; three bytes are
        // written so it exists with content.
        File kept = new File(AppConstants.audiosPath, ReflectionHelpers.<String>getField(screen, "frontAudioName"));
        Files.write(kept.toPath(), new byte[]{1, 2, 3}); // what the recorder wrote
        screen.findViewById(R.id.img_add_audio_front).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout_record_voice).performClick();
        // Reopening the record dialog and cancelling it must leave the kept recording in place.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue("the kept recording stays", kept.exists());

        // played, paused and closed, the player stops updating its seek bar
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        screen.findViewById(R.id.img_audio_front).performClick();
        AudioPlayer player = ReflectionHelpers.getField(screen, "audioPlayer");
        // Plays for two seconds, pauses, closes the dialog and runs two more seconds; the player's
        // handler must then hold no message of type 0, which means the seek bar updates have
        // stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        player.togglePlayback();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ReflectionHelpers.<Handler>getField(player, "handler").hasMessages(0));

        screen.findViewById(R.id.txt_color_pick).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView palette = screen.findViewById(R.id.recyclerview_colorpicker);
        // Measures and lays the palette out again after the pick, so the holder at position 1 is
        // bound with its new state and shows the check mark.
        palette.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        palette.layout(0, 0, 1080, palette.getMeasuredHeight());
        palette.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.color).performClick();
        palette.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        palette.layout(0, 0, 1080, palette.getMeasuredHeight());
        assertEquals("\u2713", ((TextView) palette.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.color)).getText().toString());
    }

    @Test
    public void theBrushKeepsItsSizeAfterTheEraser() {
        DrawCardActivity pad = Robolectric.buildActivity(DrawCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawCardActivity.class).putExtra("REQ_CODE", 33)).setup().get();
        pad.findViewById(R.id.img_brush_size).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_brush_size)).setProgress(11);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        pad.findViewById(R.id.img_erase_brush).performClick();
        // Two clicks switch to the eraser and back to the brush, and the brush must still be 12
        // wide.
        pad.findViewById(R.id.img_erase_brush).performClick();
        assertEquals(12f, (float) ReflectionHelpers.getField(pad.findViewById(R.id.ink), "maxStrokeWidth"), 0);
    }

    @Test
    public void theCardScreenShowsAnEditAfterStorageWasDenied() {
        db.insertCard("moon", "old text", db.getPackageIds()[0], "", "", "", "");
        int id = db.getLastCardId();
        ActivityController<CardActivity> screen = Robolectric.buildActivity(CardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("CARD_ID", id)).setup();
        // Delivers a storage denial for request code 172 to the card screen.
        screen.get().onRequestPermissionsResult(172, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Changes the back text in the database directly while the screen is open.
        db.getWritableDatabase().execSQL("UPDATE cards SET back = 'the night light' WHERE id = ?", new Object[]{id});
        // Stopping and restarting the screen must reload the card, so the back web view shows the
        // new text.
        screen.pause().stop().restart().start().resume();
        assertTrue(shadowOf((WebView) screen.get().findViewById(R.id.web_view_back)).getLastLoadDataWithBaseURL().data.contains("the night light"));
    }
}
