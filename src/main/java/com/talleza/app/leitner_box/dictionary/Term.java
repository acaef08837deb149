package com.talleza.app.leitner_box.dictionary;

/**
 * Either a dictionary term with reading, frequency and rank, or a bare label such as a section
 * heading.
 */
public class Term {
    private String label;
    private String term;
    private String reading;
	private int frequency;
    private int rank;

	public int getFrequency(){
		return frequency;
	}

    public String getReading() {
        return reading;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public String getTerm() {
        return term;
    }

    /**
     * A term built with the four-argument constructor has no label, so this returns false for it.
     */
    public boolean hasLabel() {
        return label != null && !label.isEmpty();
    }

    public Term(String term, String reading, int frequency, int rank) {
        this.term = term;
        this.reading = reading;
        this.frequency = frequency;
        this.rank = rank;
    }

    /**
     * Term, reading and the numbers are left null or zero when only a label is given.
     */
    public Term(String label) {
        this.label = label;
    }
}
