package com.talleza.app.leitner_box.dictionary;

/**
 * A flashcard with a front and back side, each with its own phonetic and note text; hits, misses
 * and lastReviewed are left for callers to maintain.
 */
public class WordCard {
	public String front;
	public String back;
	public String frontPhonetic = "";
	public String backPhonetic = "";
	public String frontNote = "";
	public String backNote = "";
	public int number;
	public int hits;
	public int misses;
	public long lastReviewed;

	public WordCard(int number, String front, String back) {
		this.number = number;
		this.front = front;
		this.back = back;
	}

	/**
	 * Swaps every side-specific field together so phonetic and note stay paired with their text;
	 * calling it twice restores the card.
	 */
	public void swapSides() {
		String tmp = front;
		front = back;
		back = tmp;
		tmp = frontPhonetic;
		frontPhonetic = backPhonetic;
		backPhonetic = tmp;
		tmp = frontNote;
		frontNote = backNote;
		backNote = tmp;
	}

	/**
	 * Shows only the front text, so list views display the side currently facing up.
	 */
	public String toString() {
		return front;
	}

}
