package com.talleza.app.leitner_box.dictionary;

/**
 * A flashcard with a front and back side, each with its own image and audio file name, and the
 * card's package, type and uid as the cards table holds them.
 */
public class WordCard {
	public String front;
	public String back;
	public String frontImage = "";
	public String backImage = "";
	public String frontAudio = "";
	public String backAudio = "";
	public int id;
	public int packageId;
	public int type;
	public long uid;

	public WordCard(int id, String front, String back) {
		this.id = id;
		this.front = front;
		this.back = back;
	}

	/**
	 * Swaps every side-specific field together so image and audio stay paired with their text;
	 * calling it twice restores the card.
	 */
	public void swapSides() {
		String tmp = front;
		front = back;
		back = tmp;
		tmp = frontImage;
		frontImage = backImage;
		backImage = tmp;
		tmp = frontAudio;
		frontAudio = backAudio;
		backAudio = tmp;
	}

	/**
	 * Shows only the front text, so list views display the side currently facing up.
	 */
	public String toString() {
		return front;
	}

}
