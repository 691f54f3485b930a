package com.lorromex.capture;

import com.lorromex.AudioCapture;
import com.lorromex.FrameListener;
import com.lorromex.FrameFileWriter;
import com.lorromex.LineListener2;
import com.lorromex.MediaPlayback;
import com.lorromex.Native;
import com.lorromex.PlayImageContainer;
import com.lorromex.ProgressListener;
import com.lorromex.RecorderBase;
import com.lorromex.RecordingControl;
import com.lorromex.ZoomSource;
import com.lorromex.LevelListener;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.PauseResumeState;
import com.lorromex.common.RollingAverage;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;
import com.lorromex.display.CaptureFrame;
import com.lorromex.display.ComponentPanel;
import com.lorromex.display.DisplayItem;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.MainFrame;
import com.lorromex.display.RecordingControls;
import com.lorromex.display.ScreencastFrameDisplay.Exceptional;
import com.lorromex.display.ScreencastFrameDisplay.State;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

/**
 * One capture session: the recorder's windows (region frame, toolbar), the recording of each
 * section, its playback and teardown. The CaptureController drives it; RecordingTask builds it,
 * starts it and closes it when the page's task ends.
 */
public class CaptureSession {

  /** Below this many ms of room left, the remaining time is shown as the max. */
  static final long MIN_REMAINING_MS = 60 * 60 * 1000L;
  /** Recording stops below this much free space (MB) on the temp disk. */
  static final long MIN_FREE_MB = 100;

  final String baseName;
  final String prefix;
  final String directory;
  final FrameDisplayProperties display;
  final AudioDeviceManager audioDevices;
  final RecorderBase sourceFactory;
  final CaptureSettings settings;
  final CaptureMarker marker;
  int frameRate;
  final long maxMs;

  CaptureController controller;
  StatusListener listener;
  Frame frame;
  CaptureFrame mainPanel;
  RecordingControls overlay;
  RecordingControls controls;
  /** The toolbar controls' actions that go past the controller: the Draw button's (AnnotationSwitch). */
  ActionSink actionCallback;
  /** The capture region, as the recorder's cursor and screen grabs read it. */
  LineListener2 robot;
  /** Whether mouse events are recorded with the frames. */
  boolean screenSource;

  RecordingControl recorder;
  AudioCapture internalAudioCapture;
  TargetDataLine internalLine;
  LevelListener internalListener;
  AudioFormat audioFormat;
  String audioFileName;
  FrameFileWriter webCamWriter;
  RollingAverage fpsAverage;
  ProgressListener webCamProgress;
  /** Where the webcam's frames are shown (the toolbar's webcam window). */
  FrameListener frameConsumer;

  /** Section starts (pause/resume points) with their info, and the webcam used. */
  final PauseResumeState playbackHandler;
  MediaPlayback playbackUi;
  ComponentPanel playbackPanel;
  PlayImageContainer playImageContainer;
  ZoomSource zoomSource;
  DisplayItem closeButton;
  Color borderColor;
  boolean clickVisible = true;
  long progress;

  AnnotationPlayImageContainer annotationContainer;
  /** The annotated image while paused; nothing in the code sets one, so the frame shown is used. */
  DrawingSource drawingSource;
  ComponentPanel toolWindow;
  /** Whether drawing is on, and the position of a mark made while paused (-1: none). */
  boolean annotating;
  long annotationMarkPos = -1;
  boolean pausedEdit;
  long pausePosition;

  HideBoxMouseAdapter fullscreenMessage;
  boolean skipNextFullscreen;
  /** Whether the countdown's frame panel is showing. */
  boolean showingFrame;
  CaptureStateListener stateListener;
  boolean hideOverlayOnStart;
  String message;
  int countdownSeconds;

  long currentPos;
  long playbackEnd;
  long stopReason = -1;
  /** When the recording was stopped for a failure (wall clock). */
  final WallClock clock = new WallClock();
  Dimension captureSize;
  boolean lastWebCamOnly;
  boolean lastHasWebCam;
  boolean audioHung;
  boolean diskFull;
  boolean diskFullPending;
  boolean keepNativeHooks;
  com.lorromex.Callback hotKeyListener;

  // Settings handed on by RecordingTask (the applet's params under the names RecordingTask uses).
  Dimension areaSize;
  Dimension outputSize;
  /** The page's hotkeys (toggleRecordHotKey, toggleAnnotateHotKey, doneHotKey), e.g. "SHIFT-ALT-D". */
  String pauseShortcut;
  String annotateShortcut;
  String finishShortcut;
  /** No param gives one. */
  String restartShortcut;
  /** Other hotkeys, each to its Runnable: the annotate key. */
  final Map customShortcuts = new HashMap();
  boolean keepAudio;
  boolean keepVideo;
  /** Opens the mic line for a section that starts at a given position. */
  AudioLineFactory lineProvider;

  public CaptureSession(String name, FrameDisplayProperties display, AudioDeviceManager audioDevices,
      RecorderBase sourceFactory, CaptureSettings settings, CaptureMarker marker, int frameRate,
      long maxMs) {
    this.baseName = name;
    this.prefix = name;
    this.directory = name;
    this.display = display;
    this.audioDevices = audioDevices;
    this.sourceFactory = sourceFactory;
    this.settings = settings;
    this.marker = marker;
    this.playbackHandler = new PauseResumeState(name);
    this.frameRate = frameRate;
    // No limit (-1) is kept as the longest time.
    this.maxMs = maxMs > 0 ? maxMs : Long.MAX_VALUE;
  }

  public void setTrackMouse(boolean trackMouse) {
    this.screenSource = trackMouse;
  }

  /** Countdown seconds before each section (the applet's countDownSec). */
  public void setScale(int countdownSeconds) {
    this.countdownSeconds = countdownSeconds;
  }

  public void setAreaSize(Dimension areaSize) {
    this.areaSize = areaSize;
  }

  public void setOutputSize(Dimension outputSize) {
    this.outputSize = outputSize;
  }

  public void setInputName(String inputName) {
    this.pauseShortcut = inputName;
  }

  public void setFilePath(String filePath) {
    this.annotateShortcut = filePath;
  }

  public void setSessionId(String sessionId) {
    this.finishShortcut = sessionId;
  }

  public void setKeepAudio(boolean keepAudio) {
    this.keepAudio = keepAudio;
  }

  public void setKeepVideo(boolean keepVideo) {
    this.keepVideo = keepVideo;
  }

  public void setOutputFilter(AudioLineFactory lineProvider) {
    this.lineProvider = lineProvider;
  }

  /**
   * Shows the recorder's windows in setup state. startPos/endPos are the kept recording's length
   * (0 for a new capture), lastSize its frame size (null for a new capture); listener hears the
   * recorded position and, once, the end of the session. autoStart presses Record at once.
   */
  public void start(long startPos, long endPos, Dimension lastSize, StatusListener listener,
      boolean autoStart) {
    this.listener = new GuardedProgressListener(this, listener);
    this.currentPos = startPos;
    this.playbackEnd = endPos;
    this.captureSize = lastSize;
    this.controller = new CaptureController(this, this.listener);
    display.setState(State.setup);
    frame = new MainFrame();
    Rectangle region = settings.getRegion();
    if (lastSize != null) {
      // A resumed capture keeps the size of its first section.
      region = new Rectangle(region.getLocation(), lastSize);
    }
    mainPanel = new CaptureFrame(frame, display, region, areaSize);
    robot = new DisplayBoundsProvider(this);
    overlay = new RecordingControls(null, frame, mainPanel, audioDevices, settings, marker, display,
        startPos, endPos, maxMs == Long.MAX_VALUE ? -1 : maxMs, outputSize, controller);
    controls = overlay;
    // An area of the screen's size is full-screen mode, as the size menu's full-screen choice sets it.
    if (mainPanel.getCaptureArea().getSize().equals(Toolkit.getDefaultToolkit().getScreenSize())) {
      controller.setFullScreen(true);
    }
    actionCallback = new AnnotationSwitch(this);
    // The hotkeys are grabbed while the toolbar is up; the controller's dispose lets them go.
    List hotKeys = new ArrayList();
    for (String key : new String[] {pauseShortcut, annotateShortcut, finishShortcut}) {
      if (key != null) {
        hotKeys.add(key);
      }
    }
    if (annotateShortcut != null) {
      customShortcuts.put(annotateShortcut, new AnnotateShortcut(this));
    }
    hotKeyListener = new ShortcutOwner(this);
    Native.addHotKeyListener(hotKeyListener);
    Native.start((String[]) hotKeys.toArray(new String[0]));
    Logger.info("Capture session started for: " + baseName);
    // The applet's autoStart (RecordingTask calls it audioEnabled).
    if (autoStart) {
      overlay.pressRecordButton();
    }
  }

  /** Ends the session: stops any recording or playback and disposes of its windows. */
  public void close() {
    if (controller != null && overlay != null) {
      controller.dispose();
    } else if (mainPanel != null) {
      // The start failed before the toolbar was up: only the region frame is shown.
      mainPanel.setDisplayed(false);
      mainPanel.clear();
      frame.dispose();
    }
  }

  public int getFrameRate() {
    return frameRate;
  }

  public Dimension getFrameSize() {
    return captureSize;
  }

  public AudioFormat getAudioFormat() {
    return audioFormat;
  }

  /** The mic the audio was recorded from, kept as the capture's comment. */
  public String getComment() {
    return audioFileName;
  }

  public LineListener2 getCursorSource() {
    return robot;
  }

  MarkPositions getMarkPositions() {
    return MarkPositions.load(TempDirectory.annotationFile(baseName));
  }

  boolean isMaxReached() {
    return currentPos >= maxMs;
  }

  boolean isMaxed() {
    return currentPos >= maxMs;
  }

  boolean isDiskFull() {
    return TempDirectory.forPrefix(prefix).getFreeSpaceMb() < MIN_FREE_MB;
  }

  String formatMaxTime(long ms) {
    long sec = ms / 1000;
    return String.format("%d:%02d", sec / 60, sec % 60);
  }

  void changeState(State state, Exceptional exceptional) {
    display.setState(state, exceptional);
  }

  void refresh() {
    if (overlay != null) {
      overlay.bringToFront();
    }
  }

  /** Ends playback: stops the player and hides its panel. */
  void resetPlayback() {
    if (playbackUi != null) {
      playbackUi.stop();
      playbackUi = null;
    }
    if (playbackPanel != null) {
      playbackPanel.setVisible(false);
      if (mainPanel != null) {
        mainPanel.remove(playbackPanel);
      }
      playbackPanel.dispose();
      playbackPanel = null;
    }
    playImageContainer = null;
  }

  /** Back to the paused state after playback was closed. */
  void resetSession() {
    resetPlayback();
    changeState(State.pause, null);
  }

  /**
   * Fits a size into the screen, keeping it at least the minimum resize size; e.g. 3000x500 on a
   * 1920x1080 screen gives 1920x500.
   */
  static Dimension adjustSize(CaptureSession session, Dimension size) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension d = new Dimension(Math.min(size.width, screen.width), Math.min(size.height, screen.height));
    if (session.areaSize != null) {
      d.width = Math.max(d.width, session.areaSize.width);
      d.height = Math.max(d.height, session.areaSize.height);
    }
    return d;
  }

  static void applyState(CaptureSession session, State state) {
    session.changeState(state, null);
  }

  /** The annotate hotkey: presses the toolbar's ToggleAnnotate item, as a click on it does. */
  static class AnnotateShortcut implements Runnable {
    final CaptureSession session;

    AnnotateShortcut(CaptureSession session) {
      this.session = session;
    }

    public void run() {
      session.overlay.pressAnnotateButton();
    }
  }

  interface DrawingSource {
    java.awt.image.BufferedImage getDrawingImage();
  }

  interface ActionSink {
    void onAction(String name, DisplayItem source);
  }

  static class WallClock {
    long now() {
      return System.currentTimeMillis();
    }
  }
}
