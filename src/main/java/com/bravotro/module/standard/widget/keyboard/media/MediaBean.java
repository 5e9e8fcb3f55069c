package com.bravotro.module.standard.widget.keyboard.media;

/**
 * An entry of the chat keyboard's "+" panel: an icon and a title, and what a tap on it does.
 */
public class MediaBean {
    private final int id;
    private final int iconRes;
    private final String title;
    private final MediaListener listener;

    public MediaBean(int id, int iconRes, String title, MediaListener listener) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public MediaListener getListener() {
        return listener;
    }

    public interface MediaListener {
        void onMediaClick(int position);
    }
}
