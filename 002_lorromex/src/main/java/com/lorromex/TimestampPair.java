/*
 * Pairs a timestamp with an offset and orders pairs by ascending timestamp; the offset plays no
 * part in comparison.
 */
package com.lorromex;

class TimestampPair implements Comparable {
  long timestamp;
  long offset;

  TimestampPair(long timestamp, long offset) {
    this.timestamp = timestamp;
    this.offset = offset;
  }

  public int compareTimestamp(TimestampPair o) {
    //Use ascending sort.
    return Long.valueOf(timestamp).compareTo(o.timestamp);
  }

  public int compareTo(Object o) {
    return compareTimestamp((TimestampPair)o);
  }
}
