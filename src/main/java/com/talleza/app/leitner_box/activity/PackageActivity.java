/*
 * Shows one package's decks and statistics and opens the screens that act on that package.
 * onCreate reads PACK_ID, sets the title and wires the buttons. onResume rebuilds the deck cells,
 * the statistic texts and the review button caption from LeitnerDatabase each time the activity
 * comes back to the foreground. The review, free-review and quiz buttons check card counts, and
 * for the two review buttons the storage permission, then open bottom-sheet dialogs. Those
 * dialogs' positive buttons start ReviewActivity or SimpleReviewActivity, FreeReviewActivity or
 * MultipleChoiceQuizActivity, passing PACK_ID and the chosen options as extras. A packId of 999
 * takes a separate path wherever it is checked: it hides the stats, free-review and quiz controls
 * and switches several counts to box-wide queries.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.shawnlin.numberpicker.NumberPicker;

public class PackageActivity extends MAppActivity {

    /**
     * Read once from the intent in onCreate and used by the handlers and refreshes; several dialog
     * helpers receive it again as a parameter that shadows this field.
     */
    private int packId;
    /**
     * Kept as a field so onResume can rewrite its caption with the current due count.
     */
    private Button reviewButton;

    private void openLearnedCards(View v) {
        Intent intent = new Intent(PackageActivity.this, LearnedCardsActivity.class);
        intent.putExtra("PACK_ID", packId);
        startActivity(intent);
    }

    private void openCards(View v) {
        Intent intent = new Intent(PackageActivity.this, PackageCardsActivity.class);
        intent.putExtra("PACK_ID", packId);
        startActivity(intent);
    }

    /**
     * Checks in order: the 999 view goes straight to AllCardsActivity, a package with no due cards
     * gets a toast, a missing storage permission triggers a request, and only otherwise does the
     * review dialog open.
     */
    private void onReviewClicked(LeitnerDatabase db, View v) {
        if (packId == 999) {
            startActivity(new Intent(PackageActivity.this, AllCardsActivity.class));
        } else {
            if (db.countDueCards(packId) == 0) {
                Toast.makeText(PackageActivity.this, R.string.no_question, Toast.LENGTH_LONG).show();
            } else if (!PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Requests the permission with code 171 and shows a toast; the dialog does not
                // open on this tap, so a later tap with the permission granted reaches
                // showReviewDialog.
                androidx.core.app.ActivityCompat.requestPermissions(PackageActivity.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        171);
                Toast.makeText(G.appContext,
                        PackageActivity.this.getResources().getString(R.string.permission_ask_read_ext),
                        Toast.LENGTH_LONG).show();
            } else {
                PackageActivity.this.showReviewDialog(packId);
            }
        }
    }

    /**
     * Same checks as onReviewClicked, except that emptiness is judged by the package's total card
     * count rather than by its due cards.
     */
    private void onFreeReviewClicked(LeitnerDatabase db, View v) {
        if (db.getPackageCardCount(packId) == 0) {
            Toast.makeText(PackageActivity.this, R.string.no_question, Toast.LENGTH_LONG).show();
        } else if (!PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            androidx.core.app.ActivityCompat.requestPermissions(PackageActivity.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    171);
            Toast.makeText(G.appContext,
                    PackageActivity.this.getResources().getString(R.string.permission_ask_read_ext),
                    Toast.LENGTH_LONG).show();
        } else {
            showFreeReviewDialog(packId, db);
        }
    }

    /**
     * Passes the package's total card count, which becomes the upper bound for the question
     * picker; no permission or minimum check happens here.
     */
    private void onQuizClicked(LeitnerDatabase db, View v) {
        int questionNumber = db.getPackageCardCount(packId);
        showQuizDialog(packId, questionNumber);
    }

    private void openSettings(View v) {
        Intent settingsIntent = new Intent(PackageActivity.this, PackageSettingsActivity.class);
        settingsIntent.putExtra("PACK_ID", packId);
        startActivity(settingsIntent);
    }

    /**
     * Maps the checked radio button to its child index in the group and shows the matching entry
     * of decksCount, so the order of the buttons in the layout must match the array order built in
     * showFreeReviewDialog.
     */
    private void updateReadyCount(RadioGroup radioGroup, int[] decksCount, TextView readyCardsText, RadioGroup group, int i) {
        View selectedRadioButton = radioGroup.findViewById(i);
        int readyCardsCount =
                decksCount[radioGroup.indexOfChild(selectedRadioButton)];
        readyCardsText.setText(StringUtils.formatDigits(getResources().getString(R.string._card_ready_to_review, readyCardsCount)));
    }

    /**
     * Reads the checked option again on confirmation; the same child index picks the count and is
     * sent as REVIEW_TYPE.
     */
    private void startFreeReview(RadioGroup radioGroup, int[] decksCount, int packId, MaterialCheckBox checkBox, MaterialCheckBox reverse, DialogInterface dialogInterface, int i) {
        View selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        int radioButtonIndex = radioGroup.indexOfChild(selectedRadioButton);
        int readyCardsCount = decksCount[radioButtonIndex];
        // When the chosen option has no cards, the toast appears and the dialog stays open,
        // because it is dismissed only after the activity starts.
        if (readyCardsCount != 0) {
            Intent intent = new Intent(PackageActivity.this, FreeReviewActivity.class);
            intent.putExtra("PACK_ID", packId);
            intent.putExtra("REVIEW_TYPE", radioButtonIndex);
            intent.putExtra("RANDOM_CARDS", checkBox.isChecked());
            intent.putExtra("REVERSE_REVIEW", reverse.isChecked());
            startActivity(intent);
            dialogInterface.dismiss();
        } else {
            Toaster.showLongToast(PackageActivity.this, R.string.no_question);
        }
    }

    /**
     * Remembers this package under LAST_PACKAGE_QUIZ and closes the dialog. It starts the quiz
     * only for packages with at least 8 cards and otherwise shows a toast.
     */
    private void startQuiz(NumberPicker numberPicker, int packId, int cardsCount, DialogInterface dialogInterface, int i) {
        int questionNumber = numberPicker.getValue();
        G.prefs.edit().putInt("LAST_PACKAGE_QUIZ", packId).apply();
        dialogInterface.dismiss();

        if (cardsCount >= 8) {
            Intent quizIntent = new Intent(PackageActivity.this, MultipleChoiceQuizActivity.class);
            quizIntent.putExtra("PACK_ID", packId);
            // The picked count is sent as it is; MultipleChoiceQuizActivity caps it again at the
            // package's card count.
            quizIntent.putExtra("QUESTION_NUMBER", questionNumber);
            startActivity(quizIntent);

        } else {
            Toaster.showLongToast(PackageActivity.this, R.string.quiz_min_pack_cards);
        }
    }

    /**
     * AppSettings.isSimpleReview() chooses between the two review screens, and both receive the
     * same three extras.
     */
    private void startReview(int packId, MaterialCheckBox checkBox, MaterialCheckBox reverse, DialogInterface dialogInterface, int i) {
        Intent intent;

        if (AppSettings.isSimpleReview()) {
            intent = new Intent(PackageActivity.this, SimpleReviewActivity.class);
        } else {
            intent = new Intent(PackageActivity.this, ReviewActivity.class);
        }
        intent.putExtra("PACK_ID", packId);
        intent.putExtra("RANDOM_CARDS", checkBox.isChecked());
        intent.putExtra("REVERSE_REVIEW", reverse.isChecked());
        startActivity(intent);
        dialogInterface.dismiss();
    }

    /**
     * deckNo is the 1-based deck number from refreshBoxes; both the deck id and the package id go
     * to DeckCardsActivity.
     */
    private void openDeck(int deckNo, View v) {
        Intent intent = new Intent(PackageActivity.this, DeckCardsActivity.class);
        intent.putExtra("DECK_ID", deckNo);
        intent.putExtra("PACK_ID", this.packId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        initActionBar(R.layout.actionbar_item_one);

        ImageView settingImageView = findViewById(R.id.img_item_1);
        settingImageView.setImageResource(R.drawable.ic_settings_white_24dp);

        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so callers must always pass PACK_ID.
        packId = extras.getInt("PACK_ID");

        LeitnerDatabase db = new LeitnerDatabase(this);
        // The 999 view gets the fixed all-cards title; other packages show the package label
        // followed by the name from the database.
        setActionBarTitle(packId == 999 ? getResources()
                .getString(R.string.all_cards_of_box) :
                getResources().getString(R.string.package_) + " "
                        + db.getPackageName(packId));

        LinearLayout layoutLearnedCards = findViewById(R.id.layout_learned_cards);
        layoutLearnedCards.setOnClickListener(this::openLearnedCards);

        MaterialCardView cardsListCardView = findViewById(R.id.cv_cards);
        cardsListCardView.setOnClickListener(this::openCards);

        reviewButton = findViewById(R.id.btn_review);
        reviewButton.setOnClickListener(v -> onReviewClicked(db, v));

        Button freeReview = findViewById(R.id.btn_free_review);
        freeReview.setOnClickListener(v -> onFreeReviewClicked(db, v));

        Button quizButton = findViewById(R.id.btn_multichoice_quiz);
        quizButton.setOnClickListener(v -> onQuizClicked(db, v));

        FrameLayout packStatLayout = findViewById(R.id.cv_pack_stats);

        // These controls are hidden only here, and onResume never shows them again, so they stay
        // hidden for the life of the activity.
        if (packId == 999) {
            // all cards of the box
            packStatLayout.setVisibility(View.GONE);
            freeReview.setVisibility(View.GONE);
            quizButton.setVisibility(View.GONE);
        }

        settingImageView.setOnClickListener(v -> openSettings(v));
    }

    /**
     * Counts are re-read here rather than in onCreate, so returning from a review, quiz, deck or
     * settings screen shows current numbers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LeitnerDatabase db = new LeitnerDatabase(this);

        refreshBoxes(db);
        refreshStats(db);

        // The 999 view shows R.string.view_cards, matching its click path to AllCardsActivity;
        // other packages show their due count.
        String caption = packId == 999 ?
                getResources().getString(R.string.view_cards) :
                StringUtils.formatDigits(db.countDueCards(packId) + " ") +
                        getResources().getString(R.string.ready_for_review);
        reviewButton.setText(caption);
    }

    /**
     * Rebuilds one cell per deck, from 1 to G.numberOfDecks, across two rows.
     */
    private void refreshBoxes(LeitnerDatabase db) {
        LinearLayout row1 = findViewById(R.id.linearLayout_box_row1);
        LinearLayout row2 = findViewById(R.id.linearLayout_box_row2);

        // Clearing first keeps repeated onResume calls from stacking duplicate cells.
        row1.removeAllViews();
        row2.removeAllViews();

        // Up to 6 decks use rows of 3, and more decks use rows of 4: 5 decks split 3 and 2, 8
        // decks split 4 and 4. Every deck beyond numberPerRow goes to the second row.
        int numberPerRow = G.numberOfDecks <= 6 ?
                3 : 4;
        for (int deckNumber = 1; deckNumber <= G.numberOfDecks; deckNumber++) {
            // The 999 view counts every card in the deck; a package counts only its own cards in
            // that deck.
            int deckCounter = packId == 999 ?
                    db.countCardsInDeck(deckNumber) :
                    db.countCardsInDeckAndPackage(deckNumber, packId);
            View deckView;
            if (deckNumber <= numberPerRow) {
                deckView = getLayoutInflater().inflate(R.layout.layout_box_cell, row1, false);
                row1.addView(deckView);
            } else {
                deckView = getLayoutInflater().inflate(R.layout.layout_box_cell, row2, false);
                row2.addView(deckView);
            }

            TextView counterTxt = deckView.findViewById(R.id.txt_deck_cell);
            TextView headerTxt = deckView.findViewById(R.id.txt_list_header);
            headerTxt.setText(getResources().getString(R.string.deck) + StringUtils.formatDigits(" " + deckNumber));
            counterTxt.setText(StringUtils.formatDigits(deckCounter + ""));
            // A per-iteration copy, because the lambda can capture only an effectively final
            // variable and not the changing loop counter.
            int deckNo = deckNumber;
            deckView.setOnClickListener((view) -> openDeck(deckNo, view));
        }
    }

    /**
     * Only the learned-card count switches to a box-wide query for 999; the other queries here
     * receive packId as it is.
     */
    private void refreshStats(LeitnerDatabase db) {
        TextView learnedCardsTxt = findViewById(R.id.txt_learned_cards);
        int graduatedCount = packId == 999 ?
                db.countGraduatedCards() :
                db.countGraduatedCardsInPackage(packId);
        learnedCardsTxt.setText(StringUtils.formatDigits(graduatedCount + " ")
                + getResources().getString(R.string.learned_card));

        TextView cardsNumberTxt = findViewById(R.id.txt_cards_number);
        cardsNumberTxt.setText(StringUtils.formatDigits(db.getPackageCardCount(packId) + "")
                + "\n" + getResources().getString(R.string.card));

        TextView reviewsTxt = findViewById(R.id.txt_reviews);
        TextView quizTxt = findViewById(R.id.txt_quiz_number);
        TextView quizAverageTxt = findViewById(R.id.txt_quiz_average);
        View correctView = findViewById(R.id.view_correct_bar);
        View wrongView = findViewById(R.id.view_wrong_bar);

        int sumReviews = db.sumReviewsInPackage(packId);
        int sumCorrect = db.sumCorrectInPackage(packId);
        int quizCount = db.countQuizzesInPackage(packId);

        reviewsTxt.setText(StringUtils.formatDigits(sumReviews + " ") + getResources().getString(R.string.review));
        quizTxt.setText(StringUtils.formatDigits(quizCount + " ") + getResources().getString(R.string.multiple_choice_quiz));

        // Widths are 0, so the two bars split the row by weight: 40 reviews with 30 correct give
        // weights 30 and 10, a 3:1 split.
        correctView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, sumCorrect));
        wrongView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, sumReviews - sumCorrect));

        // Package-wide quiz totals as [all, correct, wrong].
        int[] packQuizStats = db.getPackageStats(packId);
        int pAll = packQuizStats[0], pCorrect = packQuizStats[1], pWrong = packQuizStats[2];
        // Same scoring as the quiz result screen: all 20, correct 15, wrong 6 gives (15 - 2) * 100
        // / 20 = 65.00. pAll 0 shows the no-previous-quiz text instead of dividing.
        Spanned pAvg = Html.fromHtml(pAll > 0 ?
                this.getResources().getString(R.string.quizzes_percent_average_,
                        StringUtils.formatDigits("% " + String.format("%.2f", (pCorrect - pWrong / 3f) * 100f / pAll))) :
                this.getResources().getString(R.string.no_previous_quiz));
        quizAverageTxt.setText(pAvg);
    }

    private void showQuizDialog(int packId, int questionNumber) {
        View numberPickerDialogView = LayoutInflater.from(this).inflate(R.layout.layout_package_multichoice_quiz_dialog, null);
        NumberPicker numberPicker = numberPickerDialogView.findViewById(R.id.number_picker);
        // The picker allows up to 80 questions and starts at 10, both capped at the card count: 45
        // cards give a maximum of 45 and a start of 10, while 5 cards give 5 and 5.
        numberPicker.setMaxValue(Math.min(questionNumber, 80));
        numberPicker.setValue(Math.min(questionNumber, 10));

        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this).setView(numberPickerDialogView)
                .setStyle(DialogHelper.SheetStyle.BOTTOM_SHEET)
                .setPositiveButton(R.string.start_quiz,
                        (dialog, i) -> startQuiz(numberPicker, packId, questionNumber, dialog, i));
        dialogBuilder.show();
    }

    private void showReviewDialog(int packId) {
        View reviewSettingsView = LayoutInflater.from(this).inflate(R.layout.layout_review_dialog, null);
        MaterialCheckBox checkBox = reviewSettingsView.findViewById(R.id.checkbox_random_cards);
        MaterialCheckBox reverse = reviewSettingsView.findViewById(R.id.checkbox_reverse_review);
        // The random option starts from AppSettings.isRandomQuest(true); the reverse option is not
        // set here and keeps its layout state.
        checkBox.setChecked(AppSettings.isRandomQuest(true));

        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.review_cards)
                .setView(reviewSettingsView)
                .setStyle(DialogHelper.SheetStyle.BOTTOM_SHEET)
                .setCancelable(false)
                .setPositiveButton(R.string.start, (dialog, i) -> startReview(packId, checkBox, reverse, dialog, i));

        dialogBuilder.show();
    }

    /**
     * Computes four counts up front and lets the radio buttons choose among them; the counts do
     * not change while the dialog is open.
     */
    private void showFreeReviewDialog(int packId, LeitnerDatabase db) {
        View freeReviewView = LayoutInflater.from(this).inflate(R.layout.layout_free_review_dialog, null);
        RadioGroup group = freeReviewView.findViewById(R.id.radio_free_review);
        RadioButton allCardsRadio = freeReviewView.findViewById(R.id.radio_all_cards);
        RadioButton firstDeckRadio = freeReviewView.findViewById(R.id.radio_first_deck);
        RadioButton newCardsRadio = freeReviewView.findViewById(R.id.radio_new_cards);
        MaterialCheckBox checkBox = freeReviewView.findViewById(R.id.checkbox_random_cards);
        MaterialCheckBox reverse = freeReviewView.findViewById(R.id.checkbox_reverse_review);
        TextView readyCardsTxt = freeReviewView.findViewById(R.id.txt_ready_cards);

        int newCardsCount = db.countTodayCards(packId);
        int firstDeckCount = db.countCardsInDeckAndPackage(1, packId);
        int allCardsCount = db.getPackageCardCount(packId);
        int graduatedCardsCount = db.countGraduatedCardsInPackage(packId);

        // Index order is new cards, first deck, all cards, graduated. updateReadyCount and
        // startFreeReview index this array by the checked button's position in the group, and that
        // position is also sent as REVIEW_TYPE.
        int[] decksCount = {
                newCardsCount,
                firstDeckCount,
                allCardsCount,
                graduatedCardsCount
        };

        readyCardsTxt.setText(StringUtils.formatDigits(getResources().getString(R.string._card_ready_to_review, allCardsCount)));
        // Registered before the default is checked, so the programmatic check below already
        // replaces the all-cards count shown first with the chosen option's count.
        group.setOnCheckedChangeListener((radioGroup, i) -> updateReadyCount(group, decksCount, readyCardsTxt, radioGroup, i));

        // Defaults to new cards when there are any, then to the first deck, then to all cards.
        if (newCardsCount != 0) {
            newCardsRadio.setChecked(true);
        } else if (firstDeckCount != 0) {
            firstDeckRadio.setChecked(true);
        } else {
            allCardsRadio.setChecked(true);
        }
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.free_review)
                .setView(freeReviewView)
                .setStyle(DialogHelper.SheetStyle.BOTTOM_SHEET)
                .setCancelable(false)
                .setPositiveButton(R.string.start, (dialog, i) -> startFreeReview(group, decksCount, packId, checkBox, reverse, dialog, i));

        dialogBuilder.show();
    }
}
