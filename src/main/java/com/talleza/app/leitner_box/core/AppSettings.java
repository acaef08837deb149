/*
 * Reads user settings from the shared preferences in G.prefs. Each getter pairs one fixed key with
 * a default, and the default is returned when that key was never written. Nothing here writes, so
 * each value is whatever another part of the app last stored.
 */
package com.talleza.app.leitner_box.core;

import com.talleza.app.leitner_box.G;

public class AppSettings {

    /**
     * The default is the literal text "Locale.US", a string and not a Locale object, so callers
     * get that text while ACCENT is unset.
     */
    public static String getAccent() {
        String defaultString = "Locale.US";
        return G.prefs.getString("ACCENT", defaultString);
    }

    public static int getFontSize() {
        int defaultInt = 20;
        return G.prefs.getInt("FONT_SIZE", defaultInt);
    }

    public static boolean isAutoCompleteBack() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("AUTO_COMPLETE_BACK", defaultBoolean);
    }

    public static boolean isAutoPronounce() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("AUTO_PRONOUNCE", defaultBoolean);
    }

    public static boolean isCenterGravity() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("CENTER_GRAVITY", defaultBoolean);
    }

    public static boolean isJustShowPic() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("JUST_SHOW_PIC", defaultBoolean);
    }

    public static boolean isJustifyText() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("JUSTIFY_TEXT", defaultBoolean);
    }

    public static boolean isNoExtensionImage() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("NO_EXTENSION_IMAGE", defaultBoolean);
    }

    /**
     * Shorthand for isRandomQuest with false as the fallback, so an unset RANDOM_QUEST reads as
     * off.
     */
    public static boolean isRandomQuestOn() {
        return isRandomQuest(false);
    }

    /**
     * Lets the caller choose what an unset RANDOM_QUEST means; once the key is stored, the
     * argument has no effect.
     */
    public static boolean isRandomQuest(boolean defaultBoolean) {
        return G.prefs.getBoolean("RANDOM_QUEST", defaultBoolean);
    }

    public static boolean isReturnToPrevDeck() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("RETURN_TO_PREV_DECK", defaultBoolean);
    }

    /**
     * The only boolean here that defaults to true: card backs are searched until SEARCH_CARD_BACK
     * is stored as false.
     */
    public static boolean isSearchCardBack() {
        boolean defaultBoolean = true;
        return G.prefs.getBoolean("SEARCH_CARD_BACK", defaultBoolean);
    }

    public static boolean isSimpleReview() {
        boolean defaultBoolean = false;
        return G.prefs.getBoolean("SIMPLE_REVIEW", defaultBoolean);
    }

	public static boolean isSimpleTextEditor() {
		boolean defaultBoolean = false;
		return G.prefs.getBoolean("SIMPLE_TEXT_EDITOR", defaultBoolean);
	}

    /**
     * Returned as a string, so callers must parse it; an unset NUMBER_OF_DECKS yields the text
     * "5".
     */
    public static String getNumberOfDecks() {
        String defaultString = "5";
        return G.prefs.getString("NUMBER_OF_DECKS", defaultString);
    }

    public static String getTtsLang() {
        String defaultString = "en_US";
        return G.prefs.getString("TTS_LANG", defaultString);
    }

    public static String getShowCardBack() {
        String defaultString = "1";
        return G.prefs.getString("SHOW_CARD_BACK", defaultString);
    }

}
