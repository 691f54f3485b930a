/*
 * Stores each incoming byte chunk in the listener's recorded chunks list as a separate copy.
 */
package com.lorromex.capture;

class AudioChunkCopier implements ByteArrayCallback {
    final RecordToggleListener sink;

    AudioChunkCopier(RecordToggleListener recordtogglelistener) {
        sink = recordtogglelistener;
    }

    @Override
    public void onBytes(byte[] bytes) {
        // Because of the copy, later reuse of the caller's buffer cannot alter a chunk that is
        // already stored.
        byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);
        sink.recordedChunks.add(copy);
    }
}
