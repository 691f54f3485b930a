/*
 * Declares getting and setting a long position, plus closing.
 */
package com.lorromex;

public interface Seekable {
    long getPosition();
    void setPosition(long pos);
    void close();
}
