package com.bravotro.module.standard.integration.selector.settings;

import android.content.Context;

/**
 * Settings of the file selector, kept in the app's default preferences.
 */
public class SelectorSettings {
    private static final String KEY_SHOW_FILE_SIZE = "selector_show_file_size";

    /**
     * "true" or "false": whether file rows show their size; defaultValue while never set.
     */
    public static String getShowFileSize(String defaultValue, Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(KEY_SHOW_FILE_SIZE, defaultValue);
    }
}
