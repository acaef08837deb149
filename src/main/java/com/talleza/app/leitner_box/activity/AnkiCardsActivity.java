/*
 * Shows the cards of one imported Anki collection so the user can pick which ones to add to a
 * Leitner pack. onCreate reads the collection by ANKI_ID, fills the pack spinner, and starts
 * CardsLoader; onCreateLoader builds the shared AnkiDbHelper from KEY_NAME. onLoadFinished then
 * fills cardItems, the same list the GroupCardAdapter draws from. Row clicks and the select-all
 * button change each card's selected flag. The add button counts the selected cards, copies each
 * into the chosen pack with its HTML file and media, and closes the activity.
 */
package com.talleza.app.leitner_box.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.anki.AnkiDbHelper;
import com.talleza.app.leitner_box.anki.AnkiFile;
import com.talleza.app.leitner_box.anki.AnkiImportDatabase;
import com.talleza.app.leitner_box.anki.AnkiUtils;
import com.talleza.app.leitner_box.anki.MediaRecord;
import com.talleza.app.leitner_box.anki.MediaUtils;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.schedule.CardStore;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.dictionary.ReviewState;
import com.talleza.app.leitner_box.view.adapter.GroupCardAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnkiCardsActivity extends MAppActivity
        implements LoaderManager.LoaderCallbacks<List<ReviewState>> {

    /**
     * Passed by reference to GroupCardAdapter in onCreate, so it is only ever cleared and
     * refilled, never replaced.
     */
    private final List<ReviewState> cardItems = new ArrayList<>();
    /**
     * Set in onCreateLoader and used both by the background loader and by addCardToPack on the UI
     * thread.
     */
    private AnkiDbHelper cardSource;
    private GroupCardAdapter cardAdapter;
    private Spinner packSpinner;
    /**
     * Holds the collection's media directory from AnkiUtils.getMediaDir. It is used as the source
     * folder for media copies, so paths are built as collectionName + mediaName.
     */
    private String collectionName;
    /**
     * Holds the value toggleSelectAll will apply next. It starts true, so the first press marks
     * every non-learned card selected.
     */
    private boolean allSelected = true;
    private LeitnerDatabase deckDatabase;
    private ProgressBar progressBar;

    /**
     * Reads a card from Anki DB, add it to the pack in Leitner Box DB,
     * create anki file inside it, extract related media to media
     * directory and add media record to Leitner Box DB
     *
     * @param cardNo  card which should be added to pack
     * @param packNo: number of pack that card is added to
     */
    private void addCardToPack(ReviewState cardNo, int packNo) {

        // The card is read again by id from the Anki database, because ReviewState only carries
        // the id and selection state.
        int cardId = cardNo.getCardId();
        MediaRecord card = cardSource.getExtractedCard(cardId);
        deckDatabase.insertCard(card.getQuestion(), card.getAnswer(), packNo,
                "", "", "", "");
        // Assumes the row just inserted is the newest card, so the uid is linked to that card.
        int newCardId = deckDatabase.getLastCardId();
        deckDatabase.setCardUid(newCardId, card.getUid());
        // Writes the card's HTML file, styled with the CSS of its Anki note model, under the
        // collection's media folder.
        CardStore.addCardFile(card, cardSource.getCss(card.getModelId()), collectionName);
        List<String> mediaNames = MediaUtils.extractMediaSources(card.getQuestion(), false);
        mediaNames.addAll(MediaUtils.extractMediaSources(card.getAnswer(), false));
        // Each media name gets a media record, even if its file is later skipped by the checks
        // below.
        for (String mediaName : mediaNames) {
            CardStore.addCardMedia(card.getUid(), mediaName);
            final String SOURCE_MEDIA = AppConstants.mediaPath;
            // Names that resolve outside either directory are skipped; for example, "../x.png"
            // leaves the folder and nothing is copied.
            if (!isInsideDir(SOURCE_MEDIA, mediaName) || !isInsideDir(collectionName, mediaName))
                continue;
            // An existing file in the app media directory is kept, so media shared by several
            // cards is copied once.
            if (!new File(SOURCE_MEDIA + mediaName).exists())
                FileUtils.copyFile(collectionName + mediaName, SOURCE_MEDIA, mediaName);
        }
        // Counts once per card, so adding five cards increments the daily count five times.
        deckDatabase.incrementDailyAdds();
    }

    /**
     * Returns true only when dir + name, after canonical resolution of "..", links and similar,
     * still lies inside dir. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String basePath = new File(dir).getCanonicalPath();
            // The trailing separator stops a sibling such as "/a/media2/x" from passing as inside
            // "/a/media".
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            String targetPath = new File(dir + name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void addSelectedCards() {
        // The pack is found by the name shown in the spinner, not by the spinner position.
        int packNo = deckDatabase.getPackageIdByName(String.valueOf(packSpinner.getSelectedItem()));
        int cardCount = 0;

        for (int i = 0; i < cardItems.size(); i++)
            if (cardItems.get(i).isSelected()) {
                addCardToPack(cardItems.get(i), packNo);
                cardCount++;
            }

        // With nothing selected the activity stays open so the user can pick cards; otherwise it
        // closes after reporting the count.
        if (cardCount == 0)
            Toaster.showShortToast(this, R.string.no_card_is_selected);
        else {
            Toaster.showLongToast(this, StringUtils.formatNumber(cardCount + " ")
                                        + getResources().getString(R.string.cards_added_to_box));
            // done, so lets leave this activity
            finish();
        }
    }

    /**
     * Updates color of pack selector spinner
     *
     * @param selectedPackNo currently selected pack index
     */

    private void onPackSelected(int selectedPackNo) {
        // The value is -1 when the default pack name is not among the spinner names, as
        // ArrayAdapter.getPosition returns -1 for a missing item.
        if (selectedPackNo == -1)
            Toaster.showLongToast(this, getResources().getString(R.string.there_is_no_pack));
        else {
            // Uses the spinner index as an index into getPackageIds(), so that array must be in
            // the same order as getPackageNames().
            int packId = deckDatabase.getPackageIds()[selectedPackNo];
            int color = FormatUtils.toDarkPackColor(deckDatabase.getPackageColor(packId));
            applyPackColor(color);
        }
    }

    /**
     * Toggles the card's checkbox when its row is clicked, unless the card is already learned.
     */
    private void onCardItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // do nothing if user clicked on a learned note
        if (cardItems.get(position).isInBox()) return;
        // Performing a click on the checkbox lets its own click handling change the card's state,
        // as if the user had tapped the box.
        CheckBox chk = view.findViewById(R.id.chk_card_add);

        // click on checkbox
        chk.performClick();
    }

    /**
     * Selects or deselects all cards in this note, depending previous card states
     */
    private void toggleSelectAll(ImageView TextView, View v) {

        // Both branches apply the current allSelected value to the cards first and then flip it.
        // The icon then shows the action the next press will do.
        if (allSelected) {
            updateCheckboxes();
            allSelected = false;
            TextView.setImageResource(R.drawable.ic_check_box_white_24dp);
        } else {
            updateCheckboxes();
            allSelected = true;
            TextView.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }
    }

    /**
     * If limit is not exceeded, adds selected cards to selected pack, and
     * leaves activity afterwards,
     * otherwise shows user another dialog.
     */
    private void onAddClicked(View view) {
        int count = 0;

        for (int i = 0; i < cardItems.size(); i++)
            if (cardItems.get(i).isSelected()) count++;

        if (G.canAddCards(count)) addSelectedCards();
        else ItemPickerDialog.show(this);
    }

    /**
     * Sets selected state for non-learned cards checkboxes
     */
    private void updateCheckboxes() {
        // Learned cards (isInBox) are left untouched, so they stay out of the selection.
        int count = cardAdapter.getCount();

        for (int i = 0; i < count; i++) if (!cardItems.get(i).isInBox()) {
            cardItems.get(i).setSelected(allSelected);
            CheckBox chk = cardAdapter.getView(i, null, null).findViewById(R.id.chk_card_add);
            chk.setChecked(allSelected);
        }

        // Redraws the visible rows from the updated ReviewState flags.
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the new pack color with a circular reveal animation where supported.
     */
    private void animatePackColor(int color) {
        // Circular reveal exists only from Lollipop on; older devices just get the color at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The reveal is centered on the spinner and grows from radius 0 to half its width. On
            // a 300px-wide spinner that is 0 to 150px over 200 ms.
            Animator circleReveal = ViewAnimationUtils.createCircularReveal(packSpinner,
                    packSpinner.getWidth() / 2,
                    packSpinner.getHeight() * 2 / 4,
                    0, packSpinner.getWidth() / 2);

            circleReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The color is set as the reveal begins, so the new background is what gets
                    // revealed.
                    applyPackColor(color);
                }
            });

            circleReveal.setStartDelay(0);
            circleReveal.setDuration(200);
            circleReveal.start();
        } else applyPackColor(color);
    }

    /**
     * decides to use "shape" or "gradient drawable" to colorize background of spinner.
     *
     * @param color final color that should be applied
     */
    @SuppressWarnings("deprecation")
    private void applyPackColor(int color) {
        // A fresh copy of the pack selector drawable is loaded on every call and colored by its
        // real type: shape or gradient.
        Drawable background = getResources().getDrawable(R.drawable.shape_pack_select);

        if (background instanceof ShapeDrawable)
            ((ShapeDrawable) background).getPaint().setColor(color);
        else if (background instanceof GradientDrawable)
            ((GradientDrawable) background).setColor(color);
        packSpinner.setBackground(background);
    }

    @Override
    public Loader<List<ReviewState>> onCreateLoader(int id, Bundle args) {
        // args is the intent's extras bundle passed to restartLoader, so KEY_NAME comes from the
        // caller's intent.
        String KEY_NAME = args.getString("KEY_NAME");
        collectionName = AnkiUtils.getMediaDir(KEY_NAME);
        cardSource = new AnkiDbHelper(this, AnkiUtils.getCollectionPath(KEY_NAME));
        // Static loader class, given only the helper and context, so no field of this activity is
        // touched off the UI thread.
        return new AnkiCardsActivity.CardsLoader(this, cardSource);
    }

    @Override
    public void onLoaderReset(Loader<List<ReviewState>> loader) {
    }

    @Override
    public void onLoadFinished(Loader<List<ReviewState>> loader,
                               List<ReviewState> data) {
        // Once loading ends the spinner-style progress is hidden for good; a later reload would
        // not show it again.
        progressBar.setVisibility(View.GONE);
        cardItems.clear();
        cardItems.addAll(data);
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set content view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anki_cards);
        initActionBar(R.layout.actionbar_item_one_no_shadow);
        getSupportActionBar().setElevation(0);
        Bundle bundle = getIntent().getExtras();

        // ANKI_ID is the row id in the import database; AnkiSharedCollectionActivity sends it with
        // KEY_NAME.
        int ankiId = bundle.getInt("ANKI_ID");
        AnkiImportDatabase ankiDb = new AnkiImportDatabase(this);
        AnkiFile file = ankiDb.getFileById(ankiId);
        String title;

        // A deck named "Default" says nothing useful, so the file name is shown as the title
        // instead.
        if (file.getDeckName().equals("Default")) title = file.getFileName();
        else title = file.getDeckName();

        setActionBarTitle(title);
        ImageView actionButton = findViewById(R.id.img_item_1);
        actionButton.setImageResource(R.drawable.ic_check_box_white_24dp);
        progressBar = findViewById(R.id.progress_loader);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                PorterDuff.Mode.MULTIPLY);
        deckDatabase = new LeitnerDatabase(this);
        packSpinner = findViewById(R.id.spinner_package);
        final String[] packNames = deckDatabase.getPackageNames();
        ArrayAdapter<String> packAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, packNames);
        packAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String defaultPackage = deckDatabase.getDefaultPackageName();
        int selectedIndex = packAdapter.getPosition(defaultPackage);
        packSpinner.setAdapter(packAdapter);
        packSpinner.setSelection(selectedIndex);
        // The starting color is applied without animation, because the view may not be laid out
        // yet for a reveal.
        onPackSelected(selectedIndex);

        packSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // the first call comes from the initial selection, so it is skipped
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item view is restyled as white bold text on every selection, the
                // first one included.
                TextView textView = (TextView) parent.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                }
                if (!firstSelection) {
                    int packId = deckDatabase.getPackageIdByName(packNames[position]);
                    int newColor = FormatUtils.toDarkPackColor(deckDatabase.getPackageColor(packId));
                    animatePackColor(newColor);
                }
                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // display card list
        cardAdapter = new GroupCardAdapter(this, cardItems);
        ListView listCard = findViewById(R.id.listView_cards);
        listCard.setAdapter(cardAdapter);
        // restartLoader runs onCreateLoader also when the activity is recreated, so the card source
        // is set for this activity; forceLoad is needed because an AsyncTaskLoader does not start
        // loading by itself. The extras bundle carries KEY_NAME to onCreateLoader.
        getSupportLoaderManager().restartLoader(1, bundle, this).forceLoad();
        listCard.setOnItemClickListener((parent, view, position, id)
                -> onCardItemClicked(parent, view, position, id));

        actionButton.setOnClickListener(v -> toggleSelectAll(actionButton, v));
        Button addButton = findViewById(R.id.btn_add_flashcard);
        addButton.setOnClickListener(v -> onAddClicked(v));
    }

    /**
     * Loads all cards of the collection on a worker thread through AnkiDbHelper.getExtractedCards.
     */
    private static class CardsLoader extends AsyncTaskLoader<List<ReviewState>> {

        private final AnkiDbHelper helper;

        public CardsLoader(Context context, AnkiDbHelper helper) {
            super(context);
            this.helper = helper;
        }

        @Override
        public List<ReviewState> loadInBackground() {
            Logger.debug("loadInBackground");
            return helper.getExtractedCards();
        }
    }
}
