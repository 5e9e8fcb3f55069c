/*
 * Reports debug mode as off: isDebug returns false on every call.
 */
package com.bravotro.module.standard.utils;

public class DebugUtils {
    /**
     * 是否为调试模式
     */
    public static boolean isDebug(){
        return false;
    }
}
