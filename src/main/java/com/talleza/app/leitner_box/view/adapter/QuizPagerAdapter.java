/*
 * ViewPager adapter with one page per multiple-choice question: a question card and four choice
 * cards, each filled with HTML text and an image. Each choice's result code from the question
 * model sets its card color: 1 gives the correct color, -1 the wrong color and 2 the answer-shown
 * color, and any other code leaves the color as it is. Result 1 also scrolls to that card while
 * answering. All four choice cards share one click handler that reports choice numbers 1 to 4 to
 * the listener. checkAnswer records and saves an answer on the model, and updateChoiceView
 * recolors a page that already exists. Every question must have at least four choices and four
 * results.
 */
package com.talleza.app.leitner_box.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.CardViewBinder;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.dictionary.QuizQuestion;

import java.util.List;

public class QuizPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<QuizQuestion> cards;
    private QuizChoiceListener listener;

    /**
     * These are static, so each new adapter reloads them from its context and the values are
     * shared by all instances.
     */
    private static int correctColor, wrongColor, answerShownColor;

    public QuizPagerAdapter(Context context, List<QuizQuestion> cards) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cards = cards;

        correctColor = ContextCompat.getColor(context, R.color.correctCard);
        wrongColor = ContextCompat.getColor(context, R.color.wrongCard);
        answerShownColor = ContextCompat.getColor(context, R.color.answerShownCard);
    }

    /**
     * Only state 1 leads to scrolling; states -1 and 2 just recolor the card.
     */
    private void applyChoiceState(ScrollView scrollView,
                                  CardView cardView,
                                  int state,
                                  boolean isAnswering) {
        if (state == 1) {
            cardView.setCardBackgroundColor(correctColor);
            scrollToChoice(scrollView, cardView, isAnswering);
        } else if (state == -1) {
            cardView.setCardBackgroundColor(wrongColor);
        } else if (state == 2) {
            cardView.setCardBackgroundColor(answerShownColor);
        }
    }

    /**
     * Scrolls only while answering: a choice whose bottom is within the scroll view's bottom
     * scrolls to scrollView.getTop(), otherwise by the overflow, e.g. scroll view bottom 800 and
     * choice bottom 950 give scrollTo 150.
     */
    private void scrollToChoice(ScrollView scrollView, View choiceView, boolean isAnswering) {
        if (isAnswering) {
            int scrollTo;
            int scrollViewBottomY = scrollView.getBottom();
            int choiceBottom = choiceView.getBottom();

            if (choiceBottom <= scrollViewBottomY)
                scrollTo = scrollView.getTop();
            else
                scrollTo = choiceBottom - scrollViewBottomY;

            // Posted so the smooth scroll runs on the UI thread after the current pass finishes.
            scrollView.post(() -> {
                scrollView.smoothScrollTo(0, scrollTo);
            });
        }
    }

    /**
     * Expects a page root made by instantiateItem; with isAnswering false it recolors without
     * scrolling.
     */
    public void updateChoiceView(View layout, int position, boolean isAnswering) {
        ScrollView scrollView = layout.findViewById(R.id.scrollView_quiz);
        CardView choice1 = layout.findViewById(R.id.card_choice1);
        CardView choice2 = layout.findViewById(R.id.card_choice2);
        CardView choice3 = layout.findViewById(R.id.card_choice3);
        CardView choice4 = layout.findViewById(R.id.card_choice4);
        // Results at indices 0 to 3 belong to choices 1 to 4 in order.
        List<Integer> results = cards.get(position).getResults();
        Logger.log("updateChoiceView -- position: " + position + " - isAnswering: " + isAnswering);
        Logger.log("    **Choice States" + " - #1: " + results.get(0) + " -#2: " + results.get(1)
                + " -#3: " + results.get(2) + " -#4: " + results.get(3));

        applyChoiceState(scrollView, choice1, results.get(0), isAnswering);
        applyChoiceState(scrollView, choice2, results.get(1), isAnswering);
        applyChoiceState(scrollView, choice3, results.get(2), isAnswering);
        applyChoiceState(scrollView, choice4, results.get(3), isAnswering);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page root that instantiateItem returned and added.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the container explicitly once
        // it is filled.
        final View layout = inflater.inflate(R.layout.adapter_pager_multiplechoice_quiz, container, false);
        // Each page root carries its position as its tag.
        layout.setTag(position);
        CardView question = layout.findViewById(R.id.card_question);
        CardView choice1 = layout.findViewById(R.id.card_choice1);
        CardView choice2 = layout.findViewById(R.id.card_choice2);
        CardView choice3 = layout.findViewById(R.id.card_choice3);
        CardView choice4 = layout.findViewById(R.id.card_choice4);

        QuizQuestion quizQuestion = cards.get(position);
        String questionText = quizQuestion.getQuestion();
        List<QuizQuestion.Choice> choices = quizQuestion.getChoices();

        CardViewBinder.setHtmlText(question.findViewById(R.id.txt_card_front), questionText);
        CardViewBinder.setHtmlText(choice1.findViewById(R.id.txt_card_back), choices.get(0).getText());
        CardViewBinder.setHtmlText(choice2.findViewById(R.id.txt_card_back), choices.get(1).getText());
        CardViewBinder.setHtmlText(choice3.findViewById(R.id.txt_card_back), choices.get(2).getText());
        CardViewBinder.setHtmlText(choice4.findViewById(R.id.txt_card_back), choices.get(3).getText());

        CardViewBinder.loadImage(question.findViewById(R.id.img_card_front), quizQuestion.getImage());
        CardViewBinder.loadImage(choice1.findViewById(R.id.img_card_back), choices.get(0).getImage());
        CardViewBinder.loadImage(choice2.findViewById(R.id.img_card_back), choices.get(1).getImage());
        CardViewBinder.loadImage(choice3.findViewById(R.id.img_card_back), choices.get(2).getImage());
        CardViewBinder.loadImage(choice4.findViewById(R.id.img_card_back), choices.get(3).getImage());

        // All four cards share this adapter as their handler, which tells them apart by view id.
        choice1.setOnClickListener(this);
        choice2.setOnClickListener(this);
        choice3.setOnClickListener(this);
        choice4.setOnClickListener(this);

        // Applies the stored results, so a page rebuilt after being destroyed shows its earlier
        // colors, with no scrolling.
        updateChoiceView(layout, position, false);
        container.addView(layout);
        return layout;

    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The page key object is the page view itself, so identity comparison is enough.
        return v == obj;
    }

    @Override
    public void onClick(View v) {
        // Maps card ids to 1-based choice numbers; the listener must be set through
        // setOnChoiceListener before a choice is tapped.
        switch (v.getId()) {
            case R.id.card_choice1:
                listener.onChoiceSelected(1);
                break;
            case R.id.card_choice2:
                listener.onChoiceSelected(2);
                break;
            case R.id.card_choice3:
                listener.onChoiceSelected(3);
                break;
            case R.id.card_choice4:
                listener.onChoiceSelected(4);
                break;
        }
    }

    /**
     * question_id is the page position; the answer is recorded in the model's results and saved
     * before it is compared with getCorrectIndex, so both must use the same numbering. The page is
     * not recolored here, so a caller calls updateChoiceView to show the new colors.
     */
    public boolean checkAnswer(int question_id, int answer_index) {
        QuizQuestion question = cards.get(question_id);
        question.updateResults(answer_index);
        question.saveAnswer(context, answer_index);

        return answer_index == question.getCorrectIndex();
    }

    public void setOnChoiceListener(QuizChoiceListener listener) {
        this.listener = listener;
    }

    public void resetCard(int position) {
        QuizQuestion card = cards.get(position);
        // Changes only the model's results; the page shows it after updateChoiceView or after
        // being instantiated again.
        card.markCorrectResult();
    }

    public interface QuizChoiceListener {
        public void onChoiceSelected(int choice);
    }
}
