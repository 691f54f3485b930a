package com.lorromex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lorromex.common.StatusListener;
import com.lorromex.common.ThreadUtil;

/**
 * Drives a seekable source from a playback state using a background position
 * task.
 */
public class PlaybackController
{
  PlaybackState state;

  Seekable source;
  private PositionTask positionTask;
  StatusListener callback;

  /**
   * Copy-on-write so listeners can be added while the position task iterates.
   */
  List listeners = new CopyOnWriteArrayList();

  long lastTime;

  public PlaybackController(PlaybackState state, Seekable source,
      StatusListener callback)
  {
    this.state = state;
    this.source = source;
    this.callback = callback;
  }

  public void addListener(StatusListener listener)
  {
    if (listener == null)
      return;

    listeners.add(listener);
  }

  /**
   * Starts the shared state first, then creates the position task once; later calls only resume
   * the state.
   */
  public void start()
  {
    state.start();

    if (positionTask == null)
    {
      positionTask = new PositionTask(this);
      positionTask.start();
    }
  }

  public void pause()
  {
    state.pause();
  }

  public void stop()
  {
    state.stop();

    // The task field is not cleared here, so a later start() does not create a new task.
    ThreadUtil.stopThread(positionTask, "Taskrunner", true);
  }

  public boolean isRunning()
  {
    return state.isRunning();
  }

  public long getPosition()
  {
    return state.getPosition();
  }
}
