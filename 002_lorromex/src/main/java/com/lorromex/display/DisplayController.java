package com.lorromex.display;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.sound.sampled.TargetDataLine;

import com.lorromex.FrameConsumer;
import com.lorromex.LevelListener;
import com.lorromex.ProgressListener;
import com.lorromex.common.StatusListener;

/**
 * Controls a display that shows frames, plays back recorded media from an offset and exposes its
 * display items.
 */
public interface DisplayController {

  void setVisible(boolean visible);

  void reset();

  void setSource(String key, FrameConsumer consumer);

  boolean offerFrame(BufferedImage frame, int millis);

  void addListener(StatusListener listener);

  void pause();

  /**
   * Starts playback at videoOffset, with the given line, reporting status, level and progress to
   * the listeners passed in.
   */
  void startPlayback(long videoOffset, TargetDataLine line, StatusListener listener, LevelListener levelListener, ProgressListener progressListener);

  void attachLine(TargetDataLine line, LevelListener levelListener);

  void stop();

  void close();

  void seek(long videoOffset, boolean playback, StatusListener listener);

  boolean isRunning();

  void setEnabled(boolean enabled);

  void setImage(BufferedImage image);

  List getItems();

  void showItem(String key, DisplayItem value);

}
