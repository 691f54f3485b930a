/*
 * Finds and opens audio input lines for named microphones. getMicName starts a MicScanner on a
 * background thread and blocks until notified, then returns the micName field. openLine resolves a
 * name to a mixer through MicRegistry and opens the first target line in that line's format.
 * Depending on OS, CPU and Java version, the line is either a NativeAudioLine or the mixer's own
 * line. closeLine is the counterpart of openLine, and openLineCount tracks opens minus closes only
 * for log output.
 */
package com.lorromex.capture;

import com.lorromex.AudioFormatUtils;
import com.lorromex.NativeAudioLine;
import com.lorromex.capture.tasks.MicScanner;
import com.lorromex.common.Log;
import com.lorromex.common.MicRegistry;
import com.lorromex.common.OsUtil;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class DefaultAudioSource implements AudioSource {
    /**
     * Assigned nowhere in this class; getMicName starts a scan only while it is still null.
     */
    String micName = null;
    /**
     * Raised for lines opened through the mixer branch of openLine and lowered for each non-null
     * line passed to closeLine; read only by log messages.
     */
    private int openLineCount = 0;

    /**
     * Returns at once; the scan runs on its own thread and reports through the
     * ExportProgressListener built around this source and the given callbacks.
     */
    public void requestMicName(HotKeyCallbacks hotKeyCallbacks) {
        MicScanner micScanner = new MicScanner(new ExportProgressListener(this,
                hotKeyCallbacks));
        Thread micScannerThread = new Thread(micScanner);
        micScannerThread.start();
    }

    public String getMicName() {
        if (micName == null) {
            try {
                // The scan is started while this thread holds the monitor. Any notify from the
                // scanner side must also hold that monitor, so it cannot be lost before wait
                // releases it.
                synchronized (this) {
                    requestMicName(new AudioDeviceCollector(this));
                    // Waits with no timeout, so if nothing notifies, this call never returns.
                    // After waking, micName is returned as it stands and may still be null.
                    wait();
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return micName;
    }

    /**
     * Applies the same mixer and target-line checks as openLine, without opening anything.
     */
    public boolean isMicAvailable(String micName) {
        Mixer mixer = (Mixer) MicRegistry.getMixers().get(micName);
        if (mixer == null) {
            Log.info((Object) ("No audio mixer found in system for micName: " + micName));
            return false;
        }

        Line.Info[] targetInfo = mixer.getTargetLineInfo();
        if (targetInfo.length == 0) {
            Log.info((Object) ("No target lines found for mic: " + micName));
            return false;
        }
        return true;
    }

    public TargetDataLine openLine(String micName) {
        try {
            if (micName == null) {
                return null;
            } else if (micName.equals("Internal Audio")) {
                AudioFormat format = new AudioFormat(44100f, 16, 1, true, false);
                NativeAudioLine targetLine = new NativeAudioLine(micName, format);
                targetLine.open(format);
                return targetLine;
            } else {
                Mixer mixer = (Mixer) MicRegistry.getMixers().get(micName);
                if (mixer == null) {
                    Log.info((Object) ("No audio mixer found in system for micName: " + micName));
                    return null;
                }

                Line.Info[] lines = mixer.getTargetLineInfo();
                if (lines.length == 0) {
                    Log.info((Object) ("No target lines found for mic: " + micName));
                    return null;
                }

                // Only the first target line info is used, and its format is the one the line is
                // opened with.
                DataLine.Info targetInfo = (DataLine.Info) lines[0];
                AudioFormat format = AudioFormatUtils.fromLineInfo(targetInfo);
                TargetDataLine targetLine;
                if (useNativeAudio(micName)) {
                    Log.info((Object) ("-------------- Opening native audio line for mic: " + micName));
                    targetLine = new NativeAudioLine(micName, format);
                    openLineCount++;
                } else {
                    targetLine = (TargetDataLine) mixer.getLine(targetInfo);
                    Log.info((Object) ("-------------- Opening line for mic: " + micName + " numOpen=" + openLineCount
                            + " (" + targetLine + ")"));
                    openLineCount++;
                }
                // Failure to open is caught below and reported to the caller as a null return.
                targetLine.open(format);
                return targetLine;
            }
        } catch (LineUnavailableException e) {
            Log.info((Object) ("Failed to get line for mic: " + micName));
            return null;
        }
    }

    /**
     * Native audio is considered only on x86 Mac OS X 10.5 or later, for mics whose lowercased
     * name does not start with built-in. Even then, a new enough runtime in java.version selects
     * the Java Sound line instead.
     */
    private boolean useNativeAudio(String micName) {
        if (!OsUtil.isMacOsXTenFiveOrLater() || !OsUtil.isX86() || micName.toLowerCase().startsWith("built-in")) {
            return false;
        }

        String javaVersion = System.getProperty("java.version");
        if (javaVersion == null) {
            Log.info((Object) "Failed to get java version from system properites so using NativeAudio.");
            return true;
        }

        // For 1.6.0_17 the split gives 1.6.0 and 17, and 17 is below 20, so native audio is
        // chosen. For 1.6.0_20 or any parseable 1.7 string, the Java Sound line is used.
        String[] split = javaVersion.split("_");
        // A version string with no underscore, or more than one, cannot be compared and falls back
        // to native audio.
        if (split.length != 2) {
            Log.info((Object) ("Failed to parse java version from system properites so using NativeAudio: " + javaVersion));
            return true;
        }

        int updateVersion;
        try {
            updateVersion = Integer.valueOf(split[1]);
        } catch (NumberFormatException e) {
            Log.info((Object) ("Failed to parse java version update number from system properites so using NativeAudio: " + javaVersion));
            return true;
        }

        if ((javaVersion.startsWith("1.5.0") && updateVersion >= 24)
                || javaVersion.startsWith("1.7") || (javaVersion.startsWith("1.6.0") && updateVersion >= 20)) {
            Log.info((Object) ("Found latest java " + javaVersion + " for mac so NOT using NativeAudio."));
            return false;
        }

        Log.info((Object) ("Didn't find latest java for mac so using NativeAudio: " + javaVersion + " (" + updateVersion + ")."));
        return true;
    }

    /**
     * Accepts null and only logs it; for a real line the count is lowered before close is called.
     */
    public void closeLine(TargetDataLine targetLine) {
        Log.info((Object) ("-------------- Closing line. numOpen=" + openLineCount
                + " (" + targetLine + ")"));
        if (targetLine != null) {
            openLineCount--;
            targetLine.close();
            Log.info((Object) "-------------- Closed line.");
        }
    }
}
