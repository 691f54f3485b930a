package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;

import java.util.Iterator;

import javax.sound.sampled.AudioFormat;

/**
 * Plays audio from startPos while leaving out each cut range in the marks.
 */
public class CutAudioReader implements ByteSource {
    private MarkPositions.Mark currentCut;
    private FrameSource2 source;
    private Iterator cutIterator;
    private ByteSource current;

    public CutAudioReader(final FrameSource2 source, final long startPos, final MarkPositions cuts) {
        Logger.info("Created audio reader with cuts starting at pos: " + startPos + " cuts: " + cuts);
        this.source = source;
        this.cutIterator = cuts.getMarks().iterator();
        // Finds the first cut at or after startPos; cuts before it are ignored.
        while (this.cutIterator.hasNext()) {
            this.currentCut = (MarkPositions.Mark) this.cutIterator.next();
            if (this.currentCut.startMS >= startPos) {
                break;
            }
            this.currentCut = null;
        }
        if (this.currentCut != null) {
            // Reading stops at the cut start, e.g. start 2000 and cut at 5000 allows 3000 ms.
            this.current = new LimitedAudioStream((ByteSource) source.openAt(startPos), this.currentCut.startMS - startPos);
        }
        else {
            this.current = (ByteSource) source.openAt(startPos);
        }
    }

    @Override
    public int read(final byte[] data) {
        final int numRead = this.current.read(data);
        if (numRead == -1 && this.currentCut != null) {
            this.current.close();
            final MarkPositions.Mark cut = this.currentCut;
            this.currentCut = (this.cutIterator.hasNext() ? (MarkPositions.Mark) this.cutIterator.next() : null);
            // After a cut, reading resumes at its end, start plus length, and is limited to the
            // next cut if any.
            final long nextRead = cut.startMS + cut.lenMS;
            if (this.currentCut != null) {
                this.current = new LimitedAudioStream((ByteSource) this.source.openAt(nextRead), this.currentCut.startMS - nextRead);
            }
            else {
                this.current = (ByteSource) this.source.openAt(nextRead);
            }
            // Retries on the new stream so the caller never sees end of stream at a cut.
            return this.read(data);
        }
        return numRead;
    }

    @Override
    public AudioFormat getFormat() {
        return this.current.getFormat();
    }

    @Override
    public void close() {
        this.current.close();
    }
}
