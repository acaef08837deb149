package com.talleza.app.leitner_box.dictionary;

import com.talleza.app.leitner_box.core.FormatUtils;

/**
 * An installed collection (.litf) file: built either from its collection name, uid and number of
 * cards, or, as loaded for the daily add, from its file name with the cards a day and the package
 * they go to.
 */
public class WordEntry {
	private boolean loaded = false;
	private String collectionName;
	private String uid;
	private String fileName;
	private int autoAddNumber = 0;
	private int cardCount;
	private int autoAddPackId = 0;

	public int getAutoAddNumber() {
		return autoAddNumber;
	}

	public int getAutoAddPackId() {
		return autoAddPackId;
	}

	public int getCardCount() {
		return cardCount;
	}

	public String getCollectionName() {

		return collectionName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The file name is derived from the uid.
	 */
	public WordEntry(String collectionName, String uid, int cardCount) {
		fileName = FormatUtils.joinSecondAndFifth(uid);
		this.collectionName = collectionName;
		this.uid = uid;
		this.cardCount = cardCount;

	}

	/**
	 * Only the file name is set here; collection name, uid and card count stay null or zero.
	 */
	public WordEntry(String fileName, int autoAddNumber, int autoAddPackId) {
		this.fileName = fileName;
		loaded = true;
		this.autoAddNumber = autoAddNumber;
		this.autoAddPackId = autoAddPackId;
	}
}
