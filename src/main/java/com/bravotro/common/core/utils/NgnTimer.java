package com.bravotro.common.core.utils;

import java.util.Timer;

/**
 * A daemon Timer, so a forgotten call timer does not keep the process alive.
 */
public class NgnTimer extends Timer {

    public NgnTimer() {
        super(true);
    }
}
