/*
 * Wraps one SQLite table, reached through a single lazily created helper shared by every call.
 * load rewrites the table from asset directories inside one transaction, all reads the rows back
 * in insertion order, and open turns a stored URI back into a stream. Each key is the file name
 * without its extension, in brackets.
 */
package com.bravotro.module.standard.widget.keyboard.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravotro.module.standard.widget.keyboard.EmoticonEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The emoticon table of the chat keyboard, kept in a small database: each emoticon's key (its
 * file name in brackets, e.g. "[smile]"), the URI of its picture and whether it is a user-defined
 * one (sent as a picture) rather than a default one (typed into the text).
 */
public class EmoticonBase {
    private static final String TABLE = "emoticon";

    public enum Scheme {
        ASSETS("assets://");

        private final String prefix;

        Scheme(String prefix) {
            this.prefix = prefix;
        }

        public String wrap(String path) {
            return prefix + path;
        }

        public String crop(String uri) {
            return uri.substring(prefix.length());
        }

        public boolean belongsTo(String uri) {
            return uri != null && uri.startsWith(prefix);
        }
    }

    public static class Emoticon {
        public final String key;
        public final String uri;
        public final boolean userDef;

        Emoticon(String key, String uri, boolean userDef) {
            this.key = key;
            this.uri = uri;
            this.userDef = userDef;
        }
    }

    private static DbHelper helper;

    /**
     * Synchronized so that concurrent first calls create only one helper; it keeps the application
     * context, so no single Activity is held by the static field.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DbHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public static boolean isInitialized(Context context) {
        return DatabaseUtils.queryNumEntries(db(context), TABLE) > 0;
    }

    /**
     * Replaces the table with the pictures (png, jpg, gif, webp) found under each entity's path.
     */
    public static void load(Context context, boolean userDef, List<EmoticonEntity> entities) {
        SQLiteDatabase db = db(context);
        // The delete and the inserts commit together. If an exception escapes, endTransaction runs
        // without success being marked, so the old rows stay.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (EmoticonEntity entity : entities) {
                // Only asset directories are read; any other scheme is skipped.
                if (entity.getScheme() != Scheme.ASSETS) {
                    continue;
                }
                String[] files;
                try {
                    files = context.getAssets().list(entity.getPath());
                } catch (IOException e) {
                    // A directory that cannot be listed is skipped, and the other entities are
                    // still loaded.
                    continue;
                }
                if (files == null) {
                    continue;
                }
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    // "Smile.PNG" has the extension "png" and is stored with the key "[Smile]". A
                    // name with no dot gets an empty extension and is skipped, so the substring on
                    // the next lines never sees -1.
                    String ext = dot < 0 ? "" : file.substring(dot + 1).toLowerCase(Locale.ROOT);
                    if (!ext.equals("png") && !ext.equals("jpg") && !ext.equals("gif") && !ext.equals("webp")) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("key", "[" + file.substring(0, dot) + "]");
                    values.put("uri", Scheme.ASSETS.wrap(entity.getPath() + "/" + file));
                    values.put("user_def", userDef ? 1 : 0);
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<Emoticon> all(Context context) {
        List<Emoticon> list = new ArrayList<>();
        // Ordered by rowid, which gives insertion order, that is, the order in which the asset
        // listing returned the files.
        try (Cursor c = db(context).query(TABLE, new String[]{"key", "uri", "user_def"}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(new Emoticon(c.getString(0), c.getString(1), c.getInt(2) == 1));
            }
        }
        return list;
    }

    public static InputStream open(Context context, String uri) throws IOException {
        if (Scheme.ASSETS.belongsTo(uri)) {
            return context.getAssets().open(Scheme.ASSETS.crop(uri));
        }
        // Any URI not under the asset scheme fails here; EmoticonAdapter catches this and shows an
        // empty cell.
        throw new IOException("unknown emoticon uri " + uri);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "emoticons.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // There is no key constraint, so the same emoticon can appear twice if one load names
            // the same directory twice.
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT, uri TEXT, user_def INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
