/*
 * Each test puts eight cards, word0..word7 with backs meaning0..meaning7, into the default
 * package, so the right answer to any question can be derived from its front. The first test
 * starts the quiz through the drawer dialog and answers by reading the pages. The second test
 * recreates the quiz and compares private fields, read by reflection, to check that the indicator
 * strip and the question list still line up.
 */
package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.shawnlin.numberpicker.NumberPicker;
import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.dictionary.QuizQuestion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A quiz of eight cards, started from the drawer, records each answer and scores wrong answers as
 * a third of a right one.
 */
public class QuizTest extends AppTest {
    /**
     * The view under the id is cast to TextView, so an id of any other kind of view throws
     * ClassCastException.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void sevenRightAndOneWrongScoreEightyThreePercent() throws Exception {
        LeitnerDatabase db = new LeitnerDatabase(G.appContext);
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        for (int i = 0; i < 8; i++) db.insertCard("word" + i, "meaning" + i, pack, "", "", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer item 3 opens the quiz dialog, and the next lines read it as the latest dialog.
        tapDrawerItem(main, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The package spinner starts on the default package, which holds the eight cards.
        assertEquals(db.getDefaultPackageName(), ((TextView) ((Spinner) dialog.findViewById(R.id.spinner_package)).getSelectedView()).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(8);
        ((ViewGroup) dialog.findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        // The first dialog button starts the quiz, and its intent must carry the chosen package's
        // id.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(pack, started.getIntExtra("PACK_ID", 0));
        MultipleChoiceQuizActivity quiz = Robolectric.buildActivity(MultipleChoiceQuizActivity.class, started).setup().get();
        ViewPager pager = quiz.findViewById(R.id.viewpager);
        // The pager holds as many questions as the number picker was set to.
        await(() -> pager.getAdapter().getCount() == 8);

        int[] choices = {R.id.card_choice1, R.id.card_choice2, R.id.card_choice3, R.id.card_choice4};
        for (int question = 0; question < 8; question++) {
            ShadowLooper.idleMainLooper();
            // Each page is tagged with its position, so the current item's number finds the page
            // on screen.
            View page = pager.findViewWithTag(pager.getCurrentItem());
            // The right back is the front with "word" replaced by "meaning". For example, word5
            // expects meaning5.
            String right = text(page.findViewById(R.id.card_question), R.id.txt_card_front).replace("word", "meaning");
            for (int choice : choices) {
                boolean isRight = text(page.findViewById(choice), R.id.txt_card_back).equals(right);
                // For question 0 the first wrong choice is tapped, and for every later question
                // the right one, which gives seven right answers and one wrong.
                if (isRight == (question != 0)) {
                    page.findViewById(choice).performClick();
                    break;
                }
            }
            // The quiz moves to the next page after a delay, so one second of looper time passes
            // before the next question is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_result).getVisibility());
        assertFalse("the questions make way for the result", quiz.findViewById(R.id.viewpager).isShown());
        // A wrong answer takes away a third of a point: (7 − 1/3) / 8 = 20/24 = 0.8333, which is
        // shown as "83.33 %".
        assertEquals("83.33 %", text(quiz.getWindow().getDecorView(), R.id.txt_quiz_percentage));
    }

    @Test
    public void aRecreatedQuizAsksTheCardsOfItsIndicators() throws Exception {
        LeitnerDatabase db = new LeitnerDatabase(G.appContext);
        int pack = db.getPackageIdByName(db.getDefaultPackageName());
        for (int i = 0; i < 8; i++) db.insertCard("word" + i, "meaning" + i, pack, "", "", "", "");
        // The quiz is built straight from an intent carrying the package and the question count,
        // without going through the dialog.
        ActivityController<MultipleChoiceQuizActivity> controller = Robolectric.buildActivity(MultipleChoiceQuizActivity.class,
                new Intent(G.appContext, MultipleChoiceQuizActivity.class).putExtra("PACK_ID", pack).putExtra("QUESTION_NUMBER", 8)).setup();
        await(() -> ((ViewPager) controller.get().findViewById(R.id.viewpager)).getAdapter().getCount() == 8);
        // recreate() tears the activity down and builds a new one, and the new one is read again
        // through controller.get().
        controller.recreate();
        MultipleChoiceQuizActivity quiz = controller.get();
        await(() -> ((ViewPager) quiz.findViewById(R.id.viewpager)).getAdapter().getCount() == 8);
        List<Object> indicators = ReflectionHelpers.getField(ReflectionHelpers.getField(quiz, "cardStrip"), "indicators");
        List<QuizQuestion> questions = ReflectionHelpers.getField(quiz, "cards");
        // Position by position, each indicator's number must equal the cardId of the question at
        // that position.
        for (int i = 0; i < 8; i++)
            assertEquals("question " + i, (int) ReflectionHelpers.getField(indicators.get(i), "number"),
                    (int) ReflectionHelpers.getField(questions.get(i), "cardId"));
    }
}
