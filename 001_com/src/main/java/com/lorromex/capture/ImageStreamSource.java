/*
 * Supplies an input stream positioned at the given index; FileStreamSource seeks a file to that
 * index.
 */
package com.lorromex.capture;

import java.io.InputStream;

interface ImageStreamSource {
    public InputStream openStreamAt(int index);
}
