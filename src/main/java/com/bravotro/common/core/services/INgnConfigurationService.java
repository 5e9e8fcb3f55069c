/*
 * Declares typed key-value configuration access for boolean, String, int, long and float values.
 * Each type has a plain get, a get with a default, and two put forms.
 */
package com.bravotro.common.core.services;

public interface INgnConfigurationService extends INgnBaseService {

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * The three-argument put forms take a donotCommit flag next to the separate commit() method,
     * and the two-argument forms omit it; every put returns a boolean result.
     */
    boolean putBoolean(String key, boolean value, boolean donotCommit);

    boolean putBoolean(String key, boolean value);

    String getString(String key);

    String getString(String key, String defaultValue);

    boolean putString(String key, String value, boolean donotCommit);

    boolean putString(String key, String value);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    boolean putInt(String key, int value, boolean donotCommit);

    boolean putInt(String key, int value);

    long getLong(String key);

    long getLong(String key, long defaultValue);

    boolean putLong(String key, long value, boolean donotCommit);

    boolean putLong(String key, long value);

    float getFloat(String key);

    float getFloat(String key, float defaultValue);

    boolean putFloat(String key, float value, boolean donotCommit);

    boolean putFloat(String key, float value);

    /**
     * Commit changes to the configuration set.
     *
     * @return True if the new values were successfully written to persistent storage.
     */
    boolean commit();

}
