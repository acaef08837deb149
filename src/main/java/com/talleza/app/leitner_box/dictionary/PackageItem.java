package com.talleza.app.leitner_box.dictionary;

/**
 * A package in the list of due reviews: name, id, number of due cards and label colour (0 for
 * none).
 */
public class PackageItem {
    public String name;
    public int id;
    public int count;
    public int color;

    /**
     * Without a colour, color is 0, which this class uses to mean no label colour.
     */
    public PackageItem(String name, int id, int count) {
        this(name, id, count, 0);
    }

    public PackageItem(String name, int id, int count, int color) {
        this.name = name;
        this.id = id;
        this.count = count;
        this.color = color;
    }
}
