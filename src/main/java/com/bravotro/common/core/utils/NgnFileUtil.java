/*
 * Static file helpers that read and write UTF-8 text, make or recursively delete folders, and save
 * a bitmap as a timestamped PNG on a background task. The synchronous helpers report failure as
 * null or false instead of throwing, while the bitmap path hands its failure to the callback's
 * onFail. Each stream they open is released through closeQuietly in a finally block.
 */
package com.bravotro.common.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NgnFileUtil {

    private NgnFileUtil() {
    }

    /**
     * Any Exception from close is swallowed, so cleanup in a finally block never replaces the
     * result already being returned.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The whole text of dir/fileName, or null when the file is missing or unreadable.
     */
    public static String getJsonFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        // A directory or a missing path gives null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read gives -1 only at end of file. A 0-byte file leaves out empty, so the method
            // returns an empty string, not null.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean createFolders(String dirPath) {
        File dir = new File(dirPath);
        // isDirectory is checked first so an existing folder gives true. mkdirs alone gives false
        // when the folder already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the directory with everything under it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a plain file or on an I/O error. In that case only dir itself
        // is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results of child deletes are ignored. Any child left behind makes the final
                // dir.delete fail, so the returned value still reflects the whole tree.
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean saveFile(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the parent cannot be made, FileOutputStream
        // throws and the method gives false.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // FileOutputStream truncates an existing file, so the text replaces the old contents.
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes the bitmap as a PNG named fileName plus the time into the pictures folder, off the
     * main thread; the callback hears of it on the main thread.
     */
    public static void saveBitmapToFile(final Context context, final Bitmap bitmap, final String fileName,
                                        final SaveBitmapCallback callback) {
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<File>() {
            @Override
            public File doInBackground() throws Throwable {
                // The code tries the public pictures folder first, then the app's external
                // pictures folder, then a pictures folder under internal files. Only when that
                // last choice cannot be made does it throw.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                }
                if (dir == null) {
                    dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
                }
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // The stamp has second resolution, giving names like snap_yyyyMMdd_HHmmss.png. Two
                // saves with the same fileName in the same second write the same file, and the
                // later one overwrites the earlier.
                String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                File file = new File(dir, fileName + "_" + stamp + ".png");
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // PNG is lossless, so the encoder ignores the quality of 100.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("cannot compress the bitmap");
                    }
                    out.flush();
                } finally {
                    closeQuietly(out);
                }
                return file;
            }

            @Override
            public void onSuccess(File file) {
                if (callback != null) {
                    callback.onSuccess(file);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (callback != null) {
                    // Throwables that are not Exceptions, such as Errors, are wrapped so that the
                    // Exception-typed onFail still receives them.
                    callback.onFail(t instanceof Exception ? (Exception) t : new Exception(t));
                }
            }
        });
    }
}
