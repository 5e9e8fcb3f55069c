/*
 * Result codes placed in the "code" field of the plugin's callback JSON.
 */
package com.bravotro.rdsplugin;

public interface Constant {

    /**
     * 成功
     */
    String CODE_SUCCESS = "1";

    /**
     * 错误
     */
    String CODE_ERROR = "0";
}
