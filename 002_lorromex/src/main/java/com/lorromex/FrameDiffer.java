/*
 * Diffs each frame's int pixels against a stored copy of the previous frame. The first call stores
 * everything and returns one slice covering the whole buffer; later calls group changed pixels
 * into runs, close a run after more than ten unchanged pixels or at the buffer's end, and copy
 * only those runs into the stored array.
 */
package com.lorromex;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameDiffer {
    private Dimension size;
    private int[] previousPixels;

    public FrameDiffer(Dimension idealFrameSize) {
        size = idealFrameSize;
    }

    public List diffRegions(BufferedImage frame) {
        int[] data = ((DataBufferInt)frame.getRaster().getDataBuffer()).getData();

        if (previousPixels == null) {
            previousPixels = new int[size.width * size.height];

            System.arraycopy(data, 0, previousPixels, 0, data.length);

            return Collections.singletonList(
                    new BufferSlice(0,data.length, data));
        }

        List slices = new ArrayList();

        int startPos = -1;
        int lastPos = -1;

        for (int i = 0; i < data.length; ++i) {
            if (data[i] != previousPixels[i]) {
                if (startPos == -1) startPos = i;
                lastPos = i;
            }

            //close the current run after more than 10 unchanged pixels or at the end
            if (startPos > -1 &&
                    ((data[i] == previousPixels[i] && i > lastPos + 10) ||
                            i == data.length - 1)) {
                // Makes lastPos exclusive so the copy and slice include the last changed pixel;
                // e.g. a lone change at index 3 closes at i = 14 as slice 3 to 4.
                ++lastPos;
                System.arraycopy(data, startPos, previousPixels, startPos, lastPos - startPos);

                slices.add(new BufferSlice(startPos, lastPos, data));

                startPos = -1;
                lastPos = -1;
            }
        }
        return slices;
    }
}
