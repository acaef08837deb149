package com.talleza.app.leitner_box.anki;

/**
 * A card extracted from an Anki deck: its question and answer, its note model's id and its uid; the
 * shorter constructors set the omitted ids to 0.
 */
public class MediaRecord {
    private String answer, question;
    private long modelId, uid;

    public MediaRecord(String question, String answer) {
        this(question, answer, 0);
    }

    public MediaRecord(String question, String answer, long modelId) {
        this(question, answer, modelId, 0);
    }

    public MediaRecord(String question, String answer, long modelId, long uid) {
        this.question = question;
        this.answer = answer;
        this.modelId = modelId;
        this.uid = uid;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public long getModelId() {
        return modelId;
    }

    public long getUid() {
        return uid;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
