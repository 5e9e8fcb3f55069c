/*
 * Marks the Observable changed before notifying, since notifyObservers skips observers otherwise.
 */
package com.bravotro.common.core.utils;

import java.util.Observable;

public class NgnObservableObject extends Observable {

    public NgnObservableObject() {
        super();
    }

    public void setChangedAndNotifyObservers(Object data) {
        super.setChanged();
        super.notifyObservers(data);
    }
}
