/*
 * Gives a time source for tempo-change selections. A "change" setting read from the sound effect,
 * default 1, either scales the selection's length or, when above 10, gives the new length
 * outright. getLength reports the difference from the original length. adjustTime shifts times by
 * the stretched share of the selection.
 */
package com.lorromex.modify;

import com.lorromex.common.SoundEffect;

public class TempoSource extends BaseMod {

    @Override
    public long getLength(String idSource) {
        long len = getSelection(idSource).getLenMS();
        long newLen = computeStretched(idSource, len);

        // A length of 4000 with change 2 gives 2000, so the result is -2000. Change -2 gives 8000,
        // so the result is +4000. Change 0 gives 0.
        return newLen - len;
    }

    @Override
    public boolean exists(String idSource) {
        return SoundEffect.exists(idSource);
    }

    @Override
    public long adjustTime(String idSource, ModSelections$Selection duration, long timeMs) {
        if (timeMs < duration.getStartMS())
            return timeMs;

        // Only the part of the selection up to timeMs is stretched. Start 1000, length 4000,
        // change 2 and time 3000 give 2000, which is halved to 1000, so the method returns 2000.
        long len = duration.getLenMS();
        if (timeMs <= duration.getStartMS() + duration.getLenMS())
            len -= (duration.getStartMS() + duration.getLenMS()) - timeMs;

        long origLen = len;
        double change = computeRatio(idSource, duration.getLenMS());
        if (change > 0)
            len = (long)(len / (Math.abs(change)));
        else
            len = (long)(len * (Math.abs(change)));

        return timeMs + (len - origLen);
    }

    private long computeStretched(String idSource, long len) {
        SoundEffect se = new SoundEffect(idSource, true);
        int change = (Integer)se.get("change", (Object)Integer.valueOf(1));
        if (change > 10) {
            // just interpret change as the new duration:
            return change;
        } else {
            if (change > 0)
                len = len / Math.abs(change);
            else
                len = len * Math.abs(change);
            return len;
        }
    }

    /**
     * Above 10, the ratio is old length over new length: 4000 over 8000 is 0.5, and dividing by it
     * doubles the span.
     */
    private double computeRatio(String idSource, long len) {
        SoundEffect se = new SoundEffect(idSource, true);
        int change = (Integer)se.get("change", (Object)Integer.valueOf(1));
        if (change > 10)
            return len * 1.0 / change;
        return change;
    }

}
