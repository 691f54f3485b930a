/*
 * Leaves each time unchanged and reports a zero offset, so applying it has no timing effect.
 */
package com.lorromex.modify;

public class NullMod extends StaticModifierBase {
    @Override
    public long getOffset(String filename) {
        return 0L;
    }

    @Override
    public long mapTime(String filename, ModSelections$Selection range, long durationMS,
                        long outputDuration) {
        return durationMS;
    }
}
