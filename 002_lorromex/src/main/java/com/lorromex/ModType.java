package com.lorromex;

import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Kinds of edit ("mod") made on a capture. A mod of a kind on capture "rec1" is named
 * "rec1.cuts" (a mod on that one "rec1.cuts.cuts", and so on) and keeps its marks in the
 * position file of that name, as the annotation marks do ("rec1.ann"). ModListParser walks these
 * names from a capture to its mods; only cuts are still applied (ModifiedMedia).
 */
public enum ModType {
    cuts {
        /** Cuts take their marked time out. */
        public long argOf(String mod) {
            return -totalLength(mod);
        }
    },
    audio,
    more,
    zoom;

    /** Time the mod adds to the length; audio and extra ("more") mods add their marked time. */
    public long argOf(String mod) {
        return totalLength(mod);
    }

    /** The mod of this kind made on name, or null if there is none. */
    public String parentOf(String name) {
        String mod = name + "." + name();
        return TempDirectory.positionFile(mod).exists() ? mod : null;
    }

    /** When the mod was last saved. */
    public long fileTimeOf(String mod) {
        return TempDirectory.positionFile(mod).lastModified();
    }

    /** The size of the first area marked in the mod (zoom), or 0x0 if it marks none. */
    public Dimension dimensionOf(String mod) {
        for (Iterator it = marksOf(mod).getMarks().iterator(); it.hasNext();) {
            Object area = ((MarkPositions.Mark) it.next()).obj;
            if (area instanceof Rectangle)
                return ((Rectangle) area).getSize();
        }
        return new Dimension();
    }

    /** The name of the cut version of name, to play instead of it, or null if it has none. */
    public String getCutFileName(String name) {
        return parentOf(name);
    }

    /** The marks of the mod of this kind made on name (empty if there is none yet). */
    public MarkPositions loadMarks(String name) {
        return marksOf(name + "." + name());
    }

    private static MarkPositions marksOf(String mod) {
        return MarkPositions.load(TempDirectory.positionFile(mod));
    }

    private static long totalLength(String mod) {
        long total = 0;
        for (Iterator it = marksOf(mod).getMarks().iterator(); it.hasNext();) {
            total += ((MarkPositions.Mark) it.next()).lenMS;
        }
        return total;
    }
}
