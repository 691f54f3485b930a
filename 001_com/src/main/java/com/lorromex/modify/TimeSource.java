/*
 * Reports how far a selection shifts time and maps times through it.
 */
package com.lorromex.modify;

public interface TimeSource {

    long getLength(String sourceId);

    long adjustTime(String sourceId, ModSelections$Selection defaultProps, long time);
}
