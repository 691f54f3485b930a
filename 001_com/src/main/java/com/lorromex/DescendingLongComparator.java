/*
 * Orders Long values largest first by comparing the second argument to the first.
 */
package com.lorromex;

import java.util.Comparator;

class DescendingLongComparator implements Comparator {
    public int
    compareDescending(Long a1, Long a2) {
        return a2.compareTo(a1);
    }

    public int
    compare(Object a1, Object a2) {
        return compareDescending((Long)a1, (Long)a2);
    }
}
