/*
 * Runs one screen capture on its own thread. run() builds a capture configuration, reloads saved
 * details when they exist, settles the capture area and microphone, then builds and starts a
 * CaptureSession and blocks until onSaveOrDiscard is called. While recording, onTimeChanged keeps
 * durationMs current and reports each new whole second to the status reporter. onSaveOrDiscard
 * either writes capture details or deletes the capture, reports to the status reporter, and then
 * releases run() so it can detach its settings listener and dispose the engine. Setters only have
 * an effect if they are called before run() configures the engine.
 */
package com.lorromex.capture.tasks;

import com.lorromex.CaptureDetails;
import com.lorromex.MouseFileReader;
import com.lorromex.RecordingFactory;
import com.lorromex.capture.AudioSource;
import com.lorromex.capture.CaptureCallback;
import com.lorromex.capture.CaptureConfig;
import com.lorromex.capture.CaptureOptions;
import com.lorromex.capture.CaptureSession;
import com.lorromex.capture.DefaultAudioSource;
import com.lorromex.capture.DefaultCaptureConfig;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.common.MicRegistry;
import com.lorromex.common.ProgressListener;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.StateListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

public class CaptureTask implements EncodeJob, ProgressListener,
    Runnable {

  protected String name;
  private String folder;
  private int frameRate;
  private long maxDuration;
  private Dimension captureSize;
  private Dimension outputSize;
  /**
   * When false, run() deletes any existing capture with this name before it reads saved details.
   */
  private boolean resuming;
  StatusReporter statusListener;
  private boolean highlightClicks;
  boolean trackMouse;
  boolean showMouse;
  boolean mouseTracking;
  /**
   * Recorded length in ms: 0 for a fresh capture, seeded from saved details when resuming, then
   * kept current by onTimeChanged.
   */
  protected long durationMs;
  /**
   * Non-null only when a details file existed when run() began; onSaveOrDiscard uses it to choose
   * between updating and creating details.
   */
  private CaptureDetails previousDetails;
  private Dimension areaSize;
  private String micName;
  private String title;
  private String demoName;
  private int countDown = 0;
  protected CaptureSession engine;
  protected CaptureConfig config;
  protected FrameDisplayProperties settings;
  Dimension lastSize;
  boolean canRecord;
  boolean hasWebCam;
  StateListener settingsListener;
  private boolean pausedAtStart;
  private boolean annotating;
  /**
   * When set, createClock hands this one shared factory to every task.
   */
  private static RecordingFactory defaultClock;
  /**
   * Read and written only under this object's monitor; onSaveOrDiscard sets it to let run()
   * finish.
   */
  private boolean saveOrDiscardDone;

  /**
   * Defaults to an adapter bound to this task; setEventCallback replaces it, but only before run()
   * passes it to the engine.
   */
  private CaptureCallback callback = new WindowRefAdapter(this);
  private CaptureOptions options;

  /**
   * Only stores the arguments; run() may overwrite frameRate and maxDuration from saved details.
   */
  public CaptureTask(String captureName, String captureFolder, int frameRate,
      long maxDuration, Dimension captureSize, Dimension outputSize,
      boolean resuming, StatusReporter statusListener) {

    this.name = captureName;
    this.folder = captureFolder;
    this.statusListener = statusListener;
    this.frameRate = frameRate;
    this.maxDuration = maxDuration;
    this.captureSize = captureSize;
    this.outputSize = outputSize;
    this.resuming = resuming;
  }

  public void setHighlightClicks(boolean highlightClicks) {
    this.highlightClicks = highlightClicks;
  }

  public void setTrackMouse(boolean trackMouse) {
    this.trackMouse = trackMouse;
  }

  public void setMouseTracking(boolean mouseTracking) {
    this.mouseTracking = mouseTracking;
  }

  public void setShowMouse(boolean showMouse) {
    this.showMouse = showMouse;
  }

  public void setEventCallback(CaptureCallback eventCallback) {
    this.callback = eventCallback;
  }

  public void setSettings(FrameDisplayProperties settings) {
    this.settings = settings;
  }

  public CaptureTask setAreaSize(Dimension areaSize) {
    this.areaSize = areaSize;
    return this;
  }

  public CaptureTask setMicName(String micName) {
    this.micName = micName;
    return this;
  }

  public CaptureTask setTitle(String title) {
    this.title = title;
    return this;
  }

  public CaptureTask setDemoName(String demoName) {
    this.demoName = demoName;
    return this;
  }

  public CaptureTask setCountDown(int countDownSec) {
    this.countDown = countDownSec;
    return this;
  }

  public void setAnnotating(boolean annotating) {
    this.annotating = annotating;
  }

  public void run() {
    try {
      Toolkit.getDefaultToolkit().getScreenSize();
      this.config = new DefaultCaptureConfig();

      // A fresh capture starts empty, so stale files under the same name go first and no details
      // file is found below.
      if (!this.resuming) {
        Log.info("Clearning any previous screencast with name: "
            + this.name);
        FileUtils.deleteCapture(this.name);
      }

      File details = FileUtils.getDetailsFile(this.name);

      boolean hasPreviousDetails = false;
      // Resuming takes the saved duration and frame rate, and sets maxDuration to the saved stride
      // times 1000, e.g. a stride of 600 gives 600000, logged as 600.
      if (details.exists()) {
        this.previousDetails = new CaptureDetails(this.name);
        this.durationMs = this.previousDetails.getDurationMS();
        this.frameRate = this.previousDetails.getFrameRate();
        this.maxDuration = this.previousDetails.getStride() * 1000;

        String prevMic = this.previousDetails.getComment();
        // Mouse tracking stays on only if it was requested and no mouse file exists yet for this
        // name.
        this.mouseTracking = this.trackMouse
            && !MouseFileReader.exists(this.name);

        Log.info("Found previous details for name:"
            + this.name);
        Log.info("durationMS:" + this.durationMs);
        Log.info("micName:" + prevMic);
        Log.info("trackMouse:" + this.trackMouse);
        Log.info("frameRate:" + this.frameRate);
        Log.info("maxDurationSec:" + this.maxDuration
            / 1000);

        // A saved mic other than "NONE" must still be registered; if it is not, the task is
        // cancelled and run() returns at once, skipping the wait and cleanup below.
        if (prevMic != null && !prevMic.equals("NONE")) {
          Map<String, String> micNames = MicRegistry
              .getMicNames();
          if (prevMic != null && !micNames.containsKey(prevMic)) {
            Log.info("Failed to find previously used mic: "
                + prevMic);
            this.statusListener.cancel();
            return;
          }
        }
        hasPreviousDetails = true;
        // The saved mic, which may be null or "NONE", goes into the config, and hasPreviousDetails
        // stops a default mic from being chosen below.
        this.config.setMicName(prevMic);
      }

      RecordingFactory clock = createClock();
      AudioSource audioSource = new DefaultAudioSource();
      Rectangle captureArea = this.config.getArea();

      // With no area in the config, the area is placed at (50,50) with the requested capture size,
      // or 640x480 when none was given.
      if (captureArea == null) {
        Dimension useSize = this.captureSize != null ? this.captureSize
            : new Dimension(640, 480);
        Point p = new Point(50, 50);
        captureArea = new Rectangle(p, useSize);
        Log.info("Setting default area: " + captureArea);
        this.config.setArea(captureArea);
      }

      // Default settings are created first when none were given, so they can be read here.
      if (this.settings == null) {
        this.settings = new FrameDisplayProperties();
      }
      // The "usecapturesize" setting forces the area to captureSize while keeping its top-left
      // corner, e.g. an area at (50,50) with captureSize 800x600 becomes (50,50,800,600).
      if (this.captureSize != null
          && this.settings.getBoolean(
              "captureframe",
              "usecapturesize", false)) {

        captureArea = this.config.getArea();
        Point point = captureArea != null ? captureArea
            .getLocation() : new Point();

        captureArea = new Rectangle(point, this.captureSize);

        Log.info("Told to use capture size so setting area: "
            + captureArea);

        this.config.setArea(captureArea);
      }
      String micId = this.config.getMicName();
      // A mic whose line can no longer be opened is cleared; "NONE" is never checked.
      if (micId != null && !micId.equals("NONE")
          && !audioSource.canGetLine(micId)) {
        Log.info("Removing previous mic since we can no longer get line for it: "
            + micId);
        this.config.setMicName(null);
      }

      // Only a fresh capture gets the default mic; a resumed capture whose mic was just cleared
      // keeps null.
      if (this.config.getMicName() == null && !hasPreviousDetails) {
        micId = audioSource.getDefaultMic();
        Log.info("Setting default mic: " + micId);
        this.config.setMicName(micId);
      }

      if (this.settings == null) {
        this.settings = new FrameDisplayProperties();
      }

      // Frame rate and max duration here may be the values loaded from saved details rather than
      // those given to the constructor.
      this.engine = new CaptureSession(
          this.name, this.settings,
          audioSource, clock,
          this.config, this.callback,
          this.frameRate, this.maxDuration);
      this.engine.setMouseEnabled(this.trackMouse);
      this.engine.setKeyCode(this.countDown);
      this.engine.setMainSize(this.areaSize);

      this.engine.setWebCamSize(this.outputSize);
      this.engine.setPauseKey(this.micName);
      this.engine.setStopKey(this.title);
      this.engine.setExitKey(this.demoName);

      this.engine.setStopping(this.pausedAtStart);
      this.engine.setSaving(this.annotating);
      this.engine.setStateListener(this.options);

      // The handler is kept in a field so it can be removed after the wait.
      this.settings
          .addStateListener(this.settingsListener = new DisplayStateHandler(
              this));

      startEngine();
    } catch (Exception factoryException) {
      // A setup failure cancels through the status reporter, but run() still goes on to wait for
      // onSaveOrDiscard.
      Log.exception(factoryException);
      this.statusListener.cancel();
    }

    // Blocks until onSaveOrDiscard notifies this task.
    try {
      // Waiting in a loop on the flag means a notify that comes before the wait, or a spurious
      // wakeup, does not lose or fake the signal.
      synchronized (this) {
        while (!this.saveOrDiscardDone) {
          this.wait();
        }
      }
    } catch (InterruptedException inturruptedException) {
      // An interrupt ends the wait early, and cleanup below still runs.
      Log.info("We're inturrupted so must be time to stop");
    }

    // The null checks cover setup that failed before the listener or the engine existed.
    if (this.settingsListener != null)
      this.settings.removeStateListener(this.settingsListener);
    if (this.engine != null)
      this.engine.dispose();
  }

  protected void startEngine() {
    // For a fresh capture durationMs is still 0 and no previous size is passed; a resumed one
    // passes its saved duration and dimension.
    Dimension prevSize = this.previousDetails != null ? this.previousDetails
        .getDimension()
        : null;
    this.engine.start(this.durationMs, this.durationMs, prevSize,
        this, this.highlightClicks);
  }

  /**
   * Overridable hook; the static defaultClock, when set, takes precedence over a new factory bound
   * to this task.
   */
  protected RecordingFactory createClock() {
    if (CaptureTask.defaultClock != null)
      return CaptureTask.defaultClock;
    return new MediaSourceFactory(this);
  }

  @Override
  public void onTimeChanged(long captureDurationMs) {
    // Comparing whole seconds means the reporter is told only when a new second is reached, e.g.
    // 1999 to 2001 ms reports 2, while 2001 to 2500 ms reports nothing.
    if (captureDurationMs / 1000 > this.durationMs / 1000) {
      this.statusListener.setVolume((int) captureDurationMs / 1000);
    }
    this.durationMs = captureDurationMs;
  }

  public void onSaveOrDiscard(boolean approved) {
    try {
      // If setup failed, engine is null; the resulting exception is caught and the flag is still
      // set below.
      int webCamFrameCount = this.engine.getDuration();

      Dimension dim = this.engine.getCaptureSize();
      // Falls back to the full screen size when the engine reports no capture size.
      dim = dim != null ? dim : Toolkit.getDefaultToolkit()
          .getScreenSize();

      String dimString = (int) dim.getWidth() + "x"
          + (int) dim.getHeight();

      AudioFormat format = null;
      String pcmFile = null;
      int durationInSeconds = 0;
      // Details are written only when the capture was approved and something was recorded;
      // otherwise the capture is deleted.
      if (approved && this.durationMs != 0) {

        format = this.engine.getAudioFormat();
        pcmFile = this.engine.getCaptureId();

        if (this.previousDetails == null) {
          // maxDuration converted to whole seconds, e.g. 600000 ms gives 600.
          int expectingFrameCount = (int) (this.maxDuration / 1000);
          CaptureDetails details = new CaptureDetails(
              this.name, this.folder, "", "", this.durationMs,
              dimString, format, webCamFrameCount,
              expectingFrameCount, pcmFile);
          details.save();
        } else {
          // A resumed capture updates resolution and duration in its existing details instead of
          // creating new ones.
          this.previousDetails.setResolution(dim);
          this.previousDetails.setDurationMS(this.durationMs);
          this.previousDetails.save();
        }
        durationInSeconds = (int) (this.durationMs / 1000);
        // A positive duration under one second is rounded up, e.g. 400 ms reports 1 rather than 0.
        if (this.durationMs > 0 && durationInSeconds == 0) {
          durationInSeconds = 1;
        }
      } else {
        FileUtils.deleteCapture(this.name);
      }
      // Called for both outcomes; after a discard the seconds are 0.
      if (this.statusListener != null) {
        this.statusListener.fail(durationInSeconds, dimString);
      }

    } catch (Exception canceled) {
      Log.exception(canceled);
    }
    // Runs even after a caught exception, so a waiting run() is still released.
    synchronized (this) {
      this.saveOrDiscardDone = true;
      this.notify();
    }
  }
}
