package com.bravotro.module.standard.integration.selector.fileoperations;

import com.bravotro.module.standard.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The icon of a row of the file selector: a folder, a picture, a video or any other file, drawn with
 * the chat screens' own icons.
 */
public class FileIcons {
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "webm", "flv"));

    public static int getIconResource(File file) {
        if (file.isDirectory()) {
            return R.mipmap.ic_common_origin_icon;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (IMAGES.contains(ext)) {
            return R.mipmap.icon_photo_album;
        }
        if (VIDEOS.contains(ext)) {
            return R.mipmap.ic_chat_call_video;
        }
        return R.mipmap.ic_chat_filechooser;
    }
}
