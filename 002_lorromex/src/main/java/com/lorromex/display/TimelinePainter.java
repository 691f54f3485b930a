/*
 * Paints a timeline bar as one frame image per pixel column, from the left up to the played
 * fraction. Outside capture it then paints an overlay image at each marked column.
 */
package com.lorromex.display;

import java.awt.Graphics;
import java.util.List;

class TimelinePainter
    implements ItemPainter
{

    final RecordingControls owner;
    final boolean loop;
    final int frameCount;
    final ImageSet frameImage;
    final int offset;
    final ImageSet overlayImage;
    final List overlayFrames;

    TimelinePainter(RecordingControls recordingcontrols, boolean loopflag, int i, ImageSet imageset, int posoffset, ImageSet overlayimg, List overlayframes)
    {
        owner = recordingcontrols;
        loop = loopflag;
        frameCount = i;
        frameImage = imageset;
        offset = posoffset;
        overlayImage = overlayimg;
        overlayFrames = overlayframes;
    }

    public void paint(DisplayItem item, Graphics g)
    {
        long ms = owner.rangeStart;
        long max = owner.duration;
        // When looping outside capture, progress is measured against the selected range, and
        // nothing is painted until a range end exists.
        if (loop && owner.config.getState() != com.lorromex.display.ScreencastFrameDisplay.State.capture)
        {
            if (owner.rangeEnd == 0L)
                return;
            max = owner.rangeEnd;
            // A range shorter than 200 ms is drawn as fully played.
            if (owner.rangeEnd - owner.rangeStart < 200L)
                ms = owner.rangeEnd;
        }
        // Example: 100 columns, ms 2500 and max 10000 give 25 columns at offset through offset+24;
        // a zero max paints none.
        int startFrame = max == 0L ? 0 : (int)((ms * (long)frameCount) / max);
        int endFrame = Math.min(frameCount, startFrame);
        int x = 0;
        while (x < endFrame) 
        {
            g.drawImage(frameImage.getCenterImage(), x + offset, 0, null);
            x++;
        }
        if (overlayImage != null && owner.config.getState() != com.lorromex.display.ScreencastFrameDisplay.State.capture)
        {
            // overlayFrames must hold Integer values, because contains is called with a boxed int.
            for (x = 0; x < frameCount; x++)
                if (overlayFrames.contains(x))
                    g.drawImage(overlayImage.getCenterImage(), x + offset, 0, null);

        }
    }
}
