package com.talleza.app.leitner_box.dictionary;

/**
 * A selectable option with a label and a value; the enabled flag is set once and has no setter.
 */
public class OptionItem {
    public String label, value;
    public boolean enabled, selected;

    /**
     * Options always start unselected.
     */
    public OptionItem(String label, String value, boolean enabled) {
        this.label = label;
        this.value = value;
        this.enabled = enabled;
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
