/*
 * Limits how many bytes can be read from a stream: available() is the limit minus the bytes
 * already read, as counted by the parent class. Reads and skips are cut to that amount and return
 * -1 once it reaches zero.
 */
package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends CountingInputStream {

    long byteLimit;

    public LimitedInputStream( InputStream inputStream, long byteLimit ) {
        super( inputStream );
        this.byteLimit = byteLimit;
    }

    public int read() throws IOException {
        if ( available()==0 ) return -1;
        return super.read();
    }

    public int read( byte[] bytes ) throws IOException {
        return read( bytes, 0, bytes.length );
    }

    public int read( byte[] bytes, int i, int i1 ) throws IOException {
        if ( available()==0 ) return -1;
        // With a limit of 10, 7 bytes read and a request for 8, only 3 are read.
        if ( available()<i1 ) i1 = available();
        return super.read( bytes, i, i1 );
    }

    public long skip( long l ) throws IOException {
        if ( available()==0 ) return -1;
        if ( available()<l ) l = available();
        return super.skip( l );
    }

    public int available() {
        return (int)(byteLimit-getBytesRead());
    }
}
