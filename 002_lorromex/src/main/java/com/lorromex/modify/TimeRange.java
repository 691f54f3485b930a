/*
 * Mutable start and end pair that SelectionStore.computeTimeRange updates in place.
 */
package com.lorromex.modify;

public class TimeRange
{
    public long start;
    public long end;
}
