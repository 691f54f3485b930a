package com.lorromex;

import com.lorromex.common.AppTmpDir;
import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;
import com.lorromex.common.ScriptThread;
import com.lorromex.common.ThreadUtil;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Native 
{    
    private static boolean loaded = false;

    public static boolean isLoadedOk() 
    {
        return loaded;
    }
    
    static {
        
        Logger.info("Detecting os from: " + 
                System.getProperty("os.name") + 
                " and version: " + 
                System.getProperty("os.version") + 
                " and arch: " + 
                System.getProperty("os.arch"));

        // The resource name chosen here is independent of its version; the checks go in the order
        // Mac, non-Windows 64-bit, other non-Windows, Windows 64-bit, and anything else keeps the
        // 32-bit Windows DLL.
        String outName = "SOMNative.dll";
        if (OsInfo.isMacOsX()) {
            
            outName = "libSOMNative.jnilib";
        }
        else if (!OsInfo.isWindows() && OsInfo.is64Bit()) {
            outName = "libSOMNative-x64.so";
        }
        else if (!OsInfo.isWindows()) {
            outName = "libSOMNative.so";
        }
        else if (OsInfo.is64Bit()) {
            outName = "SOMNative-x64.dll";
        }
        
        // File name of the extracted library, including its version.
        String outNameWithVersion = "SOMNative-2.17.3.dll";
        if (OsInfo.isMacOsX()) {
            outNameWithVersion = "libSOMNative-2.17.4.jnilib";
        }
        else if (!OsInfo.isWindows() && OsInfo.is64Bit()) {
            outNameWithVersion = "libSOMNative-x64-2.15.1.so";
        }
        else if (!OsInfo.isWindows()) {
            outNameWithVersion = "libSOMNative-2.15.1.so";
        }
        else if (OsInfo.is64Bit()) {
            outNameWithVersion = "SOMNative-x64-2.17.3.dll";
        }
        
        // The first try uses the versioned name; if loading fails, up to five more tries use the
        // same name with ".0" to ".4" appended, for example "SOMNative-2.17.3.dll.0".
        if (!loadLib(outName, outNameWithVersion)) {
            
            // Retry with numbered file names.
            for (int i = 0; i < 5; i++) {
                
                Logger.info("Failed loading the first time so trying again.");
                if (loadLib(outName, outNameWithVersion + "." + i)) {
                    
                    Logger.info("Loaded successfully.");
                    
                    loaded = true;
                    break;
                }
            }
        }
        else {
            loaded = true;
        }
        
        if (OsInfo.isMacOsX()) {
            
            // Write this out to tmp.
            String mouseListenerLibName = "som_nl";
            
            // The tmp dir path is joined by plain concatenation, so it must already end with a
            // separator.
            File mouseListnerFile = new File(AppTmpDir.getTmpDir().getDirectoryPath() + 
                                                    mouseListenerLibName);
            try {
                
                writeOut(mouseListenerLibName, mouseListnerFile);
            }
            catch (Exception x) {
                
                Logger.info("Failed to write out mouse listener to: " + mouseListnerFile.getPath());
                Logger.error(x);
            }

        }
    }
    
    // MOUSE POSITION RELATED...
    private static Thread listenerThread = null;
    
    public static native void grabMousePosition(int[] coords);
    
    public static Point getMousePosition() {
        
        int[] coords = new int[2];
        grabMousePosition(coords);
        return new Point(coords[0], coords[1]);
    }
    
    // END MOUSE POSITION RELATED...
    
    
    // GLOBAL KEY/MOUSE RELATED...
    static List keyListeners = Collections.synchronizedList(new ArrayList());
    static List mouseListeners = Collections.synchronizedList(new ArrayList());
    static List hotKeyListeners = Collections.synchronizedList(new ArrayList());
    
    public static void addMouseListener(MouseEventListener l)
    {
        mouseListeners.add(l);
        if (lastCursor != null) {
                
            l.onEvent(lastCursor);
        }
    }
    
    public static void removeMouseListener(MouseEventListener l)
    {
        mouseListeners.remove(l);
    }
    
    public static void addHotKeyListener(Callback l)
    {
        Logger.info("Adding hotkey listener: " + l);
        hotKeyListeners.add(l);
    }
    
    public static void removeHotKeyListener(Callback l)
    {
        boolean found = hotKeyListeners.remove(l);
        Logger.info("Removing hotkey listener: " + l + " (found: " + found + ")");
    }
    
    public static void addKeyListener(KeyStateListener l)
    {
        Logger.info("Adding key listener: " + l);
        
       
        keyListeners.add(l);
    }
    
    public static void removeKeyListener(KeyStateListener l)
    {
        boolean found = keyListeners.remove(l);
        Logger.info("Removing key listener: " + l + " (found: " + found + ")");
    }
    
    public static boolean isStarted() 
    {
        return Native.listenerThread != null;  
    }
    
    /**
     * Only one listener thread is ever started; later calls are ignored until stopListner clears
     * the field.
     */
    public static void start(String[] hotKeys) 
    {
        if (Native.listenerThread != null) {
            
            return;
        }
        
        Native.listenerThread = new Thread(new ListenerRunnable(hotKeys));
        
        Native.listenerThread.start();
    }
    
    static native boolean runListener(String[] defaultKeystrokes);
    
    private static native void killListener();
    
    public static void stopListner() 
    {
        if (Native.listenerThread == null) {
                
            return;
        }
        
        Logger.info("Calling kill for the native stuff.");
        
        // The native loop is told to end before the thread is stopped, so the blocking runListener
        // call can return.
        killListener();

        try {
        
            ThreadUtil.stopThread(Native.listenerThread, "Naive Run Thread", true);
        }
        catch (Exception x) {
            
            Logger.error(x);
        }

        listenerThread = null;
    }
    
    private static BitMask lastCursor = null;

    public static String[] getWebCamNames() 
    {
        return getWebCams();
    }

    public static void findWebCamSizes(final SizeListener listener, int index) 
    {
        if (OsInfo.isWindows()) {

            webCamSizeListener = listener;
            findWebCamSizes(index);
        }
        else if (OsInfo.isMacOsX()) {
            
            // If the name lookup fails, the empty name still gets the two base sizes.
            String name = "";
            try {
             
                name = getWebCamNames()[index];
            }
            catch (Exception x) {
                
                Logger.warn("Failed to get webcam name for index: " + index);
            }
            
            listener.onResize(320, 240);
            listener.onResize(640, 480);
            // On Mac sizes are not queried; 720p is offered only when the device name holds " hd "
            // with spaces on both sides.
            if (name.toLowerCase().contains(" hd ")) {
                
                listener.onResize(1280, 720);
            }
            
        }
    }
    
    private static native String[] getWebCams();
    
    private static native void findWebCamSizes(int index);
    
    static native boolean startWebCam(int index, int width, int height, int type);

    private static native void stopWebCam();

    static ImageConsumer webCamListener;
    private static int webCamIntervalMs;

    public static void startWebCamListener(
        final ImageConsumer webCamListener,
        final int index,
        final int desiredFPS,
        final int desiredWidth,
        final int desiredHeight) 
    {
        // Counters are reset so that skip checks and skip logging begin fresh for each session.
        lastWebCamFrameTime           = 0;
        skippedTooFastCount           = 0;
        skippedTooManyCount           = 0;
        lastSkipLogTime               = 0;
        Native.webCamListener = webCamListener;

        // A desiredFPS of 0 gives an infinite float, which the int cast clamps to
        // Integer.MAX_VALUE, so every frame is then skipped as too fast.
        webCamIntervalMs = (int)(1000.0f / desiredFPS);
        
        webCamExecutor = new ScriptThread("WebCamTaskExecutor");
        webCamExecutor.setDaemon(false);
        
        webCamThread = new Thread(new PopupResultHandler(
            desiredFPS,
            desiredWidth,
            desiredHeight,
            index));
        
        webCamThread.start();
    }
    
    public static void stopWebCamListener() 
    {
        // Only the thread wait depends on a listener having been set; the executor is still shut
        // down either way.
        if (Native.webCamListener != null) {
                
            Logger.info("Calling kill for the native web cam stuff.");
            
            stopWebCam();

            // Wait up to a second for the web cam thread to exit.
            if (Native.webCamThread.isAlive()) {
                
                try {
                    
                    Native.webCamThread.join(1000);
                }
                catch (InterruptedException x) {
                    
                    Logger.warn("Interrupted while waiting for old web cam thread.");
                }
            }
            
            if (Native.webCamThread.isAlive()) {
                
                Logger.warn("Failed to kill old web cam thread but continuing anyway!");
            }
            else {
                
                Logger.info("Killed web cam thread.");
            }
        }
        
        Native.webCamListener = null;
        
        if (webCamExecutor != null) {
            
            webCamExecutor.shutdown();
            webCamExecutor = null;
        }
    }
    
    static int[] bgrBandOrder = new int[]{2, 1, 0};
    static int[] rgbBandOrder = new int[]{0, 1, 2};
    private static Thread webCamThread;
    private static ScriptThread webCamExecutor;
    private static SizeListener webCamSizeListener;
    private static long lastWebCamFrameTime = 0;
    
    private static long skippedTooFastCount = 0;
    private static long skippedTooManyCount = 0;
    private static long lastSkipLogTime = 0;

    public static native void convertRGBBytesToYUVBytes(
        ByteBuffer sourcePixels, 
        ByteBuffer destPixels, 
        int width,
        int height);
    
    public static long findMicNativeId(String name) 
    {
        Logger.info("Looking up native mic: " + name);
        long id = getMicNativeId(name);
        Logger.info("Got native id: " + id);
        // Any negative id from native code is normalised to -1.
        return id < 0 ? -1 : id;
    }
    
    public static native long getMicNativeId(String name);
    
    public static native int getMicVolumeLevel(long micNativeID);
    
    public static native boolean setMicVolumeLevel(long micNativeID, int newVolumeLevel);

    public static native boolean getMicVolumeBoost(long micNativeID);
    
    protected static void mouseButtonDown(int x, int y, int button) 
    {
        if (mouseHandler != null) {
                
            // Same 1-based mapping as the release path: native button 1 is values()[0].
            mouseHandler.onMousePressed(new Point(x, y), 
                                        MouseListener.Button.values()[button - 1]);
        }
    }
    
    protected static void mouseButtonUp(int x, int y, int button) 
    {
        if (mouseHandler != null) {
                
            // Button codes from native code are 1-based; code 1 maps to the first
            // MouseListener.Button constant, and a code of 0 or above the constant count throws.
            mouseHandler.onMouseReleased(new Point(x, y),
                                         MouseListener.Button.values()[button - 1]);
        }
    }
    
    protected static void mouseMove(int x, int y) 
    {
        if (mouseHandler != null) {
                
            mouseHandler.onMouseMoved(new Point(x, y));
        }
    }
    
    protected static void mouseCursor(final byte[] img, 
                                      final int type,
                                      final int width,
                                      final int height,
                                      final int hotspotX,
                                      final int hotspotY) 
    {
        // Kept so a mouse listener added later is sent the current cursor at once by
        // addMouseListener.
        lastCursor = new BitMask(img, 
                                 MouseCursor.ImgBytesType.values()[type],
                                 width,
                                 height,
                                 hotspotX,
                                 hotspotY);
        
        if (mouseHandler != null) {
                
            mouseHandler.onEvent(lastCursor);
        }
        
    }
    
    private static String lastHotKey = null;
    private static long lastHotKeyTime = 0;
    
    protected static void hotKeyPressed(String hotKey) 
    {
        if (hotKey == null) {
            
            return;
        }
        
        // A separate copy is stored as lastHotKey; the 100 ms repeat check below compares by
        // equals, so a copy does not change the result.
        hotKey = new String(hotKey);
        
        // Ignore a repeat of the same hot key within 100 ms.
        long now = System.currentTimeMillis();
        
        // With a 100 ms window, the same key at 40 ms is dropped, but a different key or the same
        // key at 150 ms is passed on.
        if (lastHotKey != null && 
            hotKey.equals(lastHotKey) && 
            (now - lastHotKeyTime) < 100) {
            
            Logger.info("Ignoring HotKey since just got one " + 
                     (now - lastHotKeyTime) + 
                     "ms ago: " + 
                     hotKey);
            
            return;
        }
        
        lastHotKey = hotKey;
        lastHotKeyTime = now;
        
        if (hotKeyHandler != null) {

            hotKeyHandler.onMessage(hotKey);
        }
    }

    private static void activeWindowUpdate(String windowTitle, int x, int y, int width, int height)
    {
        // Active window changes are ignored.
    }
    
    private static void keyPress(int vKey, boolean shift, boolean control, boolean alt)
    {
        if (keyHandler != null) {
            
            keyHandler.onKeyState(vKey, shift, control, alt);
        }
    }
    
    private static KeyStateListener keyHandler = new ListenerBroadcaster();
    static MouseEventListener mouseHandler = new MouseListenerBroadcaster();
    static Callback hotKeyHandler = new HotkeyDispatcher();
    // END GLOBAL KEY/MOUSE RELATED...
    
    protected static void webCamPic(ByteBuffer pixelBuffer,
        int startingByte,
        int width, 
        int height,
        int frameTimeOffsetMs) 
    {
        if (Native.webCamListener == null) {
        
            return;
        }
        
        long now = System.currentTimeMillis();
        
        long skipTooMuchCheck = now - lastWebCamFrameTime;
        // A frame is accepted if at least two thirds of the interval has passed; at 15 FPS the
        // interval is 66 ms, fudge 22, so frames under 44 ms apart are dropped.
        long fudge = webCamIntervalMs / 3;
        if (skipTooMuchCheck < webCamIntervalMs - fudge) {
            
            skippedTooFastCount++;
            
            return;
        }
        
        lastWebCamFrameTime = now;

        // Drops the frame instead of queueing when more than two conversions are pending, so slow
        // consumers do not build up a backlog.
        if (webCamExecutor.getQueueSize() > 2) {
            
            skippedTooManyCount++;
            
            return;
        }

        // Copies the whole capacity, not just the remaining bytes, and then clears the buffer so
        // the native side can refill it from position zero.
        byte[] imgDataBytes = new byte[pixelBuffer.capacity()];
        pixelBuffer.get(imgDataBytes);
        pixelBuffer.clear();
        
        webCamExecutor.submit(new WebCamFrameTask(imgDataBytes, width, height, frameTimeOffsetMs, now));
        
        // Skip counters are logged and reset at most once every five seconds, only when a frame is
        // submitted.
        if ((now - lastSkipLogTime) > 5000) {
            
            Logger.info("Skipped toomany: " + skippedTooManyCount + " toofast: " + skippedTooFastCount);
            skippedTooFastCount = 0;
            skippedTooManyCount = 0;
            lastSkipLogTime = now;
        }
    }
    
    /**
     * Called from native code during findWebCamSizes on Windows, which sets webCamSizeListener
     * first.
     */
    protected static void foundWebCamSize(final int width, final int height) 
    {
        webCamSizeListener.onResize(width, height);
    }
    
    protected static String getTmpDir() 
    {
        // Return tmp dir.
        return AppTmpDir.getTmpDir().getDirectoryPath();
    }
    
    // Logs messages coming from native code.
    private static void logToJava(String log) 
    {
        // Only one trailing newline is removed.
        if (log.endsWith("\n")) {
            
            log = log.substring(0, log.length() - 1);
        }
        
        Logger.info("NATIVE: " + log);
    }
    
    private static boolean loadLib(String inName, String outName) 
    {
        try {
            
            // Library names are made unique inside the tmp dir by the caller, so one locked file
            // from an earlier run can be avoided.
            File lib = new File(AppTmpDir.getTmpDir().getDirectoryPath() + outName);
            writeOut(inName, lib);
            Logger.info("Loading mouse position lib: " + lib.getPath());
            System.load(lib.getPath());

            return true;
        }
        catch (java.lang.Throwable x) {

            Logger.info("Failed to load library for mouse position.");
            Logger.error(x);
        }
        
        return false;
    }
    
    private static void writeOut(String name, File outFile) throws IOException 
    {
        InputStream resourceAsStream = Native.class.getResourceAsStream("/" + name);
        
        // Skip the copy when the existing file has the same size.
        boolean writeFile = true;
        if (outFile.exists()) {
            
            long outLength = outFile.length();
            // available() is used as the resource size; if it differs from the real length, the
            // file is just rewritten.
            long inLength = resourceAsStream.available();
            writeFile = outLength != inLength;
            
            if (!writeFile) {
                
                Logger.info("No need to write out: " + outFile.getPath());
            }
        }
        
        if (writeFile) {
                
            Logger.info("Copying to tmp dir: /" + 
                     name + 
                     " -> " + 
                     outFile.getPath());

            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buf = new byte[1000];
            int length = -1;

            // Stops on -1 at end of stream; a read of 0 also ends the copy.
            while ((length = resourceAsStream.read(buf)) > 0) {

                fos.write(buf, 0, length);
            }

            fos.close();
        }
        
        resourceAsStream.close();
    }
}
