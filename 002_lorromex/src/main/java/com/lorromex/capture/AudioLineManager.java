/*
 * Finds and opens audio capture lines by mixer name for the capture code. Device lists come from a
 * MicScanner run on a new thread, and getDeviceName uses that scan to fill micName, blocking until
 * the collector signals this object. openLine picks either a Java Sound line or a NativeAudioLine
 * and opens it in a chosen format. Lines opened through a mixer are counted in openLineCount and
 * closeLine decrements it; the count only feeds log messages here.
 */
package com.lorromex.capture;

import com.lorromex.AudioUtils;
import com.lorromex.NativeAudioLine;
import com.lorromex.common.AudioMixers;
import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;
import com.lorromex.capture.tasks.MicScanner;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class AudioLineManager implements AudioDeviceManager {

    /**
     * Chosen device name; while it is null, getDeviceName runs a scan and waits, and once it is
     * non-null it is returned straight away with no new scan.
     */
    String micName = null;

    /**
     * Lines opened through the mixer branch minus non-null lines passed to closeLine; it is only
     * written into log messages.
     */
    private int openLineCount = 0;

    @Override
    public void registerListener(final DeviceListListener listener) {
        // async routine
        Runnable runner = new MicScanner(new StatusForwarder(this, listener));
        new Thread(runner).start();
    }

    @Override
    public String getDeviceName() {
        // Blocks the caller until notified; this relies on the collector calling notify on this
        // manager after setting micName. The scan starts with the lock held, so its notify comes
        // after the wait.
        if (micName == null) {
            try {
                AudioDeviceCollector collector = new AudioDeviceCollector(this);
                synchronized (this) {
                    registerListener(collector);
                    // If the wait is interrupted, the catch below restores the interrupt flag and
                    // micName may still be null when it is returned.
                    wait();
                }
            } catch (Exception e) {
                Logger.exception(e);
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            }
        }
        return this.micName;
    }

    @Override
    public boolean isDeviceAvailable(String name) {
        // Looks the name up exactly in the system mixer map; a name with no mixer, or a mixer
        // without capture (target) lines, counts as unavailable.
        Mixer mixer = (Mixer) AudioMixers.getAvailableMixers().get(name);
        if (mixer == null) {
            Logger.info("No audio mixer found in system for micName: " + name);
            return false;
        }
        if (mixer.getTargetLineInfo().length == 0) {
            Logger.info("No target lines found for mic: " + name);
            return false;
        }
        return true;
    }

    @Override
    public TargetDataLine openLine(String name) {
        try {
            if (name == null) {
                return null;
            } else if (name.equals("Internal Audio")) {
                AudioFormat format = new AudioFormat(44100f, 16, 1, true, false);
                TargetDataLine nativeAudio = new NativeAudioLine(name, format);
                nativeAudio.open(format);
                return nativeAudio;

            } else {

                Mixer mixer = (Mixer) AudioMixers.getAvailableMixers().get(name);
                if (mixer == null) {
                    Logger.info("No audio mixer found in system for micName: " + name);
                    return null;
                }
                Line.Info[] infos = mixer.getTargetLineInfo();

                if (infos.length == 0) {
                    Logger.info("No target lines found for mic: " + name);
                    return null;

                }
                // Only the mixer's first target line is used, and its info must be a DataLine.Info
                // so AudioUtils.selectFormat can choose a format from it.
                Line.Info info = infos[0];

                final DataLine.Info dataLineInfo = (DataLine.Info) info;

                AudioFormat format = AudioUtils.selectFormat(dataLineInfo);

                TargetDataLine line;

                // On the Mac runtimes picked out by useNativeAudio the device is routed to
                // NativeAudioLine in the same format; otherwise the mixer supplies the line.
                if (useNativeAudio(name)) {
                    Logger.info("-------------- Opening native audio line for mic: " + name);
                    line = new NativeAudioLine(name, format);
                    openLineCount++;
                } else {
                    line = (TargetDataLine) mixer.getLine(info);
                    Logger.info("-------------- Opening line for mic: " + name + " numOpen=" + openLineCount + " (" + line + ")");
                    openLineCount++;
                }

                line.open(format);
                return line;

            }
        } catch (LineUnavailableException e) {
            // Failing to get or open the line ends with a logged message and a null result, the
            // same outcome as a missing mixer.
            Logger.info("Failed to get line for mic: " + name);
        }

        return null;
    }

    /**
     * Parses the update number after the underscore in java.version. On an Intel Mac with OS X
     * 10.5 or later, "1.6.0_22" splits into "1.6.0" and "22", and 22 >= 20 gives false; "1.6.0_17"
     * gives true; a version with no underscore cannot be parsed and gives true.
     */
    private boolean useNativeAudio(String name) {
        // Non-Mac systems, older Mac OS, non-Intel hardware and devices whose name begins with
        // built-in in any case return false before the version is read.
        if (!OsInfo.isMacOsX105OrLater() || !OsInfo.isIntel() || name.toLowerCase().startsWith("built-in")) {
            // use the default if not mac
            return false;
        }
        String version = System.getProperty("java.version");
        if (version == null) {
            Logger.info("Failed to get java version from system properites so using NativeAudio.");
            return true;
        }
        String[] parts = version.split("_");
        if (parts.length != 2) {
            Logger.info("Failed to parse java version from system properites so using NativeAudio: " + version);
            return true;
        }
        int update;
        try {
            update = Integer.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            Logger.info("Failed to parse java version update number from system properites so using NativeAudio: " + version);
            return true;
        }
        if ((version.startsWith("1.5.0") && update >= 24) || version.startsWith("1.7")
                || (version.startsWith("1.6.0") && update >= 20)) {
            Logger.info("Found latest java " + version + " for mac so NOT using NativeAudio.");
            return false;
        } else {
            Logger.info("Didn't find latest java for mac so using NativeAudio: " + version + " (" + update + ").");
            return true;
        }
    }

    @Override
    public void closeLine(TargetDataLine line) {
        Logger.info("-------------- Closing line. numOpen=" + openLineCount + " (" + line + ")");
        // A null line is only logged; the counter and close are touched only for a real line.
        if (line != null) {
            openLineCount--;
            line.close();
            Logger.info("-------------- Closed line.");
        }
    }

}
