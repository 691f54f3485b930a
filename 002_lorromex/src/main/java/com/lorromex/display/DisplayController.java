/*
 * Declares the capture display controller as a set of abstract operations plus default methods
 * that forward to them under other names. The first group of defaults is one naming scheme, the
 * block after "The names the recording controls use" is another, and both reach the same abstract
 * calls. An implementer writes only the abstract methods. seek and truncateCapture have no alias
 * and must be called directly.
 */
package com.lorromex.display;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.sound.sampled.TargetDataLine;

import com.lorromex.FrameListener;
import com.lorromex.LevelListener;
import com.lorromex.ProgressListener;
import com.lorromex.common.StatusListener;

public interface DisplayController {

  /**
   * setVisible, setFullScreen and setFramelessMode all reach showFullscreenMessage, so an
   * implementation cannot tell which of them was called.
   */
  default void setVisible(boolean visible) { showFullscreenMessage(visible); }

  default void reset() { refreshDisplay(); }

  default void setSource(String key, FrameListener consumer) { setPositionListener(key, consumer); }

  default boolean offerFrame(BufferedImage frame, int millis) { return offerWebCamFrame(frame, millis); }

  default void addListener(StatusListener listener) { play(listener); }

  /**
   * The no-argument pause is a full pause, the same as pause(true).
   */
  default void pause() { stopCapture(true); }

  default void startPlayback(long videoOffset, TargetDataLine line, StatusListener listener, LevelListener levelListener, ProgressListener progressListener) { startCapture(videoOffset, line, listener, levelListener, progressListener); }

  default void attachLine(TargetDataLine line, LevelListener levelListener) { setInternalAudio(line, levelListener); }

  /**
   * stop only clears internal audio and does not reach stopCapture.
   */
  default void stop() { clearInternalAudio(); }

  default void close() { dispose(); }

  void seek(long videoOffset, boolean playback, StatusListener listener);

  default boolean isRunning() { return hasOverlay(); }

  /**
   * The flag is passed straight through as fullPause, so setEnabled(false) becomes
   * stopCapture(false).
   */
  default void setEnabled(boolean enabled) { stopCapture(enabled); }

  default void setImage(BufferedImage image) { sendFrame(image); }

  default List getItems() { return getMarkPositions(); }

  default void showItem(String key, DisplayItem value) { forwardEvent(key, value); }

  // The capture controller's own names.

  void showFullscreenMessage(boolean show);

  void setInternalAudio(TargetDataLine internalAudio, LevelListener internalListener);

  void clearInternalAudio();

  void startCapture(long pos, TargetDataLine line, StatusListener callback, LevelListener levelLsn, ProgressListener progressLsn);

  void setPositionListener(String name, FrameListener cons);

  boolean offerWebCamFrame(BufferedImage image, int waitTime);

  void play(StatusListener callback);

  void truncateCapture();

  /**
   * Reached from pause(), pause(boolean) and setEnabled.
   */
  void stopCapture(boolean fullPause);

  void refreshDisplay();

  boolean hasOverlay();

  void forwardEvent(String type, DisplayItem source);

  void sendFrame(BufferedImage image);

  List getMarkPositions();

  void dispose();

  // The names the recording controls use.

  default void resume(StatusListener callback) { play(callback); }

  default void pause(boolean fullPause) { stopCapture(fullPause); }

  default void start(long pos, TargetDataLine line, StatusListener callback, LevelListener levelLsn, ProgressListener progressLsn) { startCapture(pos, line, callback, levelLsn, progressLsn); }

  default void startWithSource(TargetDataLine line, LevelListener levelLsn) { setInternalAudio(line, levelLsn); }

  default void setFullScreen(boolean on) { showFullscreenMessage(on); }

  default void setFramelessMode(boolean on) { showFullscreenMessage(on); }

  default boolean addWebcamFrame(BufferedImage image, int waitTime) { return offerWebCamFrame(image, waitTime); }

  default void setWebCamConsumer(String name, FrameListener cons) { setPositionListener(name, cons); }

  default List getMarkers() { return getMarkPositions(); }

  default boolean isAnnotating() { return hasOverlay(); }

  default void shutdown() { dispose(); }
}
