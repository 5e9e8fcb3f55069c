package com.bravotro.common.core.utils;

/**
 * Holds one value; when notify is on, every setData tells the observers the new value.
 */
public class NgnObservableEntity<T> extends NgnObservableObject {

    private final boolean notify;
    private T data;

    public NgnObservableEntity(boolean notify) {
        super();
        this.notify = notify;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        if (notify) {
            super.setChangedAndNotifyObservers(data);
        }
    }
}
