package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;

/**
 * Play back a video composed of an image stream and zero or more streams of
 * data (e.g., audio, overlay data, web cam).
 */
public class MediaPlayback
{
  private String m_fileDirectory;

  private FrameListener frameSink;

  private FrameListener webCamSink;

  private FrameListener audioSink;

  private PlaybackController mainController;

  private PlaybackController webCamController;

  private PlaybackController secondaryController;

  private StatusListener clock;

  private long startTime = -1;

  boolean seeking;

  boolean closed;

  private AudioPlayer audioPlayer;

  private PlaybackState playbackState;

  private StatusListener statusListener;

  private FrameSource2 audioSource, videoSource, webCamSource;

  private FrameSource2 overlaySource;

  private boolean playing = true;

  /**
   * Constructor.
   * 
   * @param name
   *          Name used to identify the recorded data for this playback.
   * @param sink
   *          Where to render the main movie frames.
   * @param audioSink
   *          Where to render the overlay data frames.
   * @param statusListener
   *          Wrapped into the playback clock.
   * @param startTime
   *          Playback start position.
   */
  public MediaPlayback(String name, FrameListener sink,
      FrameListener audioSink, StatusListener statusListener, long startTime)
  {
    this.m_fileDirectory = name;
    this.frameSink = sink;
    this.audioSink = audioSink;
    this.startTime = startTime;

    setupClock(statusListener);
  }

  public void setPlaying(boolean playing)
  {
    this.playing = playing;
  }

  public StatusListener getClock()
  {
    return clock;
  }

  public void setStatusListener(StatusListener statusListener)
  {
    this.statusListener = statusListener;
  }

  public void setPlaybackState(PlaybackState playbackState)
  {
    this.playbackState = playbackState;
  }

  public void setAudioSource(FrameSource2 audioSource)
  {
    this.audioSource = audioSource;
  }

  public void setVideoSource(FrameSource2 videoSource)
  {
    this.videoSource = videoSource;
  }

  public void setWebCamSource(FrameSource2 webCamSource)
  {
    this.webCamSource = webCamSource;
  }

  public void setOverlaySource(FrameSource2 overlaySource)
  {
    this.overlaySource = overlaySource;
  }

  /**
   * Sets where web cam frames are rendered.
   */
  public void setWebCamSink(FrameListener webCamSink)
  {
    this.webCamSink = webCamSink;
  }

  private void setupClock(StatusListener statusListener)
  {
    clock = new CompletionCallbackWrapper(this, statusListener);
  }

  public void play()
  {
    // Marks that play has been called once, which makes later seeks set the seeking flag.
    this.closed = true;

    // Controllers are rebuilt only after a seek or construction set startTime; a plain resume
    // keeps them.
    if (startTime != -1)
    {
      restartFromBeginning();
    }

    if (mainController != null)
    {
      mainController.start();
    }

    if (secondaryController != null)
    {
      secondaryController.start();
    }

    if (webCamController != null)
    {
      webCamController.start();
    }
  }

  public void pause()
  {
    if (mainController != null)
    {
      mainController.pause();
    }

    if (secondaryController != null)
    {
      secondaryController.pause();
    }

    if (webCamController != null)
    {
      webCamController.pause();
    }
  }

  public void stop()
  {
    if (mainController != null)
    {
      mainController.stop();
    }

    if (secondaryController != null)
    {
      secondaryController.stop();
    }

    if (webCamController != null)
    {
      webCamController.stop();
    }
  }

  public long getPosition()
  {
    // Before the first play, reports the pending start position.
    return mainController == null ? startTime : mainController.getPosition();
  }

  public boolean isPlaying()
  {
    return mainController != null && mainController.isRunning();
  }

  /**
   * Returns the first frame after seekPoint, or -1 when the stream ends before one.
   */
  public long findNextFrame(long seekPoint)
  {
    FrameSource frameSource = null;

    FrameSource imageSource = videoSource != null ? (FrameSource) videoSource
        .openAt(seekPoint) : new FrameFileReader(m_fileDirectory, seekPoint);

    TimedFrame frame = null;

    while ((frame = imageSource.nextFrame()) != null)
    {
      if (frame.getPosition() > seekPoint)
      {
        break;
      }
    }

    imageSource.close();

    return frame == null ? -1 : frame.getPosition();
  }

  public long seekTo(long position)
  {
    return seekTo(position, false);
  }

  /**
   * Does not restart playback.
   * 
   * @return Position of frame actually displayed. It may be before requested
   *         position.
   */
  public long seekTo(long position, boolean dropResult)
  {
    // Stopping and rebuilding happen on the next play(), since startTime is set here.
    if (closed)
    {
      seeking = true;
    }

    stop();

    this.startTime = position;

    // Find the previous nearest frame.

    long t1, t2, t3;

    t1 = System.currentTimeMillis();

    TimedFrame movieFrame = readMainFrame(position);

    t1 = System.currentTimeMillis() - t1;

    // Read a frame from the overlay stream.

    t2 = System.currentTimeMillis();

    TimedFrame dataFrame = readOverlayFrame(position);

    t2 = System.currentTimeMillis() - t2;

    // Read the web cam frame.

    t3 = System.currentTimeMillis();

    TimedFrame webCamFrame = null;

    if (webCamSink != null)
    {
      webCamFrame = readWebCamFrame(position);
    }

    t3 = System.currentTimeMillis() - t3;

    // Overlay and web cam frames are discarded when no main frame exists.
    if (movieFrame == null)
    {
      // Sorry, can't find a frame to show.

      return position;
    }

    // Display to the sink(s).

    frameSink.onFrame(movieFrame);

    audioSink.onFrame(dataFrame);

    if (webCamSink != null)
    {
      webCamSink.onFrame(webCamFrame);
    }

    // Plays a short audio preview from the seek point, capped by LimitedAudioStream at 100.
    if (this.audioSource != null && dropResult)
    {
      ByteSource byteSource = (ByteSource) this.audioSource.openAt(position);

      AudioPlayer audioPlayer = new AudioPlayer(new LimitedAudioStream(
          byteSource, 100), 0);

      audioPlayer.start();
    }

    return movieFrame.getPosition();
  }

  private TimedFrame readMainFrame(long position)
  {
    TimedFrame movieFrame;

    // Read an image frame.

    FrameSource imageSource = videoSource != null ? (FrameSource) videoSource
        .openAt(position) : new FrameFileReader(m_fileDirectory, position);

    movieFrame = imageSource.nextFrame();

    imageSource.close();
    return movieFrame;
  }

  /**
   * Opens at startTime, which seekTo has already set to the seek position.
   */
  private TimedFrame readWebCamFrame(long seekPoint)
  {
    TimedFrame webCamFrame = null;

    FrameSource webCamSource = null;

    if (this.webCamSource == null)
    {
      if (FrameFileReader.exists(m_fileDirectory + ".wc"))
      {
        webCamSource = new FrameFileReader(m_fileDirectory
            + ".wc", startTime);
      }
      else
      {
        webCamSource = new SingleFrameSource(new ImageFrame(null, startTime));
      }
    }
    else
    {
      webCamSource = (FrameSource) this.webCamSource.openAt(startTime);
    }

    webCamFrame = webCamSource.nextFrame();

    webCamSource.close();

    if (webCamFrame != null)
    {
      // A frame more than 100 ms after the seek point is treated as absent, so stale content is
      // not shown.
      if (webCamFrame.getPosition() - seekPoint > 100)
      {
        webCamFrame = null;
      }
    }
    return webCamFrame;
  }

  private TimedFrame readOverlayFrame(long position)
  {
    TimedFrame dataFrame;

    FrameSource dataSource = overlaySource != null ? (FrameSource) overlaySource
        .openAt(position) : new VideoFileUtils(m_fileDirectory, position);

    dataFrame = dataSource.nextFrame();

    dataSource.close();

    if (dataFrame != null)
    {
      // Same 100 ms tolerance as for the web cam frame.
      if (dataFrame.getPosition() - position > 100)
      {
        dataFrame = null;
      }
    }
    return dataFrame;
  }

  private void restartFromBeginning()
  {
    // Show blank, so any previously shown frame is cleared.

    frameSink.onFrame(new ImageFrame(null, 0));

    ByteSource audioStream = null;

    if (audioSource == null)
    {
      // An empty name never looks for an audio file.
      boolean audioAvailable = m_fileDirectory.length() > 0
          && TempDirectory.audioFile(m_fileDirectory).exists();

      audioStream = audioAvailable ? AudioUtil.openSource(m_fileDirectory,
          startTime) : null;

      if (audioStream == null && playbackState == null)
      {
        Logger.debug("Playing without audio since none found.");
      }
    }
    else
    {
      audioStream = (ByteSource) audioSource.openAt(startTime);
    }

    FrameSource imageSource = null;

    if (videoSource == null)
    {
      imageSource = new FrameFileReader(m_fileDirectory, startTime);
    }
    else
    {
      imageSource = (FrameSource) videoSource.openAt(startTime);
    }

    FrameSource dataSource = null;

    if (overlaySource == null)
    {
      if (VideoFileUtils.exists(m_fileDirectory))
      {
        dataSource = new VideoFileUtils(m_fileDirectory, startTime);
      }
    }
    else
    {
      dataSource = (FrameSource) overlaySource.openAt(startTime);
    }

    FrameSource webCamSource = null;

    if (webCamSink != null)
    {
      if (this.webCamSource == null)
      {
        if (FrameFileReader.exists(m_fileDirectory
            + ".wc"))
        {
          webCamSource = new FrameFileReader(m_fileDirectory
              + ".wc", startTime);
        }
        else
        {
          webCamSource = new SingleFrameSource(new ImageFrame(null, startTime));
        }
      }
      else
      {
        webCamSource = (FrameSource) this.webCamSource.openAt(startTime);
      }
    }

    // Start movie and audio rendering.

    PlaybackState state = this.playbackState;

    // Without an external state, audio drives the clock when present; otherwise wall time does.
    if (state == null)
    {
      if (audioStream != null)
      {
        audioPlayer = new AudioPlayer(audioStream, startTime);

        state = audioPlayer;
      }
      else
      {
        state = new ElapsedTimer(startTime);
      }
    }

    SyncedReader movieReader = new SyncedReader(frameSink, imageSource)
        .setFallbackEnabled(playing);

    // All controllers share one state, so pausing or stopping it affects every stream.
    mainController = new PlaybackController(state, movieReader, this.clock);

    if (statusListener != null)
    {
      mainController.addListener(statusListener);
    }

    if (dataSource != null)
    {
      FrameCursor dataCursor = new FrameCursor(audioSink, dataSource);

      secondaryController = new PlaybackController(state, dataCursor, null);
    }

    // Web cam rendering.

    if (webCamSink != null)
    {
      SyncedReader reader = new SyncedReader(webCamSink, webCamSource)
          .setFallbackEnabled(false);

      webCamController = new PlaybackController(state, reader, null);
    }

    // Cleared so a later play() resumes instead of rebuilding, until the next seek.
    startTime = -1;
  }
}
