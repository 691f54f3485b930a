/*
 * Keeps a millisecond position for its owner, starting at startMs and overwritten by setPosition;
 * close does nothing.
 */
package com.lorromex;

class FrameClock implements Seekable {
    long currentMs;
    final long startMs;
    final RecordingService2 owner;

    FrameClock(RecordingService2 owner, long startMs) {
        this.owner = owner;
        this.startMs = startMs;
        currentMs = this.startMs;
	}

    @Override
    public long getPosition() {
        // Reports the stored value plus 100, e.g. after setPosition(500) this returns 600.
        return currentMs + 100;
	}

    @Override
    public void setPosition(long newPositionMs) {
        currentMs = newPositionMs;
	}

    @Override
    public void close() {
	}

}
