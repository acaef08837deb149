/*
 * Tracks one numbered question marker's answer state and whether it is selected, and maps the pair
 * to a drawable. Callers set the state and the selection, then call getDrawableRes to get the
 * shape to draw.
 */
package com.talleza.app.leitner_box.dictionary;

import com.talleza.app.leitner_box.R;

public class QuestionIndicator {
    private AnswerState state;
    private int number;
    private boolean selected;

    public QuestionIndicator(int number) {
        this.number = number;
        this.selected = false;
        this.state = AnswerState.UNANSWERED;
    }

    public int getDrawableRes() {
        // Each of the four states picks its selected or plain shape, so eight drawables cover
        // every combination; for example, WRONG while selected gives
        // shape_question_indic_wrong_selected.
        switch (state) {
            case UNANSWERED:
                return selected ?
                        R.drawable.shape_question_indic_unanswered_selected :
                        R.drawable.shape_question_indic_unanswered;
            case CORRECT:
                return selected ?
                        R.drawable.shape_question_indic_correct_selected :
                        R.drawable.shape_question_indic_correct;
            case WRONG:
                return selected ?
                        R.drawable.shape_question_indic_wrong_selected :
                        R.drawable.shape_question_indic_wrong;
            case ANSWER_SHOWN:
                return selected ?
                        R.drawable.shape_question_indic_answered_selected :
                        R.drawable.shape_question_indic_answered;
            // Falls back to the plain unanswered shape and ignores selection.
            default:
                return R.drawable.shape_question_indic_unanswered;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setState(AnswerState state) {
        this.state = state;
    }

    public enum AnswerState {
        UNANSWERED,
        CORRECT,
        WRONG,
        ANSWER_SHOWN
    }
}
