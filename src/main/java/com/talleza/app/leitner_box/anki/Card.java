package com.talleza.app.leitner_box.anki;

import org.json.JSONArray;
import org.json.JSONException;

import com.talleza.app.leitner_box.core.PersianCalendar;

public class Card {
    private long deckId;
    private String name;
    private int likes;
    private String modifiedDate;
    private int audiosNumber;
    private int cardsNumber;
    private int dislikes;
    private int imagesNumber;

    /**
     * Reads a shared deck's row by fixed array positions: 0 id, 1 name, 2 likes, 3 dislikes, 4
     * modified timestamp, 5 cards, 6 audios, 7 images; any missing or mistyped entry aborts
     * construction.
     */
    public Card(JSONArray jsonArray) throws JSONException {
        try {
            deckId = jsonArray.getLong(0);
            name = jsonArray.getString(1);
            modifiedDate = formatDate(jsonArray.getLong(4));
            // likes are read as a double and truncated toward zero, so 3.9 becomes 3.
            likes = (int) jsonArray.getDouble(2);
            this.dislikes = jsonArray.getInt(3);
            this.cardsNumber = jsonArray.getInt(5);
            this.imagesNumber = jsonArray.getInt(7);
            this.audiosNumber = jsonArray.getInt(6);
        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrown as a fresh JSONException carrying only the message, so the original stack
            // trace is only in the log.
            throw (new JSONException(e.getMessage()));
        }
    }

    /**
     * The timestamp is passed straight to PersianCalendar.formatUnixTime, so its unit must be what
     * that method expects.
     */
    private String formatDate(long timeStamp) {
        return PersianCalendar.formatUnixTime(timeStamp);
    }

    public int getAudiosNumber() {
        return audiosNumber;
    }

    public int getCardsNumber() {
        return cardsNumber;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public int getDislikes() {
        return dislikes;
    }

    public long getDeckId() {
        return deckId;
    }

    public int getImagesNumber() {
        return imagesNumber;
    }

    public int getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }
}
