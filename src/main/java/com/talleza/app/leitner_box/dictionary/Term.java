package com.talleza.app.leitner_box.dictionary;

/**
 * A row of the online collections list: either a shared collection with its uuid, name, number of
 * cards and rating, or a bare label such as a list title.
 */
public class Term {
    private String label;
    private String uuid;
    private String name;
	private int cardsNumber;
    private int rating;

	public int getCardsNumber(){
		return cardsNumber;
	}

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public String getLabel() {
        return label;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * A term built with the four-argument constructor has no label, so this returns false for it.
     */
    public boolean hasLabel() {
        return label != null && !label.isEmpty();
    }

    public Term(String uuid, String name, int cardsNumber, int rating) {
        this.uuid = uuid;
        this.name = name;
        this.cardsNumber = cardsNumber;
        this.rating = rating;
    }

    /**
     * The uuid, name and the numbers are left null or zero when only a label is given.
     */
    public Term(String label) {
        this.label = label;
    }
}
