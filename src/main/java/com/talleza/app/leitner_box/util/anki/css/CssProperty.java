/*
 * Holds one declaration's name and value exactly as given; toString prints them without a
 * semicolon, so "color" and "red" give "color: red".
 */
package com.talleza.app.leitner_box.util.anki.css;

/**
 * One declaration of a rule, such as "font-size: 1rem".
 */
public class CssProperty {
    private final String name;
    private final String value;

    public CssProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
