/*
 * Holds a run of int pixels destined for positions start to end of a target array. The run is
 * either a reference into a source array read from offset, or a copy in a BigBuffer. copyTo writes
 * the run back at start; release frees the BigBuffer copy, after which a copied slice can no
 * longer be written back.
 */
package com.lorromex;

import com.lorromex.common.BigBuffer;

import java.nio.IntBuffer;

public class BufferSlice {
  private int[] data;
  private int start, end, offset;
  private BigBuffer bigBuffer;

  public BufferSlice(int start, int end, int[] data) {
    this(start, end, data, start, false);
  }

  public BufferSlice(int start, int end, int[] data, int offset, boolean useBigBuffer) {
    this.start = start;
    this.end = end;
    this.offset = offset;
    if (!useBigBuffer) {
      this.data = data;
    } else {
      // Four bytes per int: a slice from 100 to 150 takes 200 bytes.
      this.bigBuffer = new BigBuffer((end - start) * 4);
      IntBuffer intBuffer = this.bigBuffer.getBuffer().asIntBuffer();
      intBuffer.put(data, offset, end - start);
    }
  }

  public int getStart() {
    return this.start;
  }

  public int getEnd() {
    return this.end;
  }

  public void copyTo(int[] data) {
    if (this.data == null && this.bigBuffer == null)
      throw new RuntimeException("Failing to update since BigBuffer is null already.");
    if (this.data != null) {
      System.arraycopy(this.data, this.offset, data, this.start, this.end - this.start);
    } else {
      IntBuffer intBuffer = this.bigBuffer.getBuffer().asIntBuffer();
      intBuffer.get(data, this.start, intBuffer.remaining());
    }
  }

  public void release() {
    if (this.bigBuffer != null) {
      this.bigBuffer.release();
      this.bigBuffer = null;
    }
  }
}
