/*
 * Runs a review session over the due cards of one package, or of every package when the pack id
 * extra is 999. onCreate fetches the due card ids once, optionally shuffles them, and fixes
 * questionCount; questionNumber then indexes that list. loadCurrentCard turns the id at that index
 * into currentCard, or into null once the index reaches questionCount. Flipping reveals the
 * grading buttons, and each answer writes its result to LeitnerDatabase and calls nextQuestion,
 * which advances the index and shows either the next front or the pie-chart summary. The index,
 * counters and id list are saved across recreation, and onResume reloads the card at the current
 * index.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.PopupMenu;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.github.mikephil.charting.charts.PieChart;
import com.talleza.app.leitner_box.FontHelper;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.view.DeckReviewView;
import com.talleza.app.leitner_box.view.PieChartHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reviews the due cards of one package, or of all packages (pack id 999).
 */
public class ReviewActivity extends MAppActivity {

	/**
	 * Zero-based index into questCardIds of the card on screen; the progress bar shows
	 * questionNumber + 1.
	 */
	private int questionNumber = 0;
	/**
	 * Number of due cards counted at start; it stays fixed for the session, even after a deletion,
	 * and bounds indexing in loadCurrentCard.
	 */
	private int questionCount;
	private int correctCount = 0;
	private int wrongCount = 0;
	private int packId;
	/**
	 * The card on screen; it becomes null once every index has been asked, and the summary is
	 * shown then.
	 */
	WordCard currentCard = new WordCard(0, null, null);
	private Button correctButton;
	private Button wrongButton;
	private Button showBackButton;
	private ImageView soundImage;
	private ImageView moreImage;
	private TextRoundCornerProgressBar progressBar;
	/**
	 * Decides which flip call toggleFlip makes next; showFront sets it back to true for each new
	 * card.
	 */
	private boolean frontSide = true;
	/**
	 * True while the back of the current card is hidden; flipCard uses it to choose reveal or
	 * hide, and onSoundClick to pick the side to speak.
	 */
	private boolean answerHidden = true;
	private boolean reverseReview;
	private ScrollView cardScroll;
	/**
	 * Ids of the due cards in asking order, fetched once in onCreate and shuffled when
	 * RANDOM_CARDS is set.
	 */
	private ArrayList<Integer> questCardIds;
	LeitnerDatabase cardRepository;
	private DeckReviewView cardView;
	private PieChartHelper pieChartView;
	/**
	 * Show-back mode: "3" leaves flipping to the show-back button only, "2" lets any layout tap
	 * flip, and "1" lets a layout tap flip only while the wanted side is not shown or the card is
	 * a web card.
	 */
	private String reviewMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		FontHelper.applyFont(this, "SERIF", "IRANYekanMobileLight.ttf");

		initActionBar(R.layout.actionbar_item_two);
		final Bundle extras = getIntent().getExtras();
		packId = extras.getInt("PACK_ID");
		reverseReview = extras.getBoolean("REVERSE_REVIEW", false);
		final boolean randomReview = extras.getBoolean("RANDOM_CARDS");
		cardRepository = new LeitnerDatabase(this);
		if (packId == 999) {
			setActionBarTitle(getResources().getString(R.string.review) + " "
					+ getResources().getString(R.string.all_packages));
		} else
			setActionBarTitle(getResources().getString(R.string.review) + " "
					+ getResources().getString(R.string.package_select) + " " + cardRepository.getPackageName(packId));

		// When this check fails, a dialog that cannot be cancelled is shown, and dismissing it
		// through OK finishes the activity via onMaxCardsDismissed; the rest of onCreate still
		// runs underneath it.
		if (!G.canAddCards(0)) {
			DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(ReviewActivity.this);
			dialog.setTitle(R.string.error)
					.setMessage(R.string.max_allowed_cards_error_message)
					.setCancelable(false)
					.addButton(R.string.ok, (d, w) -> d.dismiss())
					.setOnDismissListener(d -> onMaxCardsDismissed(d));
			dialog.show();
		}

		correctButton = findViewById(R.id.btn_correct);
		wrongButton = findViewById(R.id.btn_wrong);
		showBackButton = findViewById(R.id.btn_show_back);
		soundImage = findViewById(R.id.img_item_1);
		moreImage = findViewById(R.id.img_item_2);
		progressBar = findViewById(R.id.progress_bar);
		cardScroll = findViewById(R.id.scrollView_card);
		FrameLayout cardLayout = findViewById(R.id.frameLayout_card);
		RelativeLayout rootLayout = findViewById(R.id.relativeLayout_root);
		reviewMode = AppSettings.getShowCardBack();
		cardView = new DeckReviewView(this, cardLayout);
		// A tap on the card's face (its page included) turns it, as the show-back button does.
		cardView.getFrontFrame().setOnClickListener(this::onCardClick);
		cardView.getBackFrame().setOnClickListener(this::onCardClick);
		// The back frame starts fully transparent, so only the front is visible before the first
		// flip.
		cardView.getBackFrame().setAlpha(0);
		// The grading buttons stay hidden until flipCard reveals the back, so a card cannot be
		// graded unseen.
		correctButton.setVisibility(View.INVISIBLE);
		wrongButton.setVisibility(View.INVISIBLE);

		final PieChart pieChart = findViewById(R.id.pie_chart);
		pieChartView = new PieChartHelper(this, pieChart);
		final int screenWidth = FormatUtils.getScreenWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pieChart.getLayoutParams();
		pieChartView.setChartSize(screenWidth, params);
		// questionCount bounds indexing into questCardIds in loadCurrentCard, and also sets the
		// progress bar maximum.
		this.questionCount = cardRepository.countDueCards(packId);
		progressBar.setMax(this.questionCount);
		updateProgress();
		questCardIds = cardRepository.getDueCardIdsInPackage(packId);
		if (randomReview) {
			Collections.shuffle(questCardIds);
		}
		// Read once here; a later change to this setting does not affect wrong answers in this
		// session.
		final boolean returnToPrev = AppSettings.isReturnToPrevDeck();
		// Shows the card at index 0, or the empty state if no card is due.
		loadCurrentCard();
		cardView.hideFilterAndShow();
		View.OnClickListener ocl = view -> onLayoutClick(view);
		cardLayout.setOnClickListener(ocl);
		rootLayout.setOnClickListener(ocl);

		correctButton.setOnClickListener(v -> onCorrectClick(v));
		wrongButton.setOnClickListener(v -> onWrongClick(returnToPrev, v));
		showBackButton.setOnClickListener(v -> onShowBackClick(v));

		moreImage.setImageResource(R.drawable.ic_more_horiz_white_24dp);
		moreImage.setOnClickListener(v -> showMoreMenu(v));
		soundImage.setImageResource(R.drawable.ic_volume_up_white_24dp);
		soundImage.setOnClickListener(v -> onSoundClick(v));
	}

	private void onMaxCardsDismissed(DialogInterface d) {
		finish();
	}

	private void onSoundClick(View v) {
		try {
			// Speaks the front while the answer is hidden and the back once it is shown; any
			// failure, including a null currentCard after the session ends, is only logged.
			cardView.speak(answerHidden ? currentCard.front : currentCard.back);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void onLayoutClick(View v) {
		// Example: in mode "1" with the back shown on a plain card, a layout tap does nothing and
		// the card must be graded; in mode "3" onCardClick would ignore the call anyway.
		if (reviewMode.equals("2") || (reviewMode.equals("1") && (!cardView.isSideShown(answerHidden) || cardView.isWebCard()))) {
			onCardClick(v);
		}
	}

	private void onCorrectClick(View v) {
		// When advanceCard returns true, the card's animation runs first and nextQuestion waits
		// for its end callback; the review, correct and daily counters are bumped in either case.
		boolean isMaster = cardRepository.advanceCard(currentCard.id);
		cardRepository.incrementCardReview(currentCard.id);
		cardRepository.incrementCorrect(currentCard.id);
		cardRepository.incrementDailyReviews();
		cardRepository.incrementDailyCorrects();
		correctCount++;
		if (isMaster) {
			// The answer buttons go while the card moves, so the card is answered only once.
			correctButton.setVisibility(View.INVISIBLE);
			wrongButton.setVisibility(View.INVISIBLE);
			cardView.playAnimation(() -> nextQuestion());

		} else {
			nextQuestion();
		}
	}

	private void onWrongClick(boolean returnToPrev, View v) {
		// returnToPrev picks demoteCard or resetCard; only the review counters are incremented,
		// never the correct ones.
		if (returnToPrev) {
			cardRepository.demoteCard(currentCard.id);
		} else {
			cardRepository.resetCard(currentCard.id);
		}
		cardRepository.incrementCardReview(currentCard.id);
		cardRepository.incrementDailyReviews();
		wrongCount++;
		nextQuestion();
	}

	private void onShowBackClick(View v) {
		flipCard();
	}

	private void showMoreMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.getMenuInflater().inflate(R.menu.card_rev_more_options, popup.getMenu());
		popup.setOnMenuItemClickListener(item -> handleMoreMenu(item));
		popup.show();
	}

	private boolean handleMoreMenu(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.edit_card:
				try {
					// When the editor returns, onResume reloads the card, so edits show at once.
					Intent ec = new Intent(ReviewActivity.this, EditCardActivity.class);
					ec.putExtra("CARD_ID", currentCard.id);
					startActivity(ec);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.delete_card:
				DialogHelper.DialogBuilder dialog = new DialogHelper.DialogBuilder(ReviewActivity.this);
				dialog.setTitle(getResources().getString(R.string.alert))
						.setMessage(getResources().getString(R.string.are_you_sure_delete_card))
						.addButton(R.string.delete, (d, which) -> onDeleteConfirmed(d, which))
						.addButton(R.string.cancel, (d, which) -> d.cancel());
				dialog.show();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Deletion moves to the next id without shrinking questionCount or questCardIds; nextQuestion
	 * ends the session early if no due cards remain in the pack.
	 */
	private void onDeleteConfirmed(DialogInterface dialog, int button) {
		cardRepository.deleteCard(currentCard.id);
		Toaster.showShortToast(this, R.string.card_deleted);
		nextQuestion();
	}

	private void updateProgress() {
		// Example: at the first card questionNumber is 0, so the bar shows 1; after the last
		// answer it reaches questionCount + 1, but loadCurrentCard hides the bar right after.
		progressBar.setProgress(questionNumber + 1);
		progressBar.setProgressText(StringUtils.localize("" + (questionNumber + 1)));
	}

	private void updateChart() {
		pieChartView.showDeckChart(questionCount, correctCount, wrongCount);
	}

	private void speakFront() {
		cardView.speak(currentCard.front);
	}

	private void flipCard() {
		// The reveal branch turns the card, fills the back and its audio button, makes the sides
		// unclickable and shows the grading buttons; in mode "3" the show-back button is hidden so
		// it cannot turn the card back. The other branch turns to the front and hides the grading
		// buttons again.
		if (currentCard != null & answerHidden) {
			toggleFlip();
			cardView.refreshBack();
			cardView.updateBackAudioButton();
			cardView.setClickableSides(false);
			correctButton.setVisibility(View.VISIBLE);
			wrongButton.setVisibility(View.VISIBLE);
			if (reviewMode.equals("3")) {
				showBackButton.setVisibility(View.INVISIBLE);
			}
			answerHidden = false;
		} else if (currentCard != null & !answerHidden) {
			toggleFlip();
			correctButton.setVisibility(View.INVISIBLE);
			wrongButton.setVisibility(View.INVISIBLE);
			cardView.setClickableSides(true);
			answerHidden = true;
		}
		cardScroll.setScrollY(0);
	}

	private void nextQuestion() {
		// Example: with questionCount 3, the third answer raises questionNumber to 3,
		// loadCurrentCard sets currentCard to null and the summary appears.
		questionNumber++;
		updateProgress();
		loadCurrentCard();
		if (currentCard == null || cardRepository.countDueCards(packId) == 0) {
			showSummary();
		} else {
			showFront();
		}
		cardScroll.setScrollY(0);
		correctButton.setVisibility(View.INVISIBLE);
		wrongButton.setVisibility(View.INVISIBLE);
		answerHidden = true;
	}

	public void loadCurrentCard() {
		// Called both when advancing and from onResume, so it reloads the same index without side
		// effects on the counters; reverse review swaps the sides of each freshly fetched card.
		if (questionNumber < questionCount) {
			int cardId = questCardIds.get(questionNumber);
			currentCard = cardRepository.getCard(cardId);
			if (reverseReview) {
				currentCard.swapSides();
			}
		} else {
			currentCard = null;
		}
		cardView.setCardFromData(currentCard);
		cardView.setClickableSides(true);
		if (currentCard != null) {
			cardView.showFront();
			if (reviewMode.equals("3")) {
				showBackButton.setVisibility(View.VISIBLE);
			}
			// For the all-packages session the label names the card's package and deck; otherwise
			// it shows only the deck number.
			if (packId == 999) {
				cardView.setDeckName(getResources().getString(R.string.package_) + " "
						+  cardRepository.getCardPackageName(currentCard.id) + " - " + StringUtils.localize(getResources().getString(R.string.deck) + " " + cardRepository.getCardDeck(currentCard.id)));
			} else {
				cardView.setDeckName(StringUtils.localize("" + cardRepository.getCardDeck(currentCard.id)));
			}
			cardView.refreshFront();
			cardView.updateFrontAudioButton();
			if (cardView.isSmartMode()) {
				// In smart mode the front is spoken 300 ms after the card is loaded.
				new Handler().postDelayed(() -> speakFront(), 300);
			}
		}
		// Empty state: the progress bar, sound and menu controls are hidden, so no action targets
		// a missing card.
		if (currentCard == null) {
			cardView.showNoQuestion();
			cardView.setDeckName("");
			progressBar.setVisibility(View.GONE);
			soundImage.setVisibility(View.GONE);
			moreImage.setVisibility(View.GONE);
		}
	}

	public void toggleFlip() {
		// Each call inverts frontSide, so successive calls alternate between flipToFront and
		// flipToBack.
		if (frontSide) {
			cardView.flipToFront();
			frontSide = false;
		} else {
			cardView.flipToBack();
			frontSide = true;
		}
	}

	public void showFront() {
		cardView.slideFrontIn();
		frontSide = true;
	}

	public void showSummary() {
		cardView.hideBack();
		pieChartView.show();
		// The chart is drawn 500 ms after it is shown, from the counters at that moment.
		new Handler().postDelayed(() -> updateChart(), 500);
	}

	public void onCardClick(View v) {
		// Taps on the card itself flip it except in mode "3", where only the show-back button
		// does.
		if (!reviewMode.equals("3")) {
			flipCard();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cardView.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The card view is released on pause as well as on destroy; onResume loads the card again
		// afterwards.
		cardView.release();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and before onResume, so it replaces the freshly fetched id list and
		// counters, and onResume then reloads the card at the restored index.
		super.onRestoreInstanceState(savedInstanceState);
		questionCount = savedInstanceState.getInt("QUEST_COUNT");
		questionNumber = savedInstanceState.getInt("QUEST_NUMBER");
		correctCount = savedInstanceState.getInt("CORRECT_COUNT");
		wrongCount = savedInstanceState.getInt("WRONG_COUNT");
		questCardIds = savedInstanceState.getIntegerArrayList("QUEST_CARDS_ID");
		// A finished session shows its summary again; the progress bar restores its own state.
		if (questionNumber >= questionCount) showSummary();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCurrentCard();
		cardView.hideFilterAndShow();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("QUEST_COUNT", questionCount);
		outState.putInt("QUEST_NUMBER", questionNumber);
		outState.putInt("CORRECT_COUNT", correctCount);
		outState.putInt("WRONG_COUNT", wrongCount);
		// Saving the id list keeps the asking order, shuffled or not, after recreation.
		outState.putIntegerArrayList("QUEST_CARDS_ID", questCardIds);
		super.onSaveInstanceState(outState);
	}

}
