package com.bravotro.module.standard.integration.album.internal.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.album.internal.entity.MimeType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files of the album: where captures go, turning a picked URI into a file path, and opening a
 * file in another app.
 */
public class PathUtils {

    /**
     * Turns a camera picture upright (by its EXIF orientation, else by the camera's mounting) and
     * saves it as a JPEG in the temp image directory; returns its path, or null without data.
     */
    public static String amendRotatePhoto(int cameraId, byte[] jpeg, Context context) {
        if (jpeg == null) {
            return null;
        }
        int degrees = exifDegrees(jpeg);
        if (degrees < 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(cameraId, info);
                degrees = info.orientation;
            } catch (RuntimeException e) {
                degrees = 0;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        File file = new File(getTempImagePath(context), System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    /**
     * The rotation the picture's EXIF asks for, or -1 when it names none.
     */
    private static int exifDegrees(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return -1;
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The file path of a file or content URI. A content URI with no file behind it (from a
     * documents provider) is copied into the app's cache and that copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.toString();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) {
                    name = cursor.getString(display);
                }
            }
        } catch (RuntimeException ignored) {
            // fall back to copying the stream
        }
        if (name == null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = System.currentTimeMillis() + (ext == null ? "" : "." + ext);
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File copy = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }

    /**
     * A path for a new file in a sub directory (e.g. "record/") of the app's files, which is made
     * if missing.
     */
    public static String getPath(Context context, String subDir, String fileName) {
        File dir = new File(baseDir(context), subDir);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * The directory for temporary pictures, made if missing.
     */
    public static String getTempImagePath(Context context) {
        File dir = new File(baseDir(context), "temp_image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File baseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Opens the file in an app that views its type, through the app's file provider; tells the
     * user when no app can.
     */
    public static void openLocalFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = MimeType.fromFileName(name);
        }
        String authority = context.getApplicationInfo().packageName + context.getString(R.string.provider_path);
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.chat_no_app_to_handle), Toast.LENGTH_LONG).show();
        }
    }
}
