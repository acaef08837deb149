/*
 * Runs a review session over the due cards of one pack, showing each card's front, revealing its
 * back and recording the answer in LeitnerDatabase. onCreate fetches the due card IDs (shuffled if
 * asked) and their count, then loadCurrentCard shows the card at questNumber. A tap or the
 * show-back button calls revealCardBack, which shows the answer buttons. onCorrectClicked and
 * onWrongClicked update the database and call advanceQuestion, which moves the index and shows a
 * correct/wrong pie chart once no card is left. The index, counts and ID list are saved and
 * restored with the instance state, and onResume reloads the current card.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.PopupMenu;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.github.mikephil.charting.charts.PieChart;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.view.DeckReviewView;
import com.talleza.app.leitner_box.view.PieChartHelper;
import com.talleza.app.leitner_box.FontHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SimpleReviewActivity extends MAppActivity {

    /**
     * Pack whose due cards are reviewed; the value 999 changes the title and adds the package name
     * to the deck label.
     */
    private int packId;
    /**
     * Read from AppSettings in onCreate: "3" shows the show-back button and makes card clicks do
     * nothing, while "1" and "2" decide which taps onCardTapped passes on.
     */
    private String cardMode;

    /**
     * True until the back is revealed; it stops revealCardBack running twice for one card and
     * picks the side speakCurrentSide reads aloud.
     */
    private boolean showingFront = true;

    private boolean reverseReview;

    /**
     * Index into questCardIds of the card on screen; once it reaches questCount, loadCurrentCard
     * sets currentCard to null and the session ends.
     */
    private int questNumber = 0;
    private int correctCount = 0;
    private int wrongCount = 0;

    /**
     * Becomes null after the last card, and the menu and answer handlers read its id.
     */
    WordCard currentCard = new WordCard(0,null,null);

    /**
     * Number of due cards when the session began; it is the progress bar maximum and is not
     * lowered when a card is deleted.
     */
    private int questCount;

    LeitnerDatabase cardRepository;

    private ArrayList<Integer> questCardIds;

    // UI-only fields
    private DeckReviewView cardView;
    private PieChartHelper chartView;
    private TextRoundCornerProgressBar progressBar;
    private ImageView soundIcon;
    private ImageView moreIcon;
    private ScrollView cardScroll;
    private Button correctButton;
    private Button wrongButton;
    private Button showBackButton;


    /**
     * Rebuilds the card view from the database row at questNumber, so changes made in
     * EditCardActivity show up when onResume calls this again.
     */
    public void loadCurrentCard() {
        if (questNumber < questCount) {
            int cardId = questCardIds.get(questNumber);
            currentCard = cardRepository.getCard(cardId);
            // The card is fetched fresh on each load, so it is swapped exactly once per display.
            if (reverseReview) currentCard.swapSides();
        } else {
            currentCard = null;
        }
        cardView.setCardFromData(currentCard);
        cardView.getBackFrame().setVisibility(View.GONE);
        // The back is hidden again, so the next tap or the show-back button reveals it.
        showingFront = true;
        if (currentCard != null) {
            cardView.refreshFront();
            cardView.refreshBack();
            // Mode "3" hid this button when the back was revealed, so it is shown again for the
            // new card.
            if (cardMode.equals("3")) showBackButton.setVisibility(View.VISIBLE);
            // With packId 999 the label also names the package of the card, since cards from
            // different packages appear in one session.
            if (packId == 999) {
                String fullDeckName = getResources().getString(R.string.package_) + " " +
                        cardRepository.getCardPackageName(currentCard.id) + " - " +
                        StringUtils.localize(getResources().getString(R.string.deck) +
                                " " + cardRepository.getCardDeck(currentCard.id));
                cardView.setDeckName(fullDeckName);
            } else {
                cardView.setDeckName(StringUtils.localize(cardRepository.getCardDeck(currentCard.id) + ""));
            }
            cardView.showFront();
            cardView.updateFrontAudioButton();
            if (cardView.isSmartMode()) {
                // In smart mode the front is read aloud 300 ms after the card is drawn.
                new Handler().postDelayed(this::speakCardFront, 300);
            }
        }
        // Session finished: the progress bar, sound and menu icons go, so no action can run
        // against a null card.
        if (currentCard == null) {
            cardView.showNoQuestion();
            cardView.setDeckName("");
            progressBar.setVisibility(View.GONE);
            soundIcon.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both card faces and shows the chart, drawing its data 500 ms later through
     * refreshChart.
     */
    public void showEmptyState() {
        cardView.getFrontFrame().setVisibility(View.GONE);
        cardView.getBackFrame().setVisibility(View.GONE);
        chartView.show();
        new Handler().postDelayed(this::refreshChart, 500);
    }

    /**
     * Moves to the next card and resets the screen to its front; e.g. with questCount 5, the fifth
     * answer makes questNumber 5, loadCurrentCard yields null and the chart is shown. The chart
     * also appears if the database reports no due cards left in the pack.
     */
    private void advanceQuestion() {
        questNumber++;
        updateProgress();
        loadCurrentCard();
        if (currentCard == null || cardRepository.countDueCards(packId) == 0) {
            showEmptyState();
        }
        cardScroll.setScrollY(0);
        // The answer buttons stay hidden until revealCardBack shows the new card's back.
        correctButton.setVisibility(View.INVISIBLE);
        wrongButton.setVisibility(View.INVISIBLE);
        showingFront = true;
    }

    /**
     * Runs as the completion of the card animation after a correct answer, also removing the
     * card's filter.
     */
    private void advanceToNextCard() {
        advanceQuestion();
        cardView.hideFilter();
    }

    private void updateProgress() {
        // Shown 1-based, so the first card (questNumber 0) reads 1.
        progressBar.setProgress(questNumber + 1);
        progressBar.setProgressText(StringUtils.localize((questNumber + 1) + ""));
    }

    private void refreshChart() {
        chartView.showDeckChart(questCount, correctCount, wrongCount);
    }

    /**
     * Deleting moves to the next card without adding to either the correct or the wrong count.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        cardRepository.deleteCard(currentCard.id);
        Toaster.showShortToast(this, R.string.card_deleted);
        advanceQuestion();
    }

    private boolean onMoreMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.edit_card:
                Intent editCardIntent = new Intent(this, EditCardActivity.class);
                // The edited card is reloaded by onResume through loadCurrentCard when this screen
                // comes back.
                editCardIntent.putExtra("CARD_ID",  currentCard.id);
                startActivity(editCardIntent);
                return true;
            case R.id.delete_card:
                new DialogHelper.DialogBuilder(this)
                        .setTitle(getResources().getString(R.string.alert))
                        .setMessage(getResources().getString(R.string.are_you_sure_delete_card))
                        .addButton(R.string.delete,(dialog1, which) ->  SimpleReviewActivity.this.onDeleteConfirmed(dialog1, which))
                        .addButton(R.string.cancel,(dialog1, which) -> dialog1.cancel())
                        .show();
                return true;
        }
        // Other menu items are left to default handling.
        return false;
    }

    /**
     * Closes the screen once the card-limit dialog is dismissed.
     */
    private void closeOnDismiss(DialogInterface dialog) {
        finish();
    }

    private void showMoreMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.card_rev_more_options, popup.getMenu());
        popup.setOnMenuItemClickListener(SimpleReviewActivity.this::onMoreMenuItemClick);
        popup.show();
    }

    private void speakCurrentSide(View view) {
        // Any exception while speaking is printed instead of thrown.
        try {
            cardView.speak(showingFront ? currentCard.front : currentCard.back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In mode "2" every tap reveals the back; in mode "1" only when the current side is not yet
     * shown or the card is a web card; mode "3" is dropped later by onCardClick.
     */
    private void onCardTapped(View v) {
        if (cardMode.equals("2") ||
                (cardMode.equals("1") && (!cardView.isSideShown(showingFront) || cardView.isWebCard())))
            onCardClick(v);
    }

    private void onCorrectClicked(View v) {
        // advanceCard reports whether the card moved; if so the next card loads after the
        // animation, otherwise at once.
        boolean cardAdvanced = cardRepository.advanceCard(currentCard.id);
        cardRepository.incrementCardReview(currentCard.id);
        cardRepository.incrementCorrect(currentCard.id);
        cardRepository.incrementDailyReviews();
        cardRepository.incrementDailyCorrects();
        correctCount++;
        if (cardAdvanced) {
            // The answer buttons go while the card moves, so the card is answered only once.
            correctButton.setVisibility(View.INVISIBLE);
            wrongButton.setVisibility(View.INVISIBLE);
            cardView.playAnimation(this::advanceToNextCard);
        } else {
            advanceQuestion();
        }
    }

    /**
     * The setting chosen in onCreate picks demoteCard or resetCard; a wrong answer adds a review
     * but no correct mark.
     */
    private void onWrongClicked(boolean returnToDeck, View v) {
        if (returnToDeck) cardRepository.demoteCard(currentCard.id);
        else cardRepository.resetCard(currentCard.id);
        cardRepository.incrementCardReview(currentCard.id);
        cardRepository.incrementDailyReviews();
        wrongCount++;
        advanceQuestion();
    }

    private void onShowBackClicked(View v) {
        revealCardBack();
    }

    private void scrollCardToBottom() {
        cardScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void speakCardFront() {
        cardView.speak(currentCard.front);
    }

    /**
     * Does nothing after the back is already showing or the session has ended, so repeated taps
     * cannot show the answer buttons twice.
     */
    private void revealCardBack() {
        Logger.debug("onCardClick------");
        if (currentCard != null & showingFront) {
            cardView.getBackFrame().setVisibility(View.VISIBLE);
            cardView.showBack();
            cardView.updateBackAudioButton();
            // Posted so it runs after the back is laid out; the scroll reset below runs first,
            // then this scroll takes over.
            cardScroll.post(this::scrollCardToBottom);
            correctButton.setVisibility(View.VISIBLE);
            wrongButton.setVisibility(View.VISIBLE);
            if (cardMode.equals("3")) showBackButton.setVisibility(View.INVISIBLE);
            showingFront = false;
        }
        cardScroll.setScrollY(0);
    }

    public void onCardClick(View view) {
        if (cardMode.equals("3")) return;   // ignore click on cards
        revealCardBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_review);
        FontHelper.applyFont(this, "SERIF", "IRANYekanMobileLight.ttf");

        initActionBar(R.layout.actionbar_item_two);

        Bundle extras = getIntent().getExtras();
        // PACK_ID must be present in the intent extras, since getExtras is used without a null
        // check.
        packId = extras.getInt("PACK_ID");
        reverseReview = extras.getBoolean("REVERSE_REVIEW", false);
        boolean randomReview = extras.getBoolean("RANDOM_CARDS");

        cardRepository = new LeitnerDatabase(this);

        setActionBarTitle(packId == 999 ?
                getResources().getString(R.string.review) + " " + getResources().getString(R.string.all_packages) :
                getResources().getString(R.string.review) + " " + getResources().getString(R.string.package_select) +
                        " " + cardRepository.getPackageName(packId));

        // When G.canAddCards(0) is false, a dialog that cannot be cancelled is shown and its
        // dismissal finishes the activity; setup below still runs.
        if (!G.canAddCards(0)) {
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
            builder.setTitleRes(R.string.error)
                    .setMessageRes(R.string.max_allowed_cards_error_message)
                    .setCancelable(false)
                    .addButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(this::closeOnDismiss);
            builder.show();
        }

        correctButton = findViewById(R.id.btn_correct);
        wrongButton = findViewById(R.id.btn_wrong);
        showBackButton = findViewById(R.id.btn_show_back);
        soundIcon = findViewById(R.id.img_item_1);
        moreIcon = findViewById(R.id.img_item_2);
        progressBar = findViewById(R.id.progress_bar);
        cardScroll = findViewById(R.id.scrollView_card);
        LinearLayout cardViewLayout = findViewById(R.id.linearLayout_card);
        RelativeLayout rootLayout = findViewById(R.id.relativeLayout_root);

        cardMode = AppSettings.getShowCardBack();

        // card view wrapper
        cardView = new DeckReviewView(this, cardViewLayout);
        // A tap on the card's face (its page included) reveals the back, as the show-back button does.
        cardView.getFrontFrame().setOnClickListener(this::onCardClick);
        cardView.getBackFrame().setOnClickListener(this::onCardClick);

        correctButton.setVisibility(View.INVISIBLE);
        wrongButton.setVisibility(View.INVISIBLE);

        // initialize chart
        PieChart chart = findViewById(R.id.pie_chart);
        chartView = new PieChartHelper(this, chart);
        // The chart is sized from the screen width.
        int chartSize = FormatUtils.getScreenWidth();
        RelativeLayout.LayoutParams chartParams = (RelativeLayout.LayoutParams) chart.getLayoutParams();
        chartView.setChartSize(chartSize, chartParams);

        questCount = cardRepository.countDueCards(packId);
        progressBar.setMax(questCount);
        progressBar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        updateProgress();

        questCardIds = cardRepository.getDueCardIdsInPackage(packId);
        // Only the ID order changes; questCount stays the same.
        if (randomReview) Collections.shuffle(questCardIds);
        // Read once here and captured by the wrong-button listener for the whole session.
        boolean returnToPrevDeck = AppSettings.isReturnToPrevDeck();

        loadCurrentCard();

        // Taps on the card container and on the root layout both go through onCardTapped's mode
        // check.
        View.OnClickListener cardTapListener = this::onCardTapped;
        cardViewLayout.setOnClickListener(cardTapListener);
        rootLayout.setOnClickListener(cardTapListener);

        correctButton.setOnClickListener(this::onCorrectClicked);
        wrongButton.setOnClickListener(v -> onWrongClicked(returnToPrevDeck, v));
        showBackButton.setOnClickListener(this::onShowBackClicked);

        moreIcon.setImageResource(R.drawable.ic_more_horiz_white_24dp);
        moreIcon.setOnClickListener(this::showMoreMenu);

        soundIcon.setImageResource(R.drawable.ic_volume_up_white_24dp);
        soundIcon.setOnClickListener(this::speakCurrentSide);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released on both pause and destroy; onResume calls loadCurrentCard to redraw the card.
        cardView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cardView.release();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate and before onResume, so these values replace the ones
        // onCreate computed, and onResume then loads the card at the restored index.
        questCount = savedInstanceState.getInt("QUEST_COUNT");
        questNumber = savedInstanceState.getInt("QUEST_NUMBER");
        correctCount = savedInstanceState.getInt("CORRECT_COUNT");
        wrongCount = savedInstanceState.getInt("WRONG_COUNT");
        questCardIds = savedInstanceState.getIntegerArrayList("QUEST_CARDS_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();

        G.checkNewDay();

        loadCurrentCard();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those read in onRestoreInstanceState.
        savedInstanceState.putInt("QUEST_COUNT", questCount);
        savedInstanceState.putInt("QUEST_NUMBER", questNumber);
        savedInstanceState.putInt("CORRECT_COUNT", correctCount);
        savedInstanceState.putInt("WRONG_COUNT", wrongCount);
        savedInstanceState.putIntegerArrayList("QUEST_CARDS_ID", questCardIds);
        super.onSaveInstanceState(savedInstanceState);
    }
}
