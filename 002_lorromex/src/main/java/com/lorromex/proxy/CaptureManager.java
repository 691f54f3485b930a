/*
 * Owns the capture list and the single active recording. startCapture, pauseCapture, resumeCapture
 * and stopActiveCapture drive one RecordingService at a time, and reencoded or reloaded captures
 * go to an encode queue run by EncodeTask. The list lives in a MediaPath store inside the app temp
 * directory: getCaptures returns it, callers change it, and persistCaptures writes it out. Public
 * methods synchronize on this object, and the encode and recording tasks lock the same object
 * before touching captures, so their changes do not interleave.
 */
package com.lorromex.proxy;

import com.lorromex.AudioWriter;
import com.lorromex.MouseEventWriter;
import com.lorromex.Native;
import com.lorromex.RecordingService;
import com.lorromex.FrameFileWriter;
import com.lorromex.capture.AudioDeviceManager;
import com.lorromex.capture.AudioLineManager;
import com.lorromex.capture.MicSetup;
import com.lorromex.capture.tasks.MicScanner;
import com.lorromex.common.AppTmpDir;
import com.lorromex.common.DiskSpace;
import com.lorromex.common.Logger;
import com.lorromex.common.MediaPath;
import com.lorromex.common.ScriptThread;
import com.lorromex.common.TempDirectory;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.proxy.Capture.CaptureError;
import com.lorromex.proxy.Capture.CaptureState;
import com.lorromex.proxy.Capture.CaptureType;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.TargetDataLine;

public class CaptureManager {

    /**
     * Null until getAudioDevices first runs; DeviceScanCollector fills it during that scan.
     */
    List<AudioDevice> audioDevices;
    FrameDisplayProperties displayManager;

    TempDirectory fileStore;
    MicSetup micSetup;
    private AudioDeviceManager audioSource;
    /**
     * Non-null only while recording; null when paused or released, which is how pauseCapture and
     * resumeCapture tell the two apart.
     */
    RecordingService activeRecorder;
    /**
     * The capture being recorded or paused; cleared by releaseRecorder.
     */
    Capture activeCapture;
    /**
     * Written by RecordingProgressListener.onProgress and reset to 0 by startCapture, so
     * resumeCapture continues the count instead of starting over.
     */
    long elapsedMillis; //Recorded time so far; passed to the recorder when it (re)starts.
    /**
     * Open input line for the current capture; null for video-only captures or when no device was
     * chosen.
     */
    private TargetDataLine audioLine;
    private ScriptThread encodeQueue;

    private MediaPath captureStore;

    public CaptureManager() {
        this.fileStore = AppTmpDir.getTmpDir();
        TempDirectory tmpDir = this.fileStore;
        // Purges what was marked deleted before the capture list is loaded.
        tmpDir.purgeDeleted();
        displayManager = new FrameDisplayProperties();
        encodeQueue = new ScriptThread("EncodingQueue");
        captureStore = new MediaPath(fileStore, "captures");

        // EncodeTask.run locks this object too, so an encode that the queue starts during loading
        // waits until the states are fixed and saved.
        synchronized(this) {
            Logger.debug("Loading captures");
            //Captures that were still recording when the app stopped are marked incomplete and unfinished encodes
            //are queued again:
            for(Capture data : getCaptures()) {
                // Re-registers each capture's id folder so its raw files can be found again by
                // that name.
                TempDirectory.registerDir(String.valueOf(data.getId()), fileStore);
                // Matches every state whose name begins with Recording, including RecordingPaused
                // and RecordingError, because a fresh manager has no recorder running.
                if(data.getCaptureState().name().startsWith("Recording")) {
                    data.setCaptureState(CaptureState.RecordingIncomplete);
                } else if(data.getCaptureState().name().startsWith("Encoding")) {
                    // Any Encoding-prefixed state, EncodingError included, is queued again;
                    // queueEncoding may instead set EncodingError if the output disk is full.
                    queueEncoding(data);
                }
            }
            // Removal goes through the iterator because removing inside a for-each over the same
            // list throws ConcurrentModificationException.
            Iterator<Capture> i = getCaptures().iterator();
            while(i.hasNext()) {
                if(i.next().getCaptureState() == CaptureState.Encoded) {
                    i.remove();
                }
            }

            persistCaptures();
        }
    }

    /** Estimates the number of minutes of capture the user will able to record/encode before disk space runs out.
     * @return The number of minutes of capture that will fit, rounded down to the closest 10 minutes.
     */
    public int estimateRecordableMinutes(CaptureType type, File output, EncodeOptions encodeOptions) {
      long tmpFree = fileStore.getFreeSpaceMb();
      long outputFree = DiskSpace.getFreeSpaceMb(output);

      //Leave 100 MB free on both.
      int keepMb = 100;
      tmpFree -= keepMb;
      outputFree -= keepMb;

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Logger.debug("Screen size: " + screenSize.width + "x" + screenSize.height);
      Logger.debug("Tmp and Output size. (tmp: " + tmpFree + "MB out:" + outputFree + "MB)");

      //Approximate MB per minute:
      float encodeVideoPerMin = 3.5f;
      float encodeAudioPerMin = 0.5f;
      // Raw video scales with pixel count: a 1920x1080 screen is 2.07 megapixels times 46, about
      // 95.4 MB per minute.
      float rawVideoPerMin = screenSize.width * screenSize.height / 1000000f * 46f;
      float rawVideoTmpOverhead = 2f;
      float rawAudioPerMin = 5.2f;
      Logger.debug("Raw Video MB Per Min: " + rawVideoPerMin);

      float rawMbPerMin = 0;
      float encodeOutputPerMin = 0;
      switch(type) {
          case audio:
              rawMbPerMin = rawAudioPerMin;
              encodeOutputPerMin = encodeAudioPerMin;
              break;
          case video:
              // Video adds 2 MB per minute of temp overhead, so 1920x1080 comes to about 97.4 MB
              // per minute.
              rawMbPerMin = rawVideoPerMin + rawVideoTmpOverhead;
              encodeOutputPerMin = encodeVideoPerMin;
              break;
          case audiovideo:
              rawMbPerMin = rawVideoPerMin + rawVideoTmpOverhead + rawAudioPerMin;
              encodeOutputPerMin = encodeVideoPerMin + encodeAudioPerMin;
              break;
          default:
              break;
      }
      Logger.debug("Raw MB Per Min: " + rawMbPerMin);
      Logger.debug("Encode MB Per Min: " + encodeOutputPerMin);

      int minutes = 0;
      // The reduced free sizes are compared in 100 MB steps, so 9,950 and 9,999 count as equal but
      // 9,999 and 10,000 do not. Example for 1920x1080 video on one disk with 10,000 MB left:
      // 10,000 / (97.4 + 3.5) gives 99 minutes, reported as 90.
      if(tmpFree / 100 == outputFree / 100) {
          //If the free space matches when rounded to 100MB assume it's the same disk and combine both rates
          //so that we don't go over the available space.
          Logger.debug("Tmp and Output on same drive so taking combined.");
          float totalMbPerMin = rawMbPerMin + encodeOutputPerMin;
          minutes = (int)(tmpFree / totalMbPerMin);
      } else {
          //Otherwise calculate which disk will fill up first and use that value:
          int minutesOnTmp = (int)(tmpFree / rawMbPerMin);
          int minutesOnOutput = (int)(outputFree / encodeOutputPerMin);
          Logger.debug("Tmp and Output on different drive. (tmp: " + minutesOnTmp + "m out:" + minutesOnOutput + "m)");
          minutes = (int)Math.min(minutesOnTmp, minutesOnOutput);
      }

      //Round down to nearest 10 minutes:
      minutes = (minutes / 10) * 10;

      return minutes;
    }

    public synchronized List<AudioDevice> getAudioDevices() {
        //Scanned once and cached.
        if(audioDevices != null) return audioDevices;

        // The list is created before the scan because DeviceScanCollector adds each device it is
        // given straight into this field.
        audioDevices = new ArrayList<AudioDevice>();

        MicScanner micTask = new MicScanner(new DeviceScanCollector(this));
        // run is called on this thread rather than started as a new thread, so the list is
        // returned only after run returns.
        micTask.run();
        return audioDevices;
    }

    public synchronized void showAudioControl(AudioDevice dev) {
        // Only one control window is kept; an open one is closed before the next is built.
        if(micSetup != null) closeAudioControl();

        final String section = "openAudioInputControl";
        final Image icon = displayManager.getImage(section, "icon");
        final String windowTitle = displayManager.getString(section, "button.adjust");

        // Six level messages; only the last passes fallback text for when the display properties
        // lack the key.
        final String[] levelLabels = {
                displayManager.getString(section, "level.desc.start"),
                displayManager.getString(section, "level.desc.adjusting"),
                displayManager.getString(section, "level.desc.done"),
                displayManager.getString(section, "level.desc.toolow"),
                displayManager.getString(section, "level.desc.toohigh"),
                displayManager.getString(section, "level.desc.disabled", "<b style=\"color:red;\">This mic doesn't support volume control</b><br>To set the recording volume for this mic use the system controls or choose a different mic.  You can still test the record/playback below.")
        };

        final String buttonTest = displayManager.getString(section, "button.test.rec");
        final String buttonPlay = displayManager.getString(section, "button.test.play");
        final String buttonStop = displayManager.getString(section, "button.test.stop");

        final String[] testStatus = {
                displayManager.getString(section, "test.desc.start"),
                displayManager.getString(section, "test.desc.recording"),
                displayManager.getString(section, "test.desc.playing"),
        };

        // Window creation is handed to the AWT event thread; this method returns without waiting
        // for it.
        EventQueue.invokeLater(new MicSetupTask(this, icon, dev, windowTitle, new String[]{buttonTest, buttonPlay, buttonStop}, levelLabels, testStatus));
    }

    public synchronized void closeAudioControl() {
        if(micSetup == null) return;
        micSetup.close();
        micSetup = null;
    }

    public synchronized Capture startCapture(CaptureType captureType, File outputPath, AudioDevice audioDevice, EncodeOptions options) {
        // The start time in milliseconds serves as the capture id and as the name of its temp
        // folder.
        long captureId = System.currentTimeMillis();
        TempDirectory.registerDir(String.valueOf(captureId), fileStore);
        Capture cap = new Capture(captureId, outputPath.getPath(), captureType, CaptureState.Recording, options);

        audioLine = null;
        // Video-only captures never open a line, even if a device is passed. If the line cannot be
        // opened, the call fails before the capture is added to the list.
        if(audioDevice != null && captureType != CaptureType.video) {
            audioLine = getAudioSource().openLine(audioDevice.getName());
            if(audioLine == null) {
                throw new FailedToOpenAudioDevice();
            }
        }

        activeCapture = cap;
        elapsedMillis = 0;
        // The capture is listed before the recorder starts, so a failed start still leaves it in
        // the list, marked RecordingError.
        getCaptures().add(cap);
        try {
            startRecorder();
        } catch(RuntimeException e) {
            Logger.error("Failed while trying to start capture.", e);
            activeCapture.setCaptureState(CaptureState.RecordingError);
            // markCaptureError must run before releaseRecorder, which clears the activeRecorder
            // and activeCapture that the error check reads.
            markCaptureError(activeCapture);
            releaseRecorder();
            throw e;
        }
        persistCaptures();
        return cap;
    }

    public synchronized void reencodeCapture(Capture capture, File outputPath) {
        // If this capture is still being recorded, recording is stopped and released first so no
        // writer is still adding to its files.
        if(activeCapture != null && capture.getId() == activeCapture.getId()) {
            pauseCapture();
            releaseRecorder();
        }

        // A null path keeps the previous output path.
        if(outputPath != null) {
            capture.setOutputPath(outputPath.getPath());
        }

        // A capture already waiting in the queue is not submitted again, which would encode it
        // twice.
        if(capture.getCaptureState() != CaptureState.EncodingQueued) {
            queueEncoding(capture);
        }
        persistCaptures();
    }

    public synchronized void pauseCapture() {
        if(activeRecorder == null) return; //Already paused.
        // Stopping the recorder keeps activeCapture and elapsedMillis, so resumeCapture can
        // restart the same capture from the same time.
        activeRecorder.stop();
        activeRecorder = null;
        activeCapture.setCaptureState(CaptureState.RecordingPaused);
        persistCaptures();
    }

    public synchronized void resumeCapture() {
        if(activeRecorder != null) return; //Already recording.
        try {
            // The state goes back to Recording only after the recorder has started.
            startRecorder();
            activeCapture.setCaptureState(CaptureState.Recording);
        } catch(RuntimeException e) {
            Logger.error("Failed while trying to unpause capture.", e);
            activeCapture.setCaptureState(CaptureState.RecordingError);
            markCaptureError(activeCapture);
            releaseRecorder();
            throw e;
        }
        persistCaptures();
    }

    public synchronized void deleteCapture(Capture capture) {
        if(activeCapture != null && capture.getId() == activeCapture.getId()) {
            pauseCapture();
            releaseRecorder();
        }
        // The capture leaves the list, and the list is saved before any cleanup, because
        // EncodeTask checks list membership to learn it was cancelled.
        getCaptures().remove(capture);
        persistCaptures();
        TempDirectory.markDeleted(String.valueOf(capture.getId()));
        if(capture.getCaptureState() == CaptureState.Encoding) {
            // Just cancel; the encode task removes the files once it notices the capture is gone.
            encodeQueue.cancel();
        } else {
            // In every state but Encoding the files are cleared here; a still-queued EncodeTask
            // later finds the capture missing and returns without encoding.
            TempDirectory.clearAll(String.valueOf(capture.getId()));
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized List<Capture> getCaptures() {
        // Reads the list stored under capturesList. The first time, an empty list is written so
        // later reads find it. Callers change the returned list and then call persistCaptures.
        ArrayList<Capture> captures = (ArrayList<Capture>)captureStore.read("capturesList");
        if(captures == null) {
            captures = new ArrayList<Capture>();
            captureStore.write("capturesList", captures);
        }
        return captures;
    }

    public synchronized void stopActiveCapture() {
        if(activeCapture != null) {
            pauseCapture();
            releaseRecorder();
        }
    }



    /**
     * Not synchronized itself; each call in CaptureManager and in the encode and recording tasks
     * is made while holding this object's lock.
     */
    final void persistCaptures() {
        //Write the capture list to disk right away.
        captureStore.save(true);
    }

    private AudioDeviceManager getAudioSource() {
        // Created on the first audio line open, so video-only sessions never create it.
        if(audioSource == null) {
            audioSource = new AudioLineManager();
        }
        return audioSource;
    }

    private void startRecorder() {
        CaptureType captureType = activeCapture.getCaptureType();
        Dimension screenSize;
        if(captureType == CaptureType.audio) {
            //Audio-only captures use a tiny placeholder size:
            screenSize = new Dimension(2, 2);
        } else {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        }

        ScreenRegion screenRegion = new ScreenRegion(this, screenSize);
        RecordingProgressListener recordingListener = new RecordingProgressListener(this);

        // The writers are given the capture id, the temp folder name registered in startCapture.
        String captureDirPath = String.valueOf(activeCapture.getId());
        FrameFileWriter webCamWriter = new FrameFileWriter(captureDirPath, screenSize, true);
        // There is no audio writer when no line is open.
        AudioWriter audioWriter = audioLine == null ? null : new AudioWriter(captureDirPath, audioLine.getFormat());
        MouseEventWriter mouseWriter = new MouseEventWriter(captureDirPath);
        // Native.start here is paired with Native.stopListner in releaseRecorder.
        Native.start(new String[0]);
        // elapsedMillis is the starting time: 0 for a new capture, or the time reached so far when
        // resuming.
        activeRecorder = new RecordingService(
                screenRegion,
                activeCapture.getEncodeOptions().getFrameRate(),
                true,
                audioLine,
                recordingListener,
                elapsedMillis,
                webCamWriter,
                audioWriter,
                mouseWriter
        );
        activeRecorder.start();
    }

    private void releaseRecorder() {
        // Every caller has paused first, except a failed start, whose half-started recorder is
        // stopped here.
        if(activeRecorder != null) {
            activeRecorder.stop();
            activeRecorder = null;
        }
        // Once activeCapture is null, SecondUpdateTask and RecordingFinishTask do nothing for this
        // session.
        activeCapture = null;
        if(audioLine != null) {
            audioSource.closeLine(audioLine);
            audioLine = null;
        }
        Native.stopListner();
    }

    private void queueEncoding(Capture capture) {
        // A full output disk marks the capture EncodingError without queueing it.
        if(isDiskFull(capture.getOutputFile())) {
            capture.setCaptureState(CaptureState.EncodingError);
            capture.setError(CaptureError.OUTPUT_DISK_FULL);
            return;
        }
        capture.setCaptureState(CaptureState.EncodingQueued);
        // Clears any error left from an earlier failed attempt.
        capture.setError((CaptureError) null);
        //+1 for the task that is about to be submitted:
        capture.setQueuePosition(encodeQueue.getQueueSize() + 1);
        encodeQueue.submit(new EncodeTask(this, capture));
    }

    /**
     * Picks one cause, checked in order: audio device failure, full output disk, full temp disk,
     * then an unwritable output folder. If every check passes, the error is the generic EXCEPTION.
     */
    final void markCaptureError(Capture capture) {
        if(activeRecorder != null && activeRecorder.hasAudioDeviceFailed()) {
            capture.setError(CaptureError.AUDIO_DEVICE_FAILED);
            return;
        }
        if(isDiskFull(capture.getOutputFile())) {
            capture.setError(CaptureError.OUTPUT_DISK_FULL);
            return;
        }
        if(isDiskFull(fileStore.getDirectory())) {
            capture.setError(CaptureError.TEMP_DISK_FULL);
            return;
        }

        // The write test creates and then deletes an empty .testWrite file in the output folder;
        // failing to create it means OUTPUT_UNWRITABLE.
        File outputDir = capture.getOutputFile().getParentFile();
        File testFile = new File(outputDir.getPath() + File.separator + ".testWrite");
        try {
            new FileOutputStream(testFile).close();
            testFile.delete();
            capture.setError(CaptureError.EXCEPTION);
        } catch (IOException e) {
            capture.setError(CaptureError.OUTPUT_UNWRITABLE);
            return;
        }
    }

    /**
     * Returns true when the disk holding the given file has known free space below 100 MB.
     * @param dir
     * @return
     */
    public static boolean isDiskFull(File dir) {
        long mb = DiskSpace.getFreeSpaceMb(dir);
        // -1 means free space is unknown and counts as not full; 99 MB counts as full, 100 MB does
        // not.
        return mb > -1 && mb < 100;
    }
}
