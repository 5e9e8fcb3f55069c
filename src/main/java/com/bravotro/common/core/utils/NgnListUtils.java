package com.bravotro.common.core.utils;

import java.util.Collection;
import java.util.List;

public final class NgnListUtils {

    private NgnListUtils() {
    }

    public static <T> boolean hasValue(Collection<T> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * The first element the predicate accepts, or null when none does (or the list is null).
     */
    public static <T> T getFirstOrDefault(List<T> list, NgnPredicate<T> predicate) {
        if (list == null || predicate == null) {
            return null;
        }
        for (T item : list) {
            if (predicate.apply(item)) {
                return item;
            }
        }
        return null;
    }
}
