package com.bravotro.module.standard.bean;

/**
 * An entry of the home screen's menus: the same id, icon and title as a settings menu entry.
 */
public class HomeMenuItem extends SetMenuItem {

    public HomeMenuItem(int itemId, int imageId, String title) {
        super(itemId, imageId, title);
    }
}
