package com.bramerel.clubphoto.waterfallphotoeditor.Utility;

/**
 * One saved creation in the album: its file path and whether it is selected.
 */
public class GalleryImage {

    private String path;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
