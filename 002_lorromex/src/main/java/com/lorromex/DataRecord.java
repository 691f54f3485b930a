/*
 * Subclass of CapturedFrame whose two constructors only forward to the parent, built either from a
 * MouseRecord and a timestamp or read from a DataInputStream.
 */
package com.lorromex;

import java.io.DataInputStream;
import java.io.IOException;

public class DataRecord extends CapturedFrame {
    public DataRecord(MouseRecord m, long timestamp) {
        super(m, timestamp);
    }

    public DataRecord(DataInputStream dis) throws IOException {
        super(dis);
    }
}
