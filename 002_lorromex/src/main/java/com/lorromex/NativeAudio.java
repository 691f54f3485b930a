package com.lorromex;

import com.lorromex.common.AppTmpDir;
import com.lorromex.common.NativeLibLoader;
import com.lorromex.common.OsInfo;

public class NativeAudio 
{

    /**
     * Throws RuntimeException when loading fails, so callers do not need to check a result.
     */
    public static void loadLibrary() 
    {
        String noVersionName = "libSOMNativeAudio.jnilib";
        String named = "libSOMNativeAudio-1.5.jnilib";
        // Mac is the default; Windows picks 32- or 64-bit names, and other systems keep the Mac
        // names.
        if (OsInfo.isWindows()) {
            
            noVersionName = OsInfo.is64Bit() ? "SOMNativeAudio-x64.dll" : "SOMNativeAudio.dll";
            named = OsInfo.is64Bit() ? "SOMNativeAudio-x64-1.9.dll" : "SOMNativeAudio-1.9.dll";
        }
        
        // The second argument is the full output path, while the first is the bare resource name.
        boolean loaded = NativeLibLoader.loadLibrary(noVersionName, AppTmpDir.getTmpDir().getDirectoryPath() + named);
        if (!loaded) {
            throw new RuntimeException("Failed to load lib with name " + 
                                       noVersionName + 
                                       " and path: " + 
                                       AppTmpDir.getTmpDir().getDirectoryPath() + 
                                       named);
        }
    }    
    
    public static native boolean openCapture(int lineIndex, String mixerInfo);
    
    public static native void closeCapture();
    
    public static native void startCapture();
    
    public static native void stopCapture();
    
    public static native void flushCapture();
    
    public static native long getPositionMS();
    
    public static native int getAvailableBytes();
    
    public static native int getBufferSize();

    public static native int read(byte[] b, int off, int len);
    
}
