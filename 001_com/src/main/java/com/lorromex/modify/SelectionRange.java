/*
 * Start and end of a time range, as mapped by SelectionStore.computeRange.
 */
package com.lorromex.modify;

public class SelectionRange {
    public long start;
    public long end;
}
