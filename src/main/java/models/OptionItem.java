package models;

/**
 * One choice of an option list: its value and whether it is the chosen one.
 */
public class OptionItem {

    /**
     * New items start at 0 and not selected. The adapter shows the value as text.
     */
    private int value;
    private boolean selected;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
