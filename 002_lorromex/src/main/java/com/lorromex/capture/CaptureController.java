/*
 * Drives a capture session through recording, pausing, playback and teardown, keeping its working
 * state on the shared CaptureSession. startCapture trims saved marks and files back to the resume
 * position, then builds either a screen recorder or a webcam-only recorder and shows the countdown
 * overlay. While a recorder runs, offerWebCamFrame feeds webcam images into a lazily created frame
 * writer. stopCapture ends recording and picks the reason for the pause. play and seek build the
 * playback UI on first use, truncateCapture resets everything to position zero, and dispose saves
 * region and webcam settings before releasing the frame.
 */
package com.lorromex.capture;

import com.lorromex.Annotation;
import com.lorromex.AudioCapture;
import com.lorromex.AudioSink;
import com.lorromex.CompletionListener;
import com.lorromex.FrameCapturer;
import com.lorromex.FrameListener;
import com.lorromex.FrameFileReader;
import com.lorromex.FrameSource3;
import com.lorromex.FrameSourceFactory;
import com.lorromex.ImageFrame;
import com.lorromex.LevelListener;
import com.lorromex.MediaPlayback;
import com.lorromex.Native;
import com.lorromex.PlayImageContainer;
import com.lorromex.ProgressListener;
import com.lorromex.RecordingService;
import com.lorromex.RecordingService2;
import com.lorromex.MarkedAudioSource;
import com.lorromex.FrameFileWriter;
import com.lorromex.capture.ConfigService.LastWebCamState;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.common.RollingAverage;
import com.lorromex.common.StatusListener;
import com.lorromex.display.ComponentPanel;
import com.lorromex.display.DisplayItem;
import com.lorromex.display.ImageSet;
import com.lorromex.display.ScreencastFrameDisplay.Exceptional;
import com.lorromex.display.ScreencastFrameDisplay.State;
import com.lorromex.display.DisplayController;
import com.lorromex.display.CountdownOverlay2;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.sound.sampled.TargetDataLine;

class CaptureController implements DisplayController {

  /**
   * play sets this, and seek sets it when it pauses running playback. An unpaused seek resumes
   * only if it is set and then clears it.
   */
  boolean playing;
  /**
   * Countdown overlay rebuilt by each startCapture; stopCapture and dispose stop it.
   */
  CountdownOverlay2 playback;
  /**
   * Position of the last written webcam frame, or -1 before any. It is used to drop out-of-order
   * frames and to derive the frame rate.
   */
  long lastWebCamPos;
  /**
   * Resume position at which the first webcam frame after startCapture is written again, so the
   * webcam track starts exactly there. It is -1 once used.
   */
  long forcedWebCamPos;
  /**
   * Capture position of the last rate log line; a new one is logged after 5000 ms more.
   */
  long lastWebCamLogPos;
  final StatusListener window;
  final CaptureSession session;

  CaptureController(CaptureSession session_, StatusListener window_) {
    session = session_;
    window = window_;
    playing = false;
    forcedWebCamPos = -1;
    lastWebCamPos = -1;
    lastWebCamLogPos = 0;
  }

  public void showFullscreenMessage(boolean show) {
    // One-shot skip: it consumes the flag and leaves the current message and the state listener
    // untouched.
    if (session.skipNextFullscreen) {
      session.skipNextFullscreen = false;
      return;
    }
    // Any existing message window is hidden and dropped first, so show=true rebuilds it and
    // show=false only removes it.
    if (session.fullscreenMessage != null) {
      session.fullscreenMessage.setVisible(false);
      session.fullscreenMessage = null;
    }
    if (show) {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      CaptureSession.adjustSize(session, screen);
      ImageSet image = session.display.renderBackground("fullscreenmsg", false, true);
      if (image != null) {
        String hideClick = session.display.getString("fullscreenmsg", "hideclick");
        String[] coords = null;
        if (hideClick != null) {
          // hideclick is read as x,y,width,height. For example, "10,20,30,40" gives a 30x40 hide
          // area at (10,20). Fewer than four parts or a non-number throws.
          coords = hideClick.split(",");
        }
        Rectangle hideRect = coords == null ? null
            : new Rectangle(Integer.valueOf(coords[0]).intValue(), Integer.valueOf(coords[1]).intValue(),
                Integer.valueOf(coords[2]).intValue(), Integer.valueOf(coords[3]).intValue());
        // Centers the image on the screen: a 400x200 image on a 1920x1080 screen lands at (760,
        // 440).
        session.fullscreenMessage = new HideBoxMouseAdapter(this, session.frame,
            new Point(screen.width / 2 - image.getDimension().width / 2,
                screen.height / 2 - image.getDimension().height / 2),
            image, hideRect);
        session.fullscreenMessage.setShown(true);
        session.fullscreenMessage.setVisible(true);
        session.fullscreenMessage.getWindow().setAlwaysOnTop(true);
      }
      // This reads the message height, so it runs only when fullscreenMessage was set above, which
      // only happens when the image set exists.
      if (session.overlay != null && session.fullscreenMessage != null) {
        // The control is centered horizontally, 10 px below the bottom edge of the centered
        // message window.
        Point pos = new Point(screen.width / 2 - session.overlay.getControlSize().width / 2,
            screen.height / 2 + session.fullscreenMessage.getWindowHeight() / 2 + 10);
        session.overlay.setControlPosition(pos.x, pos.y);
      }
    }
    // The listener hears the requested state even when no image set was found and nothing is
    // shown.
    if (session.stateListener != null) {
      session.stateListener.onStateChanged(show);
    }
  }

  /**
   * Accepts internal audio only when the source factory is a MarkedAudioSource, because
   * startCapture later casts the factory to that type to build the internal audio source.
   */
  public void setInternalAudio(TargetDataLine internalAudio, LevelListener internalListener) {
    if (!(session.sourceFactory instanceof MarkedAudioSource)) {
      throw new RuntimeException("Can't setup to capture internal audio since "
          + "capture factory can't handle it.");
    }
    session.internalLine = internalAudio;
    session.internalListener = internalListener;
  }

  public void clearInternalAudio() {
    session.internalLine = null;
    session.internalListener = null;
  }

  /**
   * Starts or resumes recording at pos. It trims marks and files past pos, records a pause/resume
   * point, builds the recorder for screen or webcam-only mode, and shows the countdown overlay
   * over the capture region.
   */
  public void startCapture(long pos, TargetDataLine line,
      final StatusListener callback,
      final LevelListener levelLsn,
      final ProgressListener progressLsn) {
    // Cleared for each run, so stopCapture reports an audio hang only for this recording.
    session.audioHung = false;
    // Marks come from the drawing container while annotating, and otherwise from the session's
    // saved marks.
    final MarkPositions marks = session.annotationContainer != null
        ? session.annotationContainer.getDrawPositions()
        : session.getMarkPositions();

    if (!marks.getMarks()
        .isEmpty()) {
      // Resuming anywhere but the recorded end: saved marks are truncated at pos + 2 and saved
      // before recording continues.
      if (pos != session.playbackEnd) {
        Logger.info("Truncating annotations");

        marks.truncate(pos + 2);
        marks.save();
        if (session.annotationContainer != null) {
          // The override image is the drawing layer if one exists, else the play image, and none
          // when editing during a pause.
          BufferedImage img = session.playImageContainer.getImage();
          if (session.drawingSource != null) {
            img = session.drawingSource.getDrawingImage();
          }
          if (session.pausedEdit) {
            img = null;
          }
          if (img != null) {
            FrameCapturer.setOverrideImage(img);
          }
          session.annotationContainer.loadPositions(marks, img);
        } else {
          // Without a drawing container, a mark at pos + 2 holding a clear and an end annotation
          // is appended and saved.
          List drawings = new ArrayList();
          drawings.add(Annotation.ofClear());
          drawings.add(Annotation.ofEnd());
          marks.addMark(new Mark(pos + 2, 0L, drawings));
          marks.save();
        }
      } else if (session.pausedEdit && session.annotationContainer != null) {
        Mark existing = session.annotationContainer.getDrawPositions()
            .findMark(session.pausePosition);
        if (existing != null) {
          Logger.info("Moving mark that was created during pause "
              + "since they are continuing at end. "
              + "(pos: " + session.pausePosition + ")");
          session.annotationContainer.getDrawPositions()
              .getMarks()
              .remove(existing);
          Mark nextMark = session.annotationContainer.getDrawPositions()
              .findMark(pos + 1);
          if (nextMark == null) {
            nextMark = new Mark(pos + 1, 0L, new ArrayList<List<Annotation>>());
            session.annotationContainer.getDrawPositions()
                .getMarks()
                .add(nextMark);
          }
          ((List) nextMark.obj).addAll((Collection) existing.obj);
          session.annotationContainer.getDrawPositions()
              .save();
        }
      }
    }

    session.resetPlayback();

    // Files are cut at pos, and currentPos and playbackEnd both move there, so the new section
    // continues from that point.
    RecordingService.truncateFiles(session.baseName, pos);
    session.currentPos = pos;
    session.playbackEnd = pos;
    // The size in effect for this section is stored with the resume point at pos - 1, clamped to
    // 0. That size is the webcam size in webcam-only mode and the panel size otherwise.
    Map globalState = new HashMap();
    globalState.put("size",
        session.overlay.isWebCamOnly() ? session.overlay.getWebCamSize()
            : session.mainPanel.getBounds()
                .getSize());
    session.playbackHandler.addPauseResumePoint(Math.max(0,
        pos - 1), globalState);

    // Makes the first webcam frame of this section land exactly on pos.
    forcedWebCamPos = pos;
    lastWebCamPos = -1;
    lastWebCamLogPos = 0;
    session.lastWebCamOnly = session.overlay.isWebCamOnly();
    session.lastHasWebCam = session.overlay.isWebCamOpen();

    // If a webcam file exists but this section won't add to it beside the screen (webcam closed or
    // webcam-only), a null frame is appended at pos.
    if (FrameFileReader.exists(session.baseName + ".wc")) {
      if (!session.overlay.isWebCamOpen() || session.overlay.isWebCamOnly()) {
        Logger.info("We have WebCam frames but not using "
            + "it for this section so adding null at pos: " + pos);
        FrameFileWriter writer = new FrameFileWriter(session.baseName + ".wc",
            new Dimension(320, 240),
            true, true);
        writer.writeFrame(new ImageFrame(null, pos));
        writer.close();
      }
    }

    // These checks run after the trimming above, so a maxed or full-disk session still has its
    // marks and files cut to pos.
    if (session.isMaxed()) {
      Logger.info("Not starting capture since maxed.");
      return;
    }
    if (session.isDiskFull()) {
      Logger.info("Not starting capture since disk is full.");
      session.changeState((State) session.display.getState(), Exceptional.diskfull);
      return;
    }

    if (session.fullscreenMessage != null) {
      boolean hideOnFullscreen = session.display.getBoolean("controlframe",
          "fullscreenhide", Boolean.TRUE);
      if (hideOnFullscreen) {
        session.overlay.setControlVisible(false);
      }
    }
    // The capture size is fixed only when recording from the start; resumed sections keep the
    // first size.
    if (pos == 0) {
      session.captureSize = session.overlay.isWebCamOnly() ? session.overlay.getWebCamSize()
          : session.mainPanel.getBounds()
              .getSize();
    }
    // Without a passed line the provider may open one for this position. With neither, recording
    // runs without audio and no level source.
    if (line == null && session.lineProvider != null) {
      line = session.lineProvider.createLine(pos);
    }
    if (line != null) {
      session.audioFormat = line.getFormat();
      session.audioFileName = session.settings.getFileName();
    }

    CapturePositionListener captureLsn = new CapturePositionListener(this, callback);
    AudioSink levelSource = null;
    if (line != null) {
      levelSource = session.sourceFactory.createLevelSource(session.audioFormat);
    }
    // Screen mode uses the configured frame rate and a screen recorder fed by a frame sink.
    // Webcam-only mode uses a recorder built only from the line, the position listener and the
    // level source; its frames come through offerWebCamFrame.
    if (!session.overlay.isWebCamOnly()) {
      Logger.info("Starting screen capture.");

      session.frameRate = session.settings.getIntSetting(session.frameRate);
      Logger.info("Using framerate: " + session.frameRate);
      FrameSource3 sink = session.sourceFactory.createFrameSink(session.mainPanel.getBounds()
          .getSize());
      CompletionListener doneListener = session.sourceFactory.createDoneListener();
      session.recorder = new RecordingService(session.robot,
          session.frameRate,
          session.screenSource,
          line,
          captureLsn, session.currentPos,
          sink,
          levelSource,
          doneListener);
      ((RecordingService) session.recorder).setFrameListener(progressLsn);
    } else {
      Logger.info("Starting web cam only capture.");
      session.webCamProgress = progressLsn;
      // A fixed 15 fps, the same target offerWebCamFrame reports progress against.
      session.frameRate = 15;
      session.recorder = new RecordingService2(line,
          captureLsn, session.currentPos,
          levelSource);
    }
    if (line != null) {
      session.recorder.setAudioListener(levelLsn);
    }
    // Internal audio records alongside from the same position. The cast relies on the check in
    // setInternalAudio.
    if (session.internalLine != null) {
      MarkedAudioSource factory = (MarkedAudioSource) session.sourceFactory;
      session.internalAudioCapture = new AudioCapture(session.internalLine,
          session.currentPos,
          factory.createAudioSource(session.internalLine.getFormat()));
      session.internalAudioCapture.setListener(session.internalListener);
    }

    if (session.fullscreenMessage != null) {
      session.fullscreenMessage.setVisible(false);
    }

    CaptureSession.applyState(session, State.capture);

    playback = new CountdownOverlay2(session.frame, session.display);
    if (session.overlay.isWebCamOnly()) {
      playback.setPlaybackFrame(session.overlay.getWebCamWindow());
    }
    // A countdown length is passed only when positive; otherwise the overlay keeps its own.
    if (session.countdownSeconds > 0) {
      playback.setCountdownSeconds(session.countdownSeconds);
    }
    if (!session.settings.isOption()) {
      playback.setVisible(false);
    }
    // hideOverlayOnStart is one-shot: it is cleared after hiding this overlay.
    if (session.hideOverlayOnStart) {
      playback.setVisible(false);
      session.hideOverlayOnStart = false;
    }
    // The overlay covers the webcam window in webcam-only mode and the main panel otherwise.
    Rectangle region = session.overlay.isWebCamOnly()
        ? new Rectangle(session.overlay.getWebCamWindow()
            .getLocation(),
            session.overlay.getWebCamWindow()
                .getSize())
        : session.mainPanel.getBounds();
    // pos == 0 tells the overlay that this is a fresh recording rather than a resume.
    playback.show(region, session.message, pos == 0,
        new PanelFrameListener(this));
  }

  /**
   * Stores the webcam frame consumer and resets playback, so the next playback UI built by
   * createPlaybackUi uses it. With a fullscreen message shown, a deferred task is queued on the
   * event thread.
   */
  @Override
  public void setPositionListener(String name, FrameListener cons) {
    session.playbackHandler.setWebCamUsed(name);
    session.frameConsumer = cons;
    session.resetPlayback();
    if (session.fullscreenMessage != null) {
      EventQueue.invokeLater(new DeferredApplyRunnable(this));
    }
  }

  /**
   * Writes a webcam image while a recorder runs. It returns false when not recording or when the
   * factory can't make frame sources, and true otherwise, including when a frame is dropped as out
   * of order.
   */
  public boolean offerWebCamFrame(BufferedImage image, int waitTime) {
    if (session.recorder != null && session.recorder.isRunning()) {
      // The writer is created lazily, sized from the first frame, together with a fresh 15-sample
      // rate average.
      if (session.webCamWriter == null) {
        session.fpsAverage = new RollingAverage(15);
        if (!(session.sourceFactory instanceof FrameSourceFactory)) {
          return false;
        }
        Dimension size = new Dimension(image.getWidth(), image.getHeight());
        session.webCamWriter = ((FrameSourceFactory) session.sourceFactory)
            .createFrameSource(size, session.overlay.isWebCamOnly());
      }
      // Locked on the writer because stopCapture and dispose close it under the same lock.
      synchronized (session.webCamWriter) {
        long clockPos = session.recorder.getPosition();
        // Frame time is the recorder time minus the reported wait, floored at 0: a clock of 1000
        // with a wait of 40 gives 960.
        long currentPos = Math.max(0, clockPos - waitTime);
        // A frame older than the last one written is dropped but still reported as accepted.
        if (lastWebCamPos >= 0) {
          if (currentPos < lastWebCamPos) {
            Logger.info("WC frame is behind last frame: " + currentPos + " (last: " + lastWebCamPos + ")");
            return true;
          }
        }
        // After startCapture the same image is first written at the forced resume position and
        // then again at its own position below.
        if (forcedWebCamPos >= 0) {
          Logger.info("Told to force first webcam frame at pos: " + forcedWebCamPos);
          session.webCamWriter.writeFrame(new ImageFrame(image, forcedWebCamPos));
          forcedWebCamPos = -1;
        }
        // The rate comes from the gap between frames: frames at 960 and 1026 give 1000/66, about
        // 15.2 fps. Because the test is > 0, a previous frame at position 0 is not used as a base.
        if (lastWebCamPos > 0) {
          float framePeriodOne = 1000F / (currentPos - lastWebCamPos);
          session.fpsAverage.add(framePeriodOne);
          if (session.webCamProgress != null) {
            session.webCamProgress.update((int) session.fpsAverage.average(), 15);
          }
        }
        lastWebCamPos = currentPos;
        session.webCamWriter.writeFrame(new ImageFrame(image, currentPos));

        // The average is logged at most once per 5000 ms of capture time.
        if (currentPos - lastWebCamLogPos > 5000) {
          Logger.info("--- WC capture rate: " + session.fpsAverage.average());
          lastWebCamLogPos = currentPos;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Starts playback. It does nothing with nothing recorded or while paused with the drawing tools
   * open, and acts as stop when already playing.
   */
  public void play(StatusListener callback) {

    if (session.playbackEnd == 0) {
      return;
    }
    if (hasOverlay() && session.display.getState() == State.pause) {
      return;
    }
    // Play while playing means stop with a full pause.
    if (session.display.getState() == State.play) {
      stopCapture(true);
      return;
    }
    // The playback UI is built on first use and reused afterwards.
    if (session.playbackUi == null) {
      createPlaybackUi(callback);
    }
    if (session.playbackPanel != null && !session.playbackPanel.isVisible()) {
      session.playbackPanel.setLocation(session.mainPanel.getBounds()
          .getLocation());
      session.playbackPanel.setSize(session.mainPanel.getBounds()
          .getSize());
      session.playbackPanel.setVisible(true);
    }
    session.overlay.bringToFront();

    // Within 100 ms of the end, playback restarts from 0: with the end at 10000, position 9950
    // rewinds.
    if (session.currentPos > session.playbackEnd - 100) {
      session.currentPos = 0;
    }

    session.display.setState(State.play);

    // Seeks only when the player's position differs from currentPos.
    if (session.playbackUi.getPosition() != session.currentPos) {
      session.playbackUi.seekTo(session.currentPos);
    }

    if (session.fullscreenMessage != null) {
      session.fullscreenMessage.setVisible(false);
    }

    session.playbackUi.play();

    playing = true;
  }

  /**
   * Moves playback to pos. Running playback is paused first and resumed afterwards only when
   * paused is false. The same guards as play apply.
   */
  public void seek(long pos, boolean paused, StatusListener callback) {
    if (session.playbackEnd == 0) {
      return;
    }
    if (hasOverlay() && session.display.getState() == State.pause) {
      return;
    }
    if (session.playbackUi == null) {
      createPlaybackUi(callback);
    }

    if (session.playbackUi.isPlaying()) {
      playing = true;
      session.playbackUi.pause();
    }
    session.mainPanel.setInteractive(false);
    if (session.fullscreenMessage != null) {
      session.fullscreenMessage.setVisible(false);
    }

    if (session.playbackPanel != null && !session.playbackPanel.isVisible()) {
      session.playbackPanel.setLocation(session.mainPanel.getBounds()
          .getLocation());
      session.playbackPanel.setSize(session.mainPanel.getBounds()
          .getSize());
      session.playbackPanel.setVisible(true);
      session.overlay.bringToFront();
    }
    session.playbackUi.seekTo(pos);
    // The clock is told the new position at once, so progress listeners see it before any resume.
    session.playbackUi.getClock()
        .onProgress(pos);

    if (!paused) {
      if (playing) {
        session.display.setState(State.play);
        session.playbackUi.play();
      }
      // Cleared after an unpaused seek, so a paused seek carries playing over to the next seek.
      playing = false;
    }
  }

  /**
   * Builds the playback container, panel and MediaPlayback. They cover the main panel, or the
   * webcam window in webcam-only mode, which is hidden behind them.
   */
  private void createPlaybackUi(StatusListener callback) {
    PlayImageContainer container = new CapturePlayImageContainer(this);
    container.setBorderColor(session.borderColor);
    container.setClickVisible(session.clickVisible);
    // A close button and mouse handling exist only when the display defines a closePlayback
    // background.
    if (session.display.getBackground("closePlayback") != null) {
      session.closeButton = new DisplayItem("closePlayback", session.display);
      session.closeButton.setCallback(new StopListener(this));
      PlaybackMouseHandler lsn = new PlaybackMouseHandler(this, container);
      container.addMouseListener(lsn);
      container.addMouseMotionListener(lsn);
    }

    Rectangle region = new Rectangle(session.mainPanel.getBounds()
        .getLocation(),
        session.mainPanel.getBounds()
            .getSize());
    if (session.overlay.isWebCamOnly()) {
      region = new Rectangle(session.overlay.getWebCamWindow()
          .getLocation(),
          session.overlay.getWebCamWindow()
              .getSize());
      session.overlay.getWebCamWindow()
          .setVisible(false);
    }
    session.playImageContainer = container;

    session.playbackPanel = new ComponentPanel(session.frame,
        region.getSize(), region.getLocation(), container);
    session.playbackPanel.setVisible(true);
    session.overlay.bringToFront();

    if (session.fullscreenMessage == null && session.playbackPanel != null) {
      session.mainPanel.add(session.playbackPanel);
    }

    ProgressForwarder progress = new ProgressForwarder(this, callback);

    // Playback opens the files under baseName and starts at currentPos.
    session.playbackUi = new MediaPlayback(session.baseName,
        container.createRenderer(), container.createSmoothRenderer(), progress, session.currentPos);
    // Only in screen mode does playback feed webcam frames to the consumer set by
    // setPositionListener.
    if (!session.overlay.isWebCamOnly()) {
      session.playbackUi.setWebCamSink(session.frameConsumer);
    }
    session.playbackUi.setPlaying(false);
    // Saved marks, if any, are given to playback as a video source through PositionsProvider.
    MarkPositions marks = session.getMarkPositions();
    if (!marks.getMarks()
        .isEmpty()) {
      session.playbackUi.setVideoSource(new PositionsProvider(this, marks));
    }
  }

  /**
   * Discards the whole recording. It closes the drawing tools, truncates files to 0, deletes the
   * marks file, resets positions and returns the UI to setup, re-showing the fullscreen message if
   * one exists.
   */
  public void truncateCapture() {
    if (session.toolWindow != null) {
      session.annotationContainer.clearDrawings();
      session.toolWindow.setVisible(false);
      session.mainPanel.remove(session.toolWindow);
      session.toolWindow.dispose();
      session.toolWindow = null;
      session.annotationContainer = null;
      FrameCapturer.setOverrideImage(null);
    }

    session.resetPlayback();
    if (session.frameConsumer != null) {
      session.frameConsumer.onFrame(null);
    }
    Logger.info("Truncate capture.");
    RecordingService.truncateFiles(session.baseName, 0);
    session.getMarkPositions()
        .deleteFile();

    session.currentPos = 0;
    session.playbackEnd = 0;
    // Point 0 is recorded with no size state.
    session.playbackHandler.addPauseResumePoint(0, null);
    lastWebCamPos = -1;
    lastWebCamLogPos = 0;
    window.onProgress(session.currentPos);
    CaptureSession.applyState(session, State.setup);
    if (session.fullscreenMessage != null) {
      showFullscreenMessage(true);
    }
    // The capture panel size is derived again from the saved region.
    session.mainPanel.setCaptureSize(CaptureSession.adjustSize(session, session.settings.getRegion()
        .getSize()));

  }

  /**
   * Stops recording and pauses playback. With fullPause it also enters the pause state, with a
   * reason picked in priority order: playing, maxed, disk full, then audio hang.
   */
  public void stopCapture(boolean fullPause) {
    if (session.recorder != null) {
      if (playback != null) {
        playback.stop();
      }
      Logger.info("Stopping capture.");
      session.recorder.stop();
      session.recorder = null;
      if (session.internalAudioCapture != null) {
        session.internalAudioCapture.stop();
        session.internalAudioCapture = null;
      }
      if (session.webCamWriter != null) {
        // Closed under the writer's lock, so an in-progress offerWebCamFrame write finishes first.
        synchronized (session.webCamWriter) {
          session.webCamWriter.close();
        }
        session.webCamWriter = null;
      }
    }
    if (session.playbackUi != null) {
      session.playbackUi.pause();
      playing = false;
      session.mainPanel.setInteractive(false);
    }

    if (fullPause) {
      Exceptional exceptional = null;
      if (session.playbackUi != null) {
        exceptional = Exceptional.playing;
      } else if (session.isMaxed()) {
        exceptional = Exceptional.maxed;
      } else if (session.diskFullPending || session.isDiskFull()) {
        exceptional = Exceptional.diskfull;
        // The pending disk-full flag is consumed once it has been reported.
        session.diskFullPending = false;
      } else if (session.audioHung) {
        exceptional = Exceptional.audiohang;
      }
      if (exceptional != null) {
        Logger.info("Setting exceptional pause: " + exceptional);
      }

      session.changeState(State.pause, exceptional);
      if (session.fullscreenMessage != null) {
        // The fullscreen message returns only when no playback panel is showing.
        if (session.playbackPanel == null || !session.playbackPanel.isVisible()) {
          showFullscreenMessage(true);
        }
      }
    }
    // Controls are shown in every case, undoing the hide in startCapture.
    session.overlay.setControlVisible(true);
  }

  public void refreshDisplay() {
    session.refresh();
  }

  public boolean hasOverlay() {
    return session.toolWindow != null;
  }

  public void forwardEvent(String type, DisplayItem source) {
    if (session.actionCallback != null) {
      session.actionCallback.onAction(type, source);
    }
  }

  /**
   * Writes a single image at position 0 through a new frame sink sized to the image, then finishes
   * the sink.
   */
  public void sendFrame(BufferedImage image) {
    FrameSource3 sink = session.sourceFactory.createFrameSink(new Dimension(image.getWidth(),
        image.getHeight()));
    sink.writeFrame(new ImageFrame(image, 0L));
    sink.finish();
  }

  /**
   * Returns the pause/resume points in ascending order, since they come from a SortedSet. These
   * are positions, not the drawing marks of session.getMarkPositions.
   */
  public List getMarkPositions() {
    List positions = new ArrayList();
    for (Long pos : (SortedSet<Long>) session.playbackHandler.getPauseAndResumePoints()) {
      // Zero is skipped: truncateCapture adds it, and so does a start at position 0 or 1.
      if (pos.longValue() != 0) {
        positions.add(pos);
      }
    }
    return positions;
  }

  /**
   * Tears down the session and saves region and webcam settings. A null frame means it was already
   * disposed, or is being disposed, so a second call does nothing.
   */
  public void dispose() {
    Frame frame = session.frame;
    if (frame == null) {
      return;
    }
    // Cleared at once: the toolbar's release, which this call starts on the event thread, ends the
    // session again, and two threads disposing of the frame leave one waiting for ever.
    session.frame = null;

    if (playback != null) {
      playback.stop();
    }
    if (session.toolWindow != null) {
      // Done while drawing: the drawings and a zoom end here, as turning drawing off marks them.
      session.annotationContainer.clearDrawings();
      ((List) session.annotationContainer.getCurrentMark().obj).add(Annotation.ofEnd());
      session.annotationContainer.getDrawPositions().save();
      session.toolWindow.setVisible(false);
      session.mainPanel.remove(session.toolWindow);
      session.toolWindow.dispose();
      session.toolWindow = null;
      session.annotationContainer = null;
      FrameCapturer.setOverrideImage(null);
    }

    // The same recorder shutdown as stopCapture, but no pause state is set because the window is
    // closing.
    if (session.recorder != null) {
      Logger.info("Done stopping capture.");
      session.recorder.stop();
      session.recorder = null;
      if (session.internalAudioCapture != null) {
        session.internalAudioCapture.stop();
        session.internalAudioCapture = null;
      }
      if (session.webCamWriter != null) {
        synchronized (session.webCamWriter) {
          session.webCamWriter.close();
        }
        session.webCamWriter = null;
      }
    }
    if (session.playbackUi != null) {
      Logger.info("Done stopping play.");
      session.resetPlayback();
    }

    // The region is saved only in screen mode; the webcam location is saved only when the webcam
    // sits beside the screen.
    if (!session.overlay.isWebCamOnly()) {
      Rectangle bounds = session.mainPanel.getBounds();
      session.settings.setRegion(bounds);
    }
    if (session.overlay.isWebCamOpen()) {
      session.settings.setWebCamState(session.overlay.isWebCamOnly() ? LastWebCamState.WebCamOnly
          : LastWebCamState.WebCamPlusScreen);
      session.settings.setSize(session.overlay.getWebCamSize());
      if (!session.overlay.isWebCamOnly()) {
        session.settings.setLocation(session.overlay.getWebCamWindow()
            .getLocation());
      }
    } else {
      session.settings.setWebCamState(LastWebCamState.Off);
    }

    Logger.info("Hiding frames");
    session.mainPanel.setDisplayed(false);
    session.overlay.setControlVisible(false);
    if (session.fullscreenMessage != null) {
      session.fullscreenMessage.setVisible(false);
    }
    session.mainPanel.clear();
    session.overlay.releaseSafely();

    // keepNativeHooks leaves the native listeners running.
    if (!session.keepNativeHooks) {
      Native.stopWebCamListener();
      Native.removeHotKeyListener(session.hotKeyListener);
      Native.stopListner();
      Logger.info("Done stopping native.");
    }
    // The window is told the session is done before the frame itself is hidden and disposed.
    window.onDone(true);
    // Errors while disposing the frame are logged and ignored.
    try {
      frame.setFocusable(false);
      frame.setVisible(false);
      frame.dispose();
    } catch (Exception e) {
      Logger.info("Ignoring exception while trying to dispose main frame.");
    }
  }
}
