/*
 * Gson model of one card template from Anki's JSON, with @SerializedName mapping the short keys;
 * only the question and answer format strings can be read back.
 */
package com.talleza.app.leitner_box.anki;

import com.google.gson.annotations.SerializedName;

public class CardTemplate {
    @SerializedName("name")
    private String templateName;

    @SerializedName("ord")
    private Integer ordinal;

    @SerializedName("qfmt")
    private String questionFormat;

    @SerializedName("afmt")
    private String answerFormat;

    @SerializedName("bqfmt")
    private String browserQuestionFormat;

    @SerializedName("bafmt")
    private String browserAnswerFormat;

    /**
     * Typed as Object so Gson accepts any JSON value type here.
     */
    @SerializedName("did")
    private Object deckId;

    public String getAnswerFormat() {
        return answerFormat;
    }

    public String getQuestionFormat() {
        return questionFormat;
    }
}
