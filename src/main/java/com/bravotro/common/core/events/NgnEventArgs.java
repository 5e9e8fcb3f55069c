package com.bravotro.common.core.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the event details that travel in an Intent under EXTRA_EMBEDDED.
 */
public abstract class NgnEventArgs implements Parcelable {

    public static final String EXTRA_EMBEDDED = "com.bravotro.common.core.events.NgnEventArgs.EXTRA_EMBEDDED";

    public NgnEventArgs() {
        super();
    }

    protected NgnEventArgs(Parcel in) {
        readFromParcel(in);
    }

    protected abstract void readFromParcel(Parcel in);
}
