/*
 * Loads the platform's native audio capture library and declares its JNI entry points. loadLibrary
 * must succeed before any native method is called, because unbound native methods throw
 * UnsatisfiedLinkError. On Windows it picks a DLL by 64-bit or 32-bit JVM, otherwise a jnilib. A
 * failed load becomes a RuntimeException that names both the library and the full path.
 */
package com.lorromex;

import com.lorromex.common.AppPaths;
import com.lorromex.common.NativeLoader;
import com.lorromex.common.OsUtil;

public class NativeAudio {
    public static void loadLibrary() {

        String libName = "libSOMNativeAudio.jnilib";
        String path = "libSOMNativeAudio-1.5.jnilib";

        if (OsUtil.isWindows()) {
            libName = OsUtil.is64Bit() ? "SOMNativeAudio-x64.dll" : "SOMNativeAudio.dll";
            path = OsUtil.is64Bit() ? "SOMNativeAudio-x64-1.9.dll" : "SOMNativeAudio-1.9.dll";
        }

        // The application directory is joined to the file name as-is, with no separator added.
        boolean succeeded = NativeLoader.load( libName, AppPaths.getInstance().getDirectory() + path);
        if (!succeeded) {
            throw new RuntimeException("Failed to load lib with name " + libName + " and path: " + AppPaths.getInstance().getDirectory() + path);
        }
    }

    public static native boolean openCapture( int index, String cmp );

    public static native void closeCapture();

    public static native void startCapture();

    public static native void stopCapture();

    public native static void flushCapture();

    public static native long getPositionMS();

    public static native int getAvailableBytes();

    public static native int getBufferSize();

    public static native int read( byte[] b, int off, int len );
}
