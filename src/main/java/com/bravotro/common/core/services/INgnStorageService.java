/*
 * Declares object storage addressed by a parent directory and a key, where readObject takes the
 * class to read the object as.
 */
package com.bravotro.common.core.services;

public interface INgnStorageService extends INgnBaseService {
    Object readObject(String parentDir, String key, Class<?> mClz);

    void saveObject(String parentDir, String key, Object object);

    String getCurrentDir();
    String getContentShareDir();
}
