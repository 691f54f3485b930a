package com.lorromex;

/**
 * A source of audio bytes in its format; the same contract as AudioReader, under the name the
 * encoder and the audio readers use.
 */
public interface ByteSource extends AudioReader {
}
