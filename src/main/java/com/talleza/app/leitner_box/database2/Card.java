/*
 * Holds one row of the cards table as a DBFlow model, filled and saved through CardAdapter, which
 * maps each field to its own column. The boxed Integer and Long fields can be null in memory, but
 * CardAdapter writes null as 0 and reads NULL back as 0. After a save and a reload, those fields
 * therefore come back as 0 rather than null. getPackageIdString is the one method that reaches
 * beyond the row, passing packageId to BoxRecordStore.getBoxName.
 */
package com.talleza.app.leitner_box.database2;

import com.talleza.app.leitner_box.schedule.BoxRecordStore;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Card extends BaseModel {

    /**
     * Auto-increment key; 0 marks a card that has not yet been inserted, and CardAdapter.exists
     * treats such a card as absent.
     */
    private int id;

    private int deck;

    private int part;

    private String front;

    private String back;

    private int year;

    private int day;

    private int review;

    private int correct;

    /**
     * CardAdapter stores this field as an INTEGER column holding 1 or 0.
     */
    private boolean starred;

    private Integer packageId;

    /**
     * The media paths start as empty strings, and CardAdapter also stores a null one as "", so a
     * card without media carries "" here unless a setter is given null.
     */
    private String imageFront = "";

    private String imageBack = "";

    private String audioFront = "";

    private String audioBack = "";

    private Integer quizQuestion;

    private Integer quizCorrect;

    private Long uid;

    private Integer type;

    public String getAudioBack() {
        return audioBack;
    }

    public String getAudioFront() {
        return audioFront;
    }

    public String getBack() {
        return back;
    }

    public int getCorrect() {
        return correct;
    }

    public int getDay() {
        return day;
    }

    public int getDeck() {
        return deck;
    }

    public String getFront() {
        return front;
    }

    public int getId() {
        return id;
    }

    public String getImageBack() {
        return imageBack;
    }

    public String getImageFront() {
        return imageFront;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public String getPackageIdString() {
        // Passes packageId through unchanged, even when it is null; the returned name comes wholly
        // from BoxRecordStore.
        return BoxRecordStore.getBoxName(packageId);
    }

    public int getPart() {
        return part;
    }

    public Integer getQuizCorrect() {
        return quizCorrect;
    }

    public Integer getQuizQuestion() {
        return quizQuestion;
    }

    public int getReview() {
        return review;
    }

    public Integer getType() {
        return type;
    }

    public Long getUid() {
        return uid;
    }

    public int getYear() {
        return year;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setAudioBack(String audioBack) {
        this.audioBack = audioBack;
    }

    public void setAudioFront(String audioFront) {
        this.audioFront = audioFront;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDeck(int deck) {
        this.deck = deck;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageBack(String imageBack) {
        this.imageBack = imageBack;
    }

    public void setImageFront(String imageFront) {
        this.imageFront = imageFront;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public void setQuizCorrect(Integer quizCorrect) {
        this.quizCorrect = quizCorrect;
    }

    public void setQuizQuestion(Integer quizQuestion) {
        this.quizQuestion = quizQuestion;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
