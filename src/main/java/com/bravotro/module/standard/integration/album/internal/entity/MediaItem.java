/*
 * Holds one media entry and carries it between components as a Parcelable. The content-URI
 * constructor records a size, while the file-URL constructor leaves the URI null and the size 0.
 * The type checks read only the MIME type string, never the URI or the file.
 */
package com.bravotro.module.standard.integration.album.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video: local ones by content URI (and size), remote or just-recorded ones by file
 * URL.
 */
public class MediaItem implements Parcelable {
    private final long id;
    private final String mimeType;
    private final long size;
    public String fileUrl;
    private final Uri uri;

    public MediaItem(long id, String mimeType, Uri uri, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
    }

    public MediaItem(long id, String mimeType, String fileUrl) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = null;
        this.size = 0;
        this.fileUrl = fileUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other corrupts every parcelled item.
     */
    protected MediaItem(Parcel in) {
        id = in.readLong();
        mimeType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readLong();
        fileUrl = in.readString();
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isImage() {
        // The prefix test is null-safe, and a GIF counts as an image here too.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isGif() {
        // An exact match with the GIF MIME type, so a null or differently cased type gives false.
        return MimeType.GIF.toString().equals(mimeType);
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        // Writes null for items built from a file URL, and readParcelable reads that back as null.
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeString(fileUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
