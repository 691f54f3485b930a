/*
 * Maps times across one removed selection; its offset is the negated selection length, and it
 * applies only when that length is non-zero.
 */
package com.lorromex.modify;

public class RemovedRangeMod extends ModifierBase {
    @Override
    public long getOffset(String filename) {
        return -getSelection(filename).getLenMS();
    }

    @Override
    public boolean isApplicable(String filename) {
        return getOffset(filename) != 0L;
    }

    @Override
    public long mapTime(String filename, ModSelections$Selection range, long durationMS, long outputDuration) {
        long startRemoved = range.getStartMS();
        long durationRemoved = range.getLenMS();
        long result;
        // With start 1000 and length 500: 800 stays 800, 1200 snaps to 1000, 2000 becomes 1500;
        // results never go below 0.
        if (durationMS < startRemoved)
            result = durationMS;
        else if (durationMS < startRemoved + durationRemoved)
            result = startRemoved;
        else
            result = Math.max(0L, durationMS - durationRemoved);
        return result;
    }
}
