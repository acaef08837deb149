package com.talleza.app.leitner_box.anki;

import org.json.JSONArray;
import org.json.JSONException;

import com.talleza.app.leitner_box.core.PersianCalendar;

public class Card {
    private long cardId;
    private String question;
    private int due;
    private String dueDate;
    private int interval;
    private int reps;
    private int factor;
    private int lapses;

    /**
     * Reads a card row by fixed array positions: 0 id, 1 question, 2 due, 3 factor, 4 due
     * timestamp, 5 reps, 6 interval, 7 lapses; any missing or mistyped entry aborts construction.
     */
    public Card(JSONArray jsonArray) throws JSONException {
        try {
            cardId = jsonArray.getLong(0);
            question = jsonArray.getString(1);
            dueDate = formatDate(jsonArray.getLong(4));
            // due is read as a double and truncated toward zero, so 3.9 becomes 3.
            due = (int) jsonArray.getDouble(2);
            this.factor = jsonArray.getInt(3);
            this.reps = jsonArray.getInt(5);
            this.lapses = jsonArray.getInt(7);
            this.interval = jsonArray.getInt(6);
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

    public int getInterval() {
        return interval;
    }

    public int getReps() {
        return reps;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getFactor() {
        return factor;
    }

    public long getCardId() {
        return cardId;
    }

    public int getLapses() {
        return lapses;
    }

    public int getDue() {
        return due;
    }

    public String getQuestion() {
        return question;
    }
}
