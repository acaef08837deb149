/*
 * Runs a multiple-choice quiz over a random subset of one package's cards, then shows a scored
 * summary. onCreate reads the package id and the requested count from the intent, shuffles the
 * package's card ids and keeps the first N as questions. It also creates a quiz row in
 * LeitnerDatabase and wires a ViewPager of questions to a horizontal strip of indicators.
 * QuizLoader builds the QuizQuestion objects off the main thread, and onLoadFinished puts them
 * into the list the pager adapter was given. The first choice on each page is scored, stored
 * through recordQuizAnswer and shown in answerStates and the strip; showResults reads the totals
 * back from the database, and reviewAnswers lets the user page through the questions again.
 */
package com.talleza.app.leitner_box.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dictionary.QuestionIndicator;
import com.talleza.app.leitner_box.dictionary.QuizQuestion;
import com.talleza.app.leitner_box.view.PieChartHelper;
import com.talleza.app.leitner_box.view.adapter.QuestionIndicatorAdapter;
import com.talleza.app.leitner_box.view.adapter.QuizPagerAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleChoiceQuizActivity extends MAppActivity implements LoaderManager.LoaderCallbacks<List<QuizQuestion>> {

    private ViewPager viewPager;
    /**
     * Created empty and handed to QuizPagerAdapter in onCreate; onLoadFinished refills this same
     * object rather than replacing it, then notifies the adapter.
     */
    private List<QuizQuestion> cards = new ArrayList<QuizQuestion>();
    /**
     * Every card id of the package, shuffled in onCreate; the loader receives the whole list
     * alongside the question ids.
     */
    private List<Integer> cardIds;
    /**
     * A subList view over the first questionsCount entries of cardIds, so its order defines the
     * pager positions and it stays tied to cardIds.
     */
    private List<Integer> questionIds;
    private List<Integer> answerStates = new ArrayList<>();  // 0 = not answered, 1 = correct, -1 = incorrect, 2 = answer shown
    private QuestionIndicatorAdapter cardStrip;
    private LinearLayout layoutQuestion, layoutResult;
    private ImageView doneButton;
    /**
     * Set by showResults; until then both back paths ask for confirmation instead of leaving.
     */
    private boolean finished = false;
    private QuizPagerAdapter quizAdapter;
    private AVLoadingIndicatorView progressLoader;


    /**
     * Static nested, so the background load holds no reference to the activity; it produces one
     * QuizQuestion per id in deckIds, in the same order.
     */
    public static class QuizLoader extends AsyncTaskLoader<List<QuizQuestion>> {

        private LeitnerDatabase database;
        private List<Integer> cardIds;
        /**
         * Filled by onCreateLoader from questionIds, so it holds card ids and result index i
         * matches pager position i.
         */
        private int[] deckIds;

        QuizLoader(Context context, List<Integer> cardIds, int[] deckIds) {
            super(context);
            this.cardIds = cardIds;
            this.deckIds = deckIds;
            database = new LeitnerDatabase(context);
        }


        @Override
        public List<QuizQuestion> loadInBackground() {

            // Runs on the loader's worker thread; each QuizQuestion is built from the database,
            // the full cardIds list and one question's id.
            List<QuizQuestion> cards = new ArrayList<>();
            for (int deckId : deckIds) {
                cards.add(new QuizQuestion(database, cardIds, deckId));
            }
            return cards;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplechoice_quiz);
        initActionBar(R.layout.actionbar_item_one);

        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the launching intent must carry PACK_ID and
        // QUESTION_NUMBER, as PackageActivity.startQuiz does.
        int packId = extras.getInt("PACK_ID");
        int questionNumber = extras.getInt("QUESTION_NUMBER");

        LeitnerDatabase db = new LeitnerDatabase(this);
        setActionBarTitle(getResources().getString(R.string.quiz_package_, db.getPackageName(packId)));

        doneButton = findViewById(R.id.img_item_1);
        doneButton.setImageResource(R.drawable.ic_done_all_white_24dp);

        layoutQuestion = findViewById(R.id.layout_question);
        layoutResult = findViewById(R.id.layout_result);

        cardIds = db.getCardIdsInPackage(packId);
        // Shuffled in place before slicing, so each run draws a different random subset and order
        // of questions.
        Collections.shuffle(cardIds);

        // Attaches both counts, which the slice below depends on, to later Crashlytics crash
        // reports.
        FirebaseCrashlytics.getInstance().setCustomKey("cardsIdList.size", cardIds.size());
        FirebaseCrashlytics.getInstance().setCustomKey("questionNumber", questionNumber);

        // Caps the request at the number of cards: asking for 10 questions from a 6-card package
        // gives 6.
        int questionsCount = Math.min(questionNumber, cardIds.size());
        questionIds = cardIds.subList(0, questionsCount);
        // The quiz row is created with its question count before any answer is recorded; quizId
        // then keys recordQuizAnswer, getQuizResult and getQuizStats.
        int quizId = db.createQuiz(packId, questionsCount);

        List<QuestionIndicator> questionIndicators = new ArrayList<>();
        // Builds one indicator and one 0 state per question, so the strip, answerStates and the
        // pager positions share the same indices.
        for (int cardNumber : questionIds) {
            questionIndicators.add(new QuestionIndicator(cardNumber));
            answerStates.add(0);
        }

        progressLoader = findViewById(R.id.progress_loader);
        RecyclerView questionIndicatorRecyclerView = findViewById(R.id.recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        questionIndicatorRecyclerView.setLayoutManager(linearLayoutManager);
        cardStrip = new QuestionIndicatorAdapter(this, questionIndicators);
        cardStrip.selectQuestion(0);
        questionIndicatorRecyclerView.setAdapter(cardStrip);

        viewPager = findViewById(R.id.viewpager);

        // The adapter starts on an empty list; pages appear only after onLoadFinished, while
        // progressLoader is visible until then.
        quizAdapter = new QuizPagerAdapter(this, cards);
        viewPager.setAdapter(quizAdapter);
        cardStrip.setOnIndicatorClickListener((view, position) -> onDeckSelected(view, position));

        // scrollToPositionWithOffset places the selected indicator's start this many pixels from
        // the strip's start edge, keeping the current question near mid-strip as pages change.
        int halfScreen = FormatUtils.getScreenWidth() / 2;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                cardStrip.selectQuestion(position);
                linearLayoutManager.scrollToPositionWithOffset(position, halfScreen);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The listener captures db, quizId and packId from this call; none of them is kept in a
        // field.
        quizAdapter.setOnChoiceListener(choice -> onAnswerSelected(db, quizId, packId, choice));

        // restartLoader builds the loader from this run's questionIds, also when the activity is
        // recreated; forceLoad is needed because AsyncTaskLoader does not start loading by itself.
        getSupportLoaderManager().restartLoader(1, null, this).forceLoad();

        doneButton.setOnClickListener(v -> onDoneClicked(db, quizId, packId, v));

        ImageView backButton = findViewById(R.id.img_item_back);
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View view) {
        if (finished) {
            MultipleChoiceQuizActivity.this.onBackPressed();
        } else {
            confirmQuit();
        }
    }

    private void onDoneClicked(LeitnerDatabase db, int quizId, int packId, View view) {
        showResults(db, quizId, packId);
    }

    /**
     * Scores a choice for the page on screen, records it, and then moves on by itself.
     */
    private void onAnswerSelected(LeitnerDatabase db, int quizId, int packId, int choice) {
        int position = viewPager.getCurrentItem();
        // Only the first choice per question counts; later taps on an answered or shown page do
        // nothing.
        if (answerStates.get(position) == 0) {
            boolean correctAnswer = quizAdapter.checkAnswer(position, choice);
            answerStates.set(position, correctAnswer ? 1 : -1);
            // Stores one answer per question, which getQuizResult later totals.
            db.recordQuizAnswer(quizId, correctAnswer);
            cardStrip.setAnswerState(position, correctAnswer ?
                    QuestionIndicator.AnswerState.CORRECT : QuestionIndicator.AnswerState.WRONG);

            // Finds the page view whose tag equals its position, then asks the adapter to redraw
            // its choices with the answer revealed.
            View currentView = viewPager.findViewWithTag(position);
            quizAdapter.updateChoiceView(currentView, position, true);

            int nextPosition = findNextUnanswered(position);
            if (nextPosition != -1) {
                // go to next question
                int delay = correctAnswer ? 500 : 800;
                new Handler().postDelayed(() -> scrollToPage(nextPosition), delay);
            } else {
                // no more unanswered question
                new Handler().postDelayed(() -> showResultsDelayed(db, quizId, packId), 600);
            }
        }
    }

    private void scrollToPage(int position) {
        viewPager.setCurrentItem(position, true);
    }

    private void showResultsDelayed(LeitnerDatabase db, int quizId, int packId) {
        showResults(db, quizId, packId);
    }

    private void onDeckSelected(View view, int position) {
        cardStrip.selectQuestion(position);
        viewPager.setCurrentItem(position, true);
    }

    private void onReviewQuestionsClicked(View v) {
        reviewAnswers();
    }

    private void onQuitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        MultipleChoiceQuizActivity.this.finish();
    }

    /**
     * Searches forward from the current position, wrapping around, for a question still in state 0
     * and skipping the current one: with 5 questions and current 3 it checks 4, 0, 1, 2. It
     * returns -1 when none is left or there is only one question.
     */
    private int findNextUnanswered(int currentPosition) {
        int questionsCount = questionIds.size();
        for (int i = currentPosition + 1; i <= questionsCount + currentPosition - 1; i++) {
            int pos = (i < questionsCount) ? i : i - questionsCount;
            if (answerStates.get(pos) == 0)
                return pos;
        }

        return -1;
    }

    @Override
    public Loader<List<QuizQuestion>> onCreateLoader(int id, Bundle args) {
        // Copies questionIds into the int array that QuizLoader expects.
        int[] qIds = new int[questionIds.size()];
        for (int i = 0; i < questionIds.size(); i++) {
            qIds[i] = questionIds.get(i);
        }
        return new QuizLoader(this, cardIds, qIds);
    }

    @Override
    public void onLoadFinished(Loader<List<QuizQuestion>> loader, List<QuizQuestion> data) {
        // Hides the spinner once the questions arrive.
        progressLoader.setVisibility(View.GONE);
        // Clearing first means a repeated delivery from the loader replaces the questions instead
        // of appending duplicates.
        cards.clear();
        cards.addAll(data);
        quizAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (finished) {
            super.onBackPressed();
        } else {
            confirmQuit();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<QuizQuestion>> loader) {

    }

    /**
     * Reached from the done button at any point, or after the last answer; it switches to the
     * result layout and turns off the back confirmation.
     */
    private void showResults(LeitnerDatabase db, int quizId, int packId) {
        finished = true;
        doneButton.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);

        TextView percentageText = findViewById(R.id.txt_quiz_percentage);
        TextView averageText = findViewById(R.id.txt_quiz_average);
        PieChart pieChart = findViewById(R.id.pie_chart);

        PieChartHelper pieHelper = new PieChartHelper(this, pieChart);
        pieHelper.setChartSize(FormatUtils.getScreenWidth(), (LinearLayout.LayoutParams) pieChart.getLayoutParams());
        // Reads this quiz's totals as [all, correct, wrong].
        int[] scorePairs = db.getQuizResult(quizId);
        int allScore = scorePairs[0], corScore = scorePairs[1], wrongScore = scorePairs[2];
        pieHelper.showReviewChart(allScore, corScore, wrongScore);
        // Each wrong answer costs a third of a correct one: all 10, correct 7, wrong 3 gives (7 -
        // 1) * 100 / 10 = 60.00. The value can go below zero, and an empty quiz shows 0.
        float percentage = allScore == 0 ? 0 : (corScore - wrongScore / 3f) * 100f / allScore;

        percentageText.setTypeface(G.appTypeface);
        percentageText.setText(StringUtils.formatDigits(String.format("%.2f", percentage) + " %"));

        // Package aggregates as [all, correct, wrong, number], scored with the same
        // third-per-wrong formula; allStat 0 selects the no-previous-quiz text and avoids dividing
        // by zero.
        int[] statPairs = db.getQuizStats(quizId, packId);
        int allStat = statPairs[0], corStat = statPairs[1], wrongStat = statPairs[2], number = statPairs[3];
        // Html.fromHtml renders the <b> tags wrapped around the quiz count and the average.
        Spanned avg = Html.fromHtml(allStat > 0 ?
                MultipleChoiceQuizActivity.this.getResources().getString(R.string.previous_quiz_average_,
                        StringUtils.formatDigits("<b>" + number + "</b>"),
                        StringUtils.formatDigits(" <b>% " + String.format("%.2f", (corStat - wrongStat / 3f) * 100f / allStat) + "</b>")) :
                getResources().getString(R.string.no_previous_quiz));

        averageText.setText(avg);

        Button reviewButton = findViewById(R.id.btn_review_questions);
        reviewButton.setOnClickListener(v -> onReviewQuestionsClicked(v));
    }

    /**
     * Returns to the question pages and marks every unanswered question as shown, so afterwards
     * every state is nonzero and onAnswerSelected ignores further choices.
     */
    private void reviewAnswers() {
        layoutResult.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.VISIBLE);

        for (int i=0; i < answerStates.size(); i++) {
            if (answerStates.get(i) == 0) {
                // mark unanswered question as answer shown
                quizAdapter.resetCard(i);
                cardStrip.setAnswerState(i, QuestionIndicator.AnswerState.ANSWER_SHOWN);
                answerStates.set(i, 2);
            }
        }

        // show first question
        viewPager.setCurrentItem(0);
        // Page 0 is redrawn directly with its answer revealed because it is the page now
        // displayed.
        View view = viewPager.findViewWithTag(0);
        quizAdapter.updateChoiceView(view, 0, true);
    }

    /**
     * Quit finishes the activity through onQuitConfirmed; resume only dismisses the dialog and
     * leaves the quiz state untouched.
     */
    private void confirmQuit() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.quit_quiz_)
                .setMessage(R.string.on_quit_quiz_)
                .addButton(R.string.quit,
                        (dialog, i) -> onQuitConfirmed(dialog, i))
                .addButton(R.string.resume_quiz, (dialog, i) -> dialog.dismiss())
                .show();
    }
}
