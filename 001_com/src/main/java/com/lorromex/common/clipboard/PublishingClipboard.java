/*
 * Extends the JDK's internal Windows clipboard class and reaches its private
 * publishClipboardData(long, byte[]) method by reflection, so several raw formats can be written
 * during one open and close of the clipboard. publishAll opens the clipboard, publishes each
 * format with its bytes and closes the clipboard in a finally block. Reflection failures are
 * rethrown unchecked through sneakyThrow.
 */
package com.lorromex.common.clipboard;

import java.lang.reflect.Method;

import sun.awt.windows.WClipboard;

public class PublishingClipboard extends WClipboard {
    private Method publishMethod = null;

    public PublishingClipboard() {
        try {
            publishMethod = WClipboard.class.getDeclaredMethod("publishClipboardData", Long.TYPE, (new byte[]{}).getClass());
            publishMethod.setAccessible(true);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public synchronized void publishAll(long[] formats, byte[][] contents) {
        openClipboard(this);
        try {
            // Pairs stop at the shorter array, so any extra formats or contents are ignored.
            for (int i = 0; i < formats.length && i < contents.length; i++) {
                publishData(formats[i], contents[i]);
            }
        } finally { closeClipboard(); }
    }

    protected void publishData(long format, byte[] contents) {
        try {
            publishMethod.invoke(this, format, contents);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T { throw (T)t; }
}
