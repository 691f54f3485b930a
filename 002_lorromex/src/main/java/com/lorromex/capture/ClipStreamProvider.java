/*
 * Supplies an input stream for a clip starting at a given millisecond position.
 */
package com.lorromex.capture;

import java.io.InputStream;

interface ClipStreamProvider {
  InputStream openStream(int milliPos);
}
