package com.talleza.app.leitner_box.dictionary;

/**
 * A package as the home grid shows it: id, name, number of cards and label colour.
 */
public class PackageInfo {
    /**
     * Public and not final, so any holder can change these fields after construction.
     */
    public int id;
    public String name;
    public int count;
    public int color;

    public PackageInfo(int id, String name, int count, int color) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.color = color;
    }
}
