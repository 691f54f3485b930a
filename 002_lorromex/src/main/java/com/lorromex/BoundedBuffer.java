/*
 * Fixed-size ring buffer that blocks producers in put when full and consumers in take when empty.
 * Two monitors split the work: notFullLock guards freeSlots and putIndex, while the buffer's own
 * monitor guards count and takeIndex. A put and a take can therefore proceed at once, and each
 * finishes by signalling the other side's monitor.
 */
package com.lorromex;

public class BoundedBuffer {
  private static int DEFAULT_CAPACITY = 10;

  protected final Object[] items;

  protected int takeIndex;

  protected int putIndex;

  protected int count;

  protected int freeSlots;

  protected final Object notFullLock = new Object();

  public BoundedBuffer(int capacity) {
    this.takeIndex = 0;
    this.putIndex = 0;
    this.count = 0;
    if (capacity <= 0)
      throw new IllegalArgumentException();
    this.items = new Object[capacity];
    this.freeSlots = capacity;
  }

  public BoundedBuffer() {
    this(DEFAULT_CAPACITY);
  }

  public synchronized int size() {
    return this.count;
  }

  protected void signalNotFull() {
    synchronized (this.notFullLock) {
      this.freeSlots++;
      this.notFullLock.notify();
    }
  }

  protected synchronized void signalNotEmpty() {
    this.count++;
    notify();
  }

  protected final void insert(Object x) {
    this.freeSlots--;
    this.items[this.putIndex] = x;
    if (++this.putIndex >= this.items.length)
      this.putIndex = 0;
  }

  protected final Object extract() {
    this.count--;
    Object x = this.items[this.takeIndex];
    this.items[this.takeIndex] = null;
    if (++this.takeIndex >= this.items.length)
      this.takeIndex = 0;
    return x;
  }

  public Object put(Object x) throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    synchronized (this.notFullLock) {
      while (this.freeSlots <= 0) {
        try {
          // If interrupted while waiting, the notify passes on a wake-up this thread may have
          // consumed, then the interrupt is rethrown.
          this.notFullLock.wait();
        } catch (InterruptedException ex) {
          this.notFullLock.notify();
          throw ex;
        }
      }
      insert(x);
    }
    // count rises only after the slot is written, so take never reads a slot before its item is
    // stored.
    signalNotEmpty();
    return x;
  }

  public Object take() throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    Object x = null;
    synchronized (this) {
      while (this.count <= 0) {
        try {
          wait();
        } catch (InterruptedException ex) {
          notify();
          throw ex;
        }
      }
      x = extract();
    }
    signalNotFull();
    return x;
  }
}
