package com.talleza.app.leitner_box.dictionary;

/**
 * A card offered for import from an Anki deck or a collection: its sides, which sides have an image
 * or a sound, whether it is already in the box and whether the user has selected it.
 */
public class ReviewState {
    private boolean frontImage = false;
    private String word;
    private String meaning;
    private int cardId, rowId;
    private boolean frontAudio = false, backAudio = false;
    private boolean backImage = false;
    private boolean inBox;
    private boolean selected;


    /**
     * Starts with no images or sounds and not selected; the ids start at zero.
     */
    public ReviewState(String word,String meaning,boolean inBox){
        this.word = word;
        this.meaning = meaning;
        this.inBox = inBox;
        selected = false;
    }

    public String getMeaning() {
        return meaning;
    }

    public int getCardId() {
        return cardId;
    }

    public String getWord() {
        return word;
    }

    public int getRowId() {
        return rowId;
    }

    public boolean hasBackAudio() {
        return backAudio;
    }

    public boolean hasBackImage() {
        return backImage;
    }

    public boolean hasFrontAudio() {
        return frontAudio;
    }

    public boolean hasFrontImage() {
        return frontImage;
    }

    public boolean isInBox() {
        return inBox;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Both sounds are always set together, so callers must pass both each time.
     */
    public void setAudios(boolean frontAudio, boolean backAudio) {
        this.frontAudio = frontAudio;
        this.backAudio = backAudio;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    /**
     * Both images are always set together, so callers must pass both each time.
     */
    public void setImages(boolean frontImage, boolean backImage) {
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
