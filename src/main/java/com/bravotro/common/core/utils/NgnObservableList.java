/*
 * Each mutator changes a private ArrayList while holding that list's lock, then releases the lock
 * before sending the list to observers when notify is on. filter copies the matching items under
 * the same lock. getList returns the live list, which is also the lock object.
 */
package com.bravotro.common.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list whose mutations tell the observers (when notify is on); the observers get the list.
 */
public class NgnObservableList<T> extends NgnObservableObject {

    private final List<T> list = new ArrayList<>();
    private final boolean notify;

    public NgnObservableList(boolean notify) {
        super();
        this.notify = notify;
    }

    public List<T> getList() {
        return list;
    }

    public void add(int index, T item) {
        synchronized (list) {
            list.add(index, item);
        }
        // Observers are told after the lock is released, so their callbacks never run while this
        // method holds the list.
        changed();
    }

    public void clear() {
        synchronized (list) {
            list.clear();
        }
        changed();
    }

    public void remove(int index) {
        synchronized (list) {
            list.remove(index);
        }
        changed();
    }

    public void remove(T item) {
        boolean removed;
        synchronized (list) {
            removed = list.remove(item);
        }
        // Only a removal that found something notifies, whereas add, clear and remove by index
        // always do.
        if (removed) {
            changed();
        }
    }

    public void removeAll(Collection<T> items) {
        boolean removed;
        synchronized (list) {
            removed = list.removeAll(items);
        }
        if (removed) {
            changed();
        }
    }

    public List<T> filter(NgnPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        synchronized (list) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private void changed() {
        if (notify) {
            super.setChangedAndNotifyObservers(list);
        }
    }
}
