/*
 * Fails fast on null arguments: checkNotNull returns its argument unchanged, or throws
 * NullPointerException carrying the given message.
 */
package com.bravotro.module.standard.utils;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * TxtDiskStrategy.checkNotNull with a message for the exception.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
