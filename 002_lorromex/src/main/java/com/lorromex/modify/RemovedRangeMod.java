package com.lorromex.modify;

public class RemovedRangeMod extends ModifierBase {
    @Override
    public long getDurationDelta(String filename) {
        // Negative because the selected ranges are removed. Total selections of 3000 ms give
        // -3000.
        return -getSelections(filename).getTotalLength();
    }

    @Override
    public boolean isModified(String filename) {
        return getDurationDelta(filename) != 0L;
    }

    @Override
    public long mapTime(String filename, ModSelections.Selection range, long durationMS, long outputDuration) {
        long startRemoved = range.getStart();
        long durationRemoved = range.getLength();
        long result;
        if (durationMS < startRemoved)
            result = durationMS;
        else if (durationMS < startRemoved + durationRemoved)
            result = startRemoved;
        else
            result = Math.max(0L, durationMS - durationRemoved);
        return result;
    }
}
