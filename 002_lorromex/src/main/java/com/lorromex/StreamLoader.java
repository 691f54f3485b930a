package com.lorromex;

import java.io.InputStream;

/**
 * Callback that receives an input stream.
 */
public interface StreamLoader {
    void load(InputStream in);
}
