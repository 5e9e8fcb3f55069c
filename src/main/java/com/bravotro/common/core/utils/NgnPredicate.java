/*
 * A one-method test that NgnObservableList.filter applies to each item.
 */
package com.bravotro.common.core.utils;

public interface NgnPredicate<T> {
    boolean apply(T t);
}
