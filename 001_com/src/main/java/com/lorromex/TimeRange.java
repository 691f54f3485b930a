/*
 * Holds a start and end time and orders ranges by start only, so ranges with equal starts compare
 * as equal whatever their ends.
 */
package com.lorromex;

class TimeRange implements Comparable {

    long startTime;
    long endTime;

    TimeRange(long start, long end) {
        startTime = start;
        endTime = end;
    }

    public int compareStart(TimeRange o1) {
        return Long.valueOf(startTime).compareTo(Long.valueOf(o1.startTime));
    }

    public int compareTo(Object o) {
        return compareStart((TimeRange) o);
    }

}
