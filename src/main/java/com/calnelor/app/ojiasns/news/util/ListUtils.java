package com.calnelor.app.ojiasns.news.util;

import java.util.ArrayList;
import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Returns the list itself, or a new empty one for null.
     */
    public static <T> ArrayList<T> ensureList(ArrayList<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Empties the list and returns it; null stays null.
     */
    public static <T> ArrayList<T> clearList(ArrayList<T> list) {
        if (list != null) {
            list.clear();
        }
        return list;
    }
}
