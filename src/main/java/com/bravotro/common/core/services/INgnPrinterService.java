/*
 * Declares a logger with an on/off switch and a default tag, with debug, info and error methods in
 * message-only, tagged and Throwable forms.
 */
package com.bravotro.common.core.services;

public interface INgnPrinterService extends INgnBaseService {

    void setLogEnabled(boolean enabled);

    void setDefaultTag(String tag);

    void d(String message);

    void d(String tag, String message);

    void d(String message, boolean saveLocal);

    void i(String message);

    void i(String tag, String message);

    void e(String message);

    void e(String tag, String message);

    void e(String tag, Throwable throwable);

    void e(Throwable throwable);

    void e(String tag, String message, Throwable throwable);
}
