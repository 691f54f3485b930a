/*
 * Orders Long values descending, so 5 sorts before 3.
 */
package com.lorromex;

import java.util.Comparator;

final class ReverseLongComparator implements Comparator {
  public int reverseCompare(Long v1, Long v2) {
    return v2.compareTo(v1);
  }

  public int compare(Object o1, Object o2) {
    return reverseCompare((Long) o1, (Long) o2);
  }
}
