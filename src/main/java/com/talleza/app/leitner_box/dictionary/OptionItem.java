package com.talleza.app.leitner_box.dictionary;

/**
 * A selectable word with a label and a value; whether it is already in the box is set once and has
 * no setter.
 */
public class OptionItem {
    public String label, value;
    public boolean inBox, selected;

    /**
     * Options always start unselected.
     */
    public OptionItem(String label, String value, boolean inBox) {
        this.label = label;
        this.value = value;
        this.inBox = inBox;
        this.selected = false;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
