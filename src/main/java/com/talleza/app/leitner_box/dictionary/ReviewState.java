package com.talleza.app.leitner_box.dictionary;

/**
 * Per-card state for one review session, holding answer, hint, skip and flag status beside the
 * card's word and meaning.
 */
public class ReviewState {
    private boolean answered = false;
    private String word;
    private String meaning;
    private int level, streak;
    private boolean skipped = false, flagged = false;
    private boolean hintShown = false;
    private boolean learned;
    private boolean reviewed;


    /**
     * Starts unanswered, unskipped, unflagged, with no hint shown and not yet reviewed; level and
     * streak start at zero.
     */
    public ReviewState(String word,String meaning,boolean learned){
        this.word = word;
        this.meaning = meaning;
        this.learned = learned;
        reviewed = false;
    }

    public String getMeaning() {
        return meaning;
    }

    public int getLevel() {
        return level;
    }

    public String getWord() {
        return word;
    }

    public int getStreak() {
        return streak;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isHintShown() {
        return hintShown;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isLearned() {
        return learned;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    /**
     * Skipped and flagged are always set together, so callers must pass the current value of the
     * one they mean to keep.
     */
    public void setSkipFlags(boolean skipped, boolean flagged) {
        this.skipped = skipped;
        this.flagged = flagged;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Answered and hint state are always set together, so callers must pass both each time.
     */
    public void setAnswerState(boolean answered, boolean hintShown) {
        this.answered = answered;
        this.hintShown = hintShown;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }
}
