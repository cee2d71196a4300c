/*
 * Holds a car type's title, image resource number and selected flag. Only selected can change
 * after construction.
 */
package lorbera.driveme.Setter_getter;

/**
 * One car type row of the car type dialog.
 */
public class ItemData {
    private String title;
    /**
     * Holds an int, not a URL text.
     */
    private int imageUrl;
    private boolean selected;
    /**
     * A public flag kept apart from selected; the accessors here read and write only selected.
     */
    public boolean isChecked;

    public ItemData(String title, int imageUrl, boolean selected) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
