package com.bravotro.module.standard.integration.selector.fileoperations;

import com.bravotro.module.standard.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The icon of a row of the file selector, by the kind of file its extension tells.
 */
public class FileIcons {
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "webm", "flv"));
    private static final Set<String> AUDIOS = new HashSet<>(Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac"));
    private static final Set<String> DOCUMENTS = new HashSet<>(Arrays.asList("txt", "log", "pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "csv", "xml", "json", "html", "htm"));

    public static int getIconResource(File file) {
        if (file.isDirectory()) {
            return R.mipmap.ic_file_folder;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (IMAGES.contains(ext)) {
            return R.mipmap.ic_file_image;
        }
        if (VIDEOS.contains(ext)) {
            return R.mipmap.ic_file_video;
        }
        if (AUDIOS.contains(ext)) {
            return R.mipmap.ic_file_audio;
        }
        if (DOCUMENTS.contains(ext)) {
            return R.mipmap.ic_file_document;
        }
        return R.mipmap.ic_file_unknown;
    }
}
