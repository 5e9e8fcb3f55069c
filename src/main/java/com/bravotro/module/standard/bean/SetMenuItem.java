/*
 * One menu entry: an int item id, an int image id, a title and a selected flag. The three-argument
 * constructor leaves select false, and the four-argument one sets it as well.
 */
package com.bravotro.module.standard.bean;

public class SetMenuItem {
    private int itemId;
    private int imageId;
    private String title;
    private boolean select;

    public SetMenuItem(int itemId, int imageId, String title) {
        this.itemId = itemId;
        this.imageId = imageId;
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This constructor repeats the field assignments instead of delegating, so a new field must be
     * set in both constructors.
     */
    public SetMenuItem(int itemId, int imageId, String title, boolean select) {
        this.itemId = itemId;
        this.imageId = imageId;
        this.title = title;
        this.select = select;
    }
}
