/*
 * Pairs a byte array with the count of its bytes that hold data.
 */
package com.lorromex;

class ByteChunk {
    public int length;
    public byte[] data;

    public ByteChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
