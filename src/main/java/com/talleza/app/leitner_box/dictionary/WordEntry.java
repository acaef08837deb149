package com.talleza.app.leitner_box.dictionary;

import com.talleza.app.leitner_box.core.FormatUtils;

/**
 * A word entry built either from a word and path or, already loaded, from a word with its score
 * and attempts.
 */
public class WordEntry {
	private boolean loaded = false;
	private String word;
	private String path;
	private String normalized;
	private int score = 0;
	private int index;
	private int attempts = 0;

	public int getScore() {
		return score;
	}

	public int getAttempts() {
		return attempts;
	}

	public int getIndex() {
		return index;
	}

	public String getWord() {

		return word;
	}

	public String getNormalized() {
		return normalized;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The normalized form is derived from the path, not from the word.
	 */
	public WordEntry(String word, String path, int index) {
		normalized = FormatUtils.joinSecondAndFifth(path);
		this.word = word;
		this.path = path;
		this.index = index;

	}

	/**
	 * Only normalized is set here; word, path and index stay null or zero.
	 */
	public WordEntry(String word, int score, int attempts) {
		normalized = word;
		loaded = true;
		this.score = score;
		this.attempts = attempts;
	}
}
