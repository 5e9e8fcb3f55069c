/*
 * Implements Map by delegating every read to one private HashMap, while each mutator runs changed
 * afterwards. put, putAll and clear notify unconditionally, even when nothing changed, such as an
 * equal value put again or a clear on an empty map. Changes made through keySet, values or
 * entrySet reach the inner map without notifying.
 */
package com.bravotro.common.core.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap whose put/remove/clear tell the observers (when notify is on); the observers get the
 * map.
 */
public class NgnObservableHashMap<K, V> extends NgnObservableObject implements Map<K, V> {

    private final HashMap<K, V> map = new HashMap<>();
    private final boolean notify;

    public NgnObservableHashMap(boolean notify) {
        super();
        this.notify = notify;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        V old = map.put(key, value);
        changed();
        return old;
    }

    @Override
    public V remove(Object key) {
        // The key is checked first because remove returns null both for a missing key and for a
        // key mapped to null; only a key that was present notifies.
        boolean had = map.containsKey(key);
        V old = map.remove(key);
        if (had) {
            changed();
        }
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        map.putAll(m);
        changed();
    }

    @Override
    public void clear() {
        map.clear();
        changed();
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<V> values() {
        return map.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    private void changed() {
        if (notify) {
            super.setChangedAndNotifyObservers(this);
        }
    }
}
