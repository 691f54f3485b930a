package com.lorromex;

/**
 * Wraps a {@link com.lorromex.FrameReader2} and allows adding a time offset to all frames read.
 */
public class OffsetFrameReader implements FrameReader2 {
	private long offset; // amount to offset in ms
    private FrameReader2 reader; // do the work

    public OffsetFrameReader(FrameReader2 reader, long offset) {
        this.offset = offset;
        this.reader = reader;
    }

    public TimedValue nextFrame() {
        TimedValue frame = reader.nextFrame();
        if (frame == null) return frame;

        return frame.withTimestamp(Math.max(0, frame.getTimestamp() + offset));
    }

    public long peekPosition() {
        long pos = reader.peekPosition();
        // -1 is passed through unchanged so that end of stream is still seen.
        return pos == -1 ? -1 : pos + offset;
    }

	public void close() {
		reader.close();
	}
}
