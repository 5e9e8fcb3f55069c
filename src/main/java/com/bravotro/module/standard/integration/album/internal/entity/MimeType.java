package com.bravotro.module.standard.integration.album.internal.entity;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The picture and video types the album handles; toString() is the MIME type.
 */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MP4("video/mp4", "mp4", "m4v"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    WEBM("video/webm", "webm"),
    MKV("video/x-matroska", "mkv");

    private final String mimeTypeName;
    private final String[] extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    /**
     * The MIME type of a file name by its extension, or null when no type here has it.
     */
    public static String fromFileName(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (MimeType type : values()) {
            for (String e : type.extensions) {
                if (e.equals(ext)) {
                    return type.mimeTypeName;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
