/*
 * Orders Dimension objects by width, and by height only when the widths are equal.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.util.Comparator;

class DimensionComparator
    implements Comparator
{

    final RecordingControls owner;

    DimensionComparator(RecordingControls recordingcontrols)
    {
        owner = recordingcontrols;
    }

    /**
     * Example: 800x600 against 800x480 has equal widths, so the heights decide and the result is
     * positive.
     */
    public int compareSize(Dimension dim1, Dimension dim2)
    {
        return dim1.width == dim2.width ? Integer.valueOf(dim1.height).compareTo(Integer.valueOf(dim2.height)) : Integer.valueOf(dim1.width).compareTo(Integer.valueOf(dim2.width));
    }

    /**
     * Both arguments are cast to Dimension, so any other type throws ClassCastException.
     */
    public int compare(Object obj, Object obj1)
    {
        return compareSize((Dimension)obj, (Dimension)obj1);
    }
}
