/*
 * Lets the user page through a pack's cards one at a time without grading them, first the front
 * and then the back. onCreate picks a list of card ids by review type, may shuffle it, and wires
 * up a seek bar, next and previous buttons and taps on the card. Every way of moving changes
 * questionIndex and then calls loadCurrentCard, which reads that card from LeitnerDatabase and
 * shows its front. refreshCardView switches between front and back and decides which navigation
 * buttons appear, so showingFront and frontVisible must match what the view shows. The id list and
 * the position are saved and restored when the activity is recreated.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talleza.app.leitner_box.FontHelper;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.view.DeckReviewView;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Collections;

public class FreeReviewActivity extends MAppActivity{

    /**
     * Pack whose cards are reviewed, taken from the PACK_ID extra.
     */
    private int packId;
    private Button nextButton;
    private Button previousButton;
    private Button showBackButton;
    private Button turnButton;
    /**
     * Size of cardIds. While a card is shown, questionIndex runs from 0 to questionCount - 1;
     * loadCurrentCard treats any index at or past it as no card.
     */
    private int questionCount;
    private int questionIndex = 0;
    private ImageView speakImage;
    private ImageView editImage;
    private ImageView firstDeckImage;
    private FrameLayout cardFrame;
    private ScrollView cardScroll;
    /**
     * When true, the sides of each loaded card are swapped, so the back is asked first.
     */
    private boolean reverseReview;

    LeitnerDatabase cardDatabase;
    /**
     * Card ids in review order, possibly shuffled; saved in the instance state so the order
     * survives recreation.
     */
    private ArrayList<Integer> cardIds;
    /**
     * loadCurrentCard sets this to null when questionIndex is past the end of the list.
     */
    WordCard currentCard = new WordCard(0, null, null);
    private DeckReviewView cardView;
    /**
     * flipCard toggles this to choose which flip animation runs next; it is reset to true whenever
     * a new card slides in.
     */
    private boolean frontVisible = true;
    /**
     * True while the front is shown; it decides whether refreshCardView turns to the back or
     * returns to the front, and which side onSpeakClicked reads aloud.
     */
    private boolean showingFront = true;
    /**
     * Card-back mode from AppSettings, kept as a string: "3" uses the show-back and turn buttons
     * and ignores taps on the card, "2" flips on any tap on the card area, and "1" flips on such a
     * tap only under the conditions checked in onCardAreaClick.
     */
    private String reviewType;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read in onRestoreInstanceState.
        savedInstanceState.putInt("QUEST_COUNT", questionCount);
        savedInstanceState.putInt("QUEST_NUMBER", questionIndex);
        savedInstanceState.putIntegerArrayList("QUEST_CARDS_ID", cardIds);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has queried the ids and maybe shuffled them, so the saved list
        // and index replace them and onResume then loads the card the user left.
        super.onRestoreInstanceState(savedInstanceState);
        questionCount = savedInstanceState.getInt("QUEST_COUNT");
        questionIndex = savedInstanceState.getInt("QUEST_NUMBER");
        cardIds = savedInstanceState.getIntegerArrayList("QUEST_CARDS_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.checkNewDay();
        // The card is reloaded from the database on every resume, so changes made in
        // EditCardActivity show up when the user returns.
        loadCurrentCard();
        cardView.hideFilterAndShow();
    }

    /***
     * Loads the current card, or an empty card if no card is available.
     */
    public void loadCurrentCard(){

        // With an empty list questionCount is 0, so this branch is skipped and the no-question
        // view is shown.
        if(questionIndex < questionCount){
            int cardId = cardIds.get(questionIndex);
            currentCard = cardDatabase.getCard(cardId);
            if (reverseReview)
                currentCard.swapSides();
        } else {
            currentCard = null;
        }

        cardView.setCardFromData(currentCard);
        cardView.setClickableSides(true);

        if (currentCard != null){
            cardView.showFront();
            // The card's deck number is shown after toPersianDigits converts it.
            cardView.setDeckName(StringUtils.toPersianDigits(""+cardDatabase.getCardDeck(currentCard.id)));
            cardView.refreshFront();
            cardView.updateFrontAudioButton();
            // In mode "3" a new card first offers only the show-back button; refreshCardView swaps
            // in the turn button once the back is shown.
            if(reviewType.equals("3")){
                showBackButton.setVisibility(View.VISIBLE);
                turnButton.setVisibility(View.GONE);
            }
            // In smart mode the front is spoken 300 ms after the card loads.
            if(cardView.isSmartMode())
                new Handler().postDelayed(this::playFrontAudio, 300);

        }

        // With no card, the toolbar icons that act on currentCard are hidden.
        if (currentCard == null){
            cardView.showNoQuestion();
            cardView.setDeckName("");
            speakImage.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
            firstDeckImage.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the view and toggles frontVisible. Callers that show a new card set frontVisible back
     * to true, so the next flip starts from the front again.
     */
    public void flipCard(){
        if (frontVisible){
            cardView.flipToFront();
            frontVisible = false;
        } else {
            cardView.flipToBack();
            frontVisible = true;
        }
    }

    /**
     * Plays the forward slide on the card that loadCurrentCard has just put in the view, and
     * resets frontVisible for the new card.
     */
    public void moveToNextCard(){
        cardView.slideFrontOut();
        frontVisible = true;

    }

    public void moveToPreviousCard(){
        cardView.slideFrontIn();
        frontVisible = true;
    }

    /**
     * In mode "3" a tap on the card does nothing; turning it goes through the buttons.
     */
    public void onCardClick(View v) {
        if(!reviewType.equals("3"))
            refreshCardView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_review);

        FontHelper.applyFont(this, "SERIF", "IRANYekanMobileLight.ttf");
        initActionBar(R.layout.actionbar_item_three);

        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras.
        packId = bundle.getInt("PACK_ID");
        reverseReview = bundle.getBoolean("REVERSE_REVIEW", false);
        // This local int chooses which ids to load. It hides the reviewType field, which is set to
        // the card-back mode a few lines below.
        int reviewType = bundle.getInt("REVIEW_TYPE");
        boolean randomReview = bundle.getBoolean("RANDOM_CARDS");

        // When this is false the error dialog is shown, and dismissing it finishes the activity;
        // the rest of onCreate still runs.
        boolean canReview = G.canAddCards(0);
        if (!canReview){
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
            builder.setTitle(R.string.error)
                    .setMessage(R.string.max_allowed_cards_error_message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss()).setOnDismissListener(dialog -> onDismissClose(dialog));
            builder.show();
        }
        cardDatabase = new LeitnerDatabase(this);

        nextButton = findViewById(R.id.btn_next);
        previousButton = findViewById(R.id.btn_previous);
        showBackButton = findViewById(R.id.btn_show_back);
        turnButton = findViewById(R.id.btn_turn_card);
        speakImage = findViewById(R.id.img_item_1);
        editImage = findViewById(R.id.img_item_2);
        firstDeckImage = findViewById(R.id.img_item_3);
        cardFrame = findViewById(R.id.frameLayout_card);
        cardScroll = findViewById(R.id.scrollView_card);
        BubbleSeekBar seekBar = findViewById(R.id.seekbar_reviews);
        FrameLayout cardLayout = findViewById(R.id.frameLayout_card);
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout_root);

        this.reviewType = AppSettings.getShowCardBack();
        cardView = new DeckReviewView(this, cardLayout);
        // A tap on the card's face (its page included) turns it, as the show-back button does.
        cardView.getFrontFrame().setOnClickListener(this::onCardClick);
        cardView.getBackFrame().setOnClickListener(this::onCardClick);
        nextButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        // The back starts fully transparent, so only the front is visible until the first flip.
        cardView.getBackFrame().setAlpha(0.0f);

        // Types 0, 1 and 3 pick today's, first-deck and graduated cards; any other value, 2
        // included, reviews the whole pack and adds the pack name to the title.
        switch (reviewType) {
            case 0:
                // Today Cards Review
                firstDeckImage.setVisibility(View.GONE);
                setActionBarTitle(getResources().getString(R.string.free_review_new_cards));
                cardIds = cardDatabase.getTodayCardIds(packId);
                break;

            case 1:
                // First Deck Cards Review
                firstDeckImage.setVisibility(View.GONE);
                setActionBarTitle(getResources().getString(R.string.free_review_first_deck_cards));
                cardIds = cardDatabase.getFirstDeckCardIds(packId);
                break;

            case 3:
                // Graduated Cards Review
                setActionBarTitle(getResources().getString(R.string.free_review_learned_cards));
                cardIds = cardDatabase.getGraduatedCardIds(packId);
                break;

            default:
                // Entire Package Cards Review
                setActionBarTitle(getResources().getString(R.string.free_review_of_package)+" "+cardDatabase.getPackageName(packId));
                cardIds = cardDatabase.getCardIdsInPackage(packId);
                break;
        }

        // The count is taken before shuffling, which only changes the order.
        questionCount = cardIds.size();
        if (randomReview)
            Collections.shuffle(cardIds);

        // With a single card sectionCount below would be 0 and the bar has nothing to choose, so
        // it is hidden.
        if (questionCount <= 1){
            seekBar.setVisibility(View.GONE);
        }
        if(reviewType == 1 || reviewType == 3)
            cardView.hideDeckName();

        // Progress counts from one: max is the number of cards and position k on the bar is card
        // index k - 1. For example, with 10 cards, dropping the thumb on 4 loads index 3.
        seekBar.getConfigBuilder()
                .max(questionCount)
                .progress(questionIndex)
                .sectionCount(questionCount-1)
                .build();
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // Dropping the thumb on the current card changes nothing and skips the reload.
                if (progress - 1 == questionIndex)
                    return;
                int oldIndex = questionIndex;
                questionIndex = progress-1;
                seekBar.setProgress(progress);
                loadCurrentCard();
                // The slide follows the direction of the jump, so going from index 7 to 2 plays
                // the backward slide.
                if (questionIndex > oldIndex){
                    moveToNextCard();
                }
                else if (questionIndex<oldIndex){
                    moveToPreviousCard();
                }
                // scroll card to top
                cardScroll.setScrollY(0);
                // The navigation buttons stay hidden until the back of the new card is shown.
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
                showingFront = true;
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        // Loads the first card now; onResume loads it again after any restored state.
        loadCurrentCard();
        cardView.hideFilterAndShow();

        //noinspection Convert2Lambda

        View.OnClickListener cardListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardAreaClick(view);
            }
        };

        // Taps on the card frame and on the surrounding layout both go through onCardAreaClick,
        // which applies the card-back mode.
        cardLayout.setOnClickListener(cardListener);
        relativeLayout.setOnClickListener(cardListener);

        nextButton.setOnClickListener(view->onNextClicked(seekBar, view));
        previousButton.setOnClickListener(view->onPreviousClicked(seekBar, view));
        showBackButton.setOnClickListener(view-> onShowBackClicked(view));
        turnButton.setOnClickListener(view-> onTurnCardClicked(view));


        speakImage.setImageResource(R.drawable.ic_volume_up_white_24dp);
        speakImage.setOnClickListener(view-> onSpeakClicked(view));

        editImage.setImageResource(R.drawable.ic_mode_edit_white_24dp);
        editImage.setOnClickListener((View view) -> { onEditClicked(view); });

        firstDeckImage.setImageResource(R.drawable.ic_looks_one_white_24dp);
        firstDeckImage.setOnClickListener(view->onMarkFirstDeckClicked(view));


    }

    private void playFrontAudio() {
        cardView.speak(currentCard.front);
    }

    private void onMarkFirstDeckClicked(View v){
        showTransferDialog();
    }

    private void onEditClicked(View v){
        Intent intent = new Intent(this, EditCardActivity.class);
        intent.putExtra("CARD_ID", currentCard.id);
        startActivity(intent);
    }

    private void onSpeakClicked(View v){
        try {
            // Reads aloud whichever side is on screen; errors from speaking are printed and
            // ignored.
            cardView.speak(showingFront ? currentCard.front : currentCard.back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNextClicked(BubbleSeekBar seekBar, View v){
        // The index stays in range because refreshCardView shows this button only when
        // questionIndex is not the last index.
        questionIndex++;
        // The bar counts from one, so index 4 puts the thumb on 5.
        seekBar.setProgress(questionIndex+1);
        loadCurrentCard();
        moveToNextCard();
        // scroll card to top
        cardScroll.setScrollY(0);
        nextButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        showingFront = true;
    }

    private void onPreviousClicked(BubbleSeekBar seekBar, View v){
        // refreshCardView shows this button only when questionIndex is not 0, so the index never
        // drops below 0.
        questionIndex--;
        seekBar.setProgress(questionIndex+1);
        loadCurrentCard();
        moveToPreviousCard();
        // scroll card to top
        cardScroll.setScrollY(0);
        nextButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        showingFront = true;
    }

    private void onShowBackClicked(View v){
        refreshCardView();
    }

    private void onTurnCardClicked(View v){
        refreshCardView();
    }

    private void onCardAreaClick(View v){
        // Mode "1" flips only when isSideShown(showingFront) is false or the card is a web card.
        // Mode "2" always flips. Mode "3" and any other value ignore the tap.
        switch (reviewType){
            case "1":
                if (!cardView.isSideShown(showingFront) || cardView.isWebCard())
                    onCardClick(v);
                break;

            case "2":
                onCardClick(v);
                break;

            case "3":
                break;
        }
    }

    private void showTransferDialog(){
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);

        builder.setMessage(getResources().getString(R.string.move_card_to_deck1_))
                .setPositiveButton(R.string.transfer, (dialog, which) -> onTransferConfirmed(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void onTransferConfirmed(DialogInterface dialog, int which) {
        // After the reset the deck number is read again, so the label shows the card's new deck.
        cardDatabase.resetCard(currentCard.id);
        cardView.setDeckName(StringUtils.toPersianDigits(""+cardDatabase.getCardDeck(currentCard.id)));
        Toaster.showShortToast(this, R.string.move_card_deck1_done);
        dialog.dismiss();
    }

    private void refreshCardView(){
        // From the front, the card flips, its back is drawn, its sides stop taking clicks, and
        // next and previous appear except at the ends. For example, on the last of 5 cards (index
        // 4) only previous appears.
        if(currentCard != null & showingFront){
            flipCard();
            cardView.refreshBack();
            cardView.updateBackAudioButton();
            cardView.setClickableSides(false);
            if(questionIndex != questionCount - 1)
                nextButton.setVisibility(View.VISIBLE);
            if(questionIndex != 0)
                previousButton.setVisibility(View.VISIBLE);
            if(reviewType.equals("3")){
                turnButton.setVisibility(View.VISIBLE);
                showBackButton.setVisibility(View.INVISIBLE);
            }
            showingFront = false;
        }else if (currentCard != null & !showingFront){
            flipCard();
            cardView.setClickableSides(true);
            showingFront = true;
        }
        // Every turn starts the card at its top.
        cardScroll.setScrollY(0);
    }

    private void onDismissClose(DialogInterface dialog){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is released on every pause and shut down only when the activity is destroyed.
        cardView.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cardView.release();
    }
}
