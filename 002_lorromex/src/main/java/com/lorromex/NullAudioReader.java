/*
 * Audio source that has nothing to give: read returns -1 on every call, getFormat returns null and
 * close does nothing.
 */
package com.lorromex;

import javax.sound.sampled.AudioFormat;

class NullAudioReader implements ByteSource {
    final DemoFile source;

    NullAudioReader(final DemoFile source) {
        this.source = source;
    }

    @Override
    public int read(final byte[] data) {
        return -1;
    }

    @Override
    public AudioFormat getFormat() {
        return null;
    }

    @Override
    public void close() {
    }
}
