/*
 * Runs one screen capture on a background thread and records its result. run() restores earlier
 * capture details when they exist, picks the capture region and microphone, builds a
 * CaptureSession from the values given through the setters, attaches a display listener and starts
 * recording. It then waits on this object's monitor until onDone() sets ended and notifies, or
 * until the thread is interrupted, and afterwards detaches the listener and closes the session.
 * While recording, onProgress() keeps durationMS current and reports each new whole second to the
 * TaskReporter. onDone() either saves the capture details and reports the length and frame size,
 * or clears the stored data.
 */
package com.lorromex.capture.tasks;

import com.lorromex.CaptureDetails;
import com.lorromex.VideoFileUtils;
import com.lorromex.RecorderBase;
import com.lorromex.capture.AudioDeviceManager;
import com.lorromex.capture.AudioLineFactory;
import com.lorromex.capture.AudioLineManager;
import com.lorromex.capture.CaptureMarker;
import com.lorromex.capture.CaptureSession;
import com.lorromex.capture.CaptureSettings;
import com.lorromex.capture.Preferences;
import com.lorromex.common.AudioMixers;
import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.StateChangeListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

/**
 * Performs recording in a background thread
 */
public class RecordingTask implements RunnableTask,StatusListener,Runnable
{
  /**
   * Name of the capture being recorded
   */
  protected String captureName;

  /**
   * Live recording used by this task
   */
  protected CaptureSession recorder;

  /**
   * Save off capture settings so we can remember later
   */
  protected CaptureSettings captureSource;

  /**
   * Stored here and written into new CaptureDetails by onDone() when no earlier details were
   * found.
   */
  private String directory;
  private int frameRate;
  /**
   * Passed to the session as its limit; when earlier details are found it becomes their frame
   * count times 1000, so a count of 300 gives 300000.
   */
  private long maxDurationMS;
  private Dimension captureSize;
  private Dimension outputSize;
  /**
   * When false, run() clears any stored data for captureName before it looks for earlier details.
   */
  private boolean resume;
  TaskReporter listener;
  private boolean audioEnabled;
  boolean trackMouse;
  boolean showCursor;
  boolean highlightClicks;
  /**
   * Recorded length so far: loaded from earlier details, passed to the session at start, and
   * advanced by onProgress().
   */
  protected long durationMS;
  /**
   * Details found on disk for captureName; null on a fresh capture, in which case onDone() builds
   * and saves new ones.
   */
  private CaptureDetails savedDetails;
  private int scale=0;
  private Dimension areaSize;
  private String inputName;
  private String filePath;
  private String sessionId;
  protected FrameDisplayProperties settings;
  Dimension lastSize;
  boolean finished;
  boolean ready;
  /**
   * Guarded by this object's monitor: only onDone() sets it, and run() waits until it is true.
   */
  private boolean ended;
  /**
   * Kept so run() can detach the same listener from settings once recording ends.
   */
  StateChangeListener displayListener;

  private boolean keepAudio;
  private boolean keepVideo;

  //by default always use new recorder, otherwise a
  //shared static one
  private static RecorderBase sharedRecorder;

  /**
   * Receives session events; defaults to an adapter over this task and can be replaced through
   * setProgressListener() before run().
   */
  private CaptureMarker progressListener=new CaptureTaskAdapter(this);

  private AudioLineFactory outputFilter;

  /**
   * Only stores the values; nothing is read from disk or started until run().
   */
  public RecordingTask(String captureName,String dir,int frameRate,long maxDurationMS,Dimension captureSize,Dimension outputSize,boolean resume,TaskReporter l)
  {
    this.captureName=captureName;
    this.directory=dir;
    this.listener=l;
    this.frameRate=frameRate;
    this.maxDurationMS=maxDurationMS;
    this.captureSize=captureSize;
    this.outputSize=outputSize;
    this.resume=resume;
  }

  /**
   * The setters below must be called before run(), which hands their values to the session when it
   * is built.
   */
  public void setAudioEnabled(boolean audioEnabled)
  {
    this.audioEnabled = audioEnabled;
  }

  public void setTrackMouse(boolean trackMouse)
  {
    this.trackMouse = trackMouse;
  }

  public void setHighlightClicks(boolean highlightClicks)
  {
    this.highlightClicks = highlightClicks;
  }

  public void setShowCursor(boolean showCursor)
  {
    this.showCursor = showCursor;
  }

  public void setProgressListener(CaptureMarker listener)
  {
    this.progressListener = listener;
  }

  public void setSettings(FrameDisplayProperties settings)
  {
    this.settings=settings;
  }

  public RecordingTask setAreaSize(Dimension d)
  {
     this.areaSize=d;
     return this;
  }

  public RecordingTask setInputName(String inputName)
  {
    this.inputName=inputName;
    return this;
  }

  public RecordingTask setFilePath(String filePath)
  {
    this.filePath=filePath;
    return this;
  }

  public RecordingTask setSessionId(String sessionId)
  {
    this.sessionId=sessionId;
    return this;
  }

  public RecordingTask setScale(int s)
  {
    scale=s;
    return this;
  }

  public void setKeepVideo (boolean keepVideo)
  {
    this.keepVideo = keepVideo;
  }

  /**
   * Prepare recorder, attach a listener to the display settings, then wait until done
   */
  public void run()
  {
    boolean failed = false;
    try
    {
        //check for previous in progress
        //if we're resuming, just reuse those settings
        //otherwise wipe them clean to start fresh
        Toolkit.getDefaultToolkit().getScreenSize();
        // A fresh Preferences object is made on each run and holds the region and mic name handed
        // to the session.
        captureSource=new Preferences();

        // Clearing first means a fresh start does not pick up details left by an earlier capture
        // of the same name.
        if (!resume)
        {
            Logger.debug((Object) ("Clearning any previous screencast with name: "+captureName));
            TempDirectory.clearAll(captureName);
        }

        boolean settingsLoaded=false;

        if (TempDirectory.dataFile (captureName).exists())
        {
            // Resuming: the duration, frame rate and limit come from the saved details, and the
            // mic name is kept in their comment field.
            savedDetails=new CaptureDetails(captureName);
            durationMS=savedDetails.getDuration();
            frameRate=savedDetails.getFrameRate();
            maxDurationMS=savedDetails.getFrameCount() * 1000;
            String micName=savedDetails.getComment();

            // Click highlighting is turned on only when mouse tracking is on and no video file
            // exists yet for this name.
            this.highlightClicks=this.trackMouse&&!VideoFileUtils.exists(captureName);


            Logger.debug((Object) ("Found previous details for name:"+captureName));
            Logger.debug((Object) ("durationMS:"+durationMS));
            Logger.debug((Object) ("micName:"+micName));
            Logger.debug((Object) ("trackMouse:"+trackMouse));
            Logger.debug((Object) ("frameRate:"+frameRate));
            Logger.debug((Object) ("maxDurationSec:" + maxDurationMS / 1000));
            settingsLoaded = true;

            // A saved mic other than "NONE" must still be among the available mixers; if not, the
            // task cancels before anything is attached, so there is nothing to detach.
            if (micName != null && !micName.equals("NONE"))
            {
                Map mixers=AudioMixers.getAvailableMixers();
                if (micName != null && !mixers.containsKey(micName))
                {
                    Logger.debug((Object) ("Failed to find previously used mic: " + micName));
                    listener.cancel();
                    return;
                }
            }

            // The saved name, which may be null or "NONE", becomes the starting choice checked
            // again below.
            captureSource.setFileName(micName);
        }//end if previous data


        RecorderBase encoder=createRecorder();
        AudioDeviceManager audioManager=new AudioLineManager( );


        //first put in default size
        //it will be used below if nothing else to get size
        if (captureSource.getRegion()==null)
        {
             // Without a region, the capture size or 640x480 is placed at (50,50), so a null
             // captureSize gives the rectangle (50,50,640,480).
             Dimension d=captureSize!=null?captureSize:new Dimension(640,480);
             Rectangle defaultArea=new Rectangle(new Point(50,50),d);
             Logger.debug((Object) ("Setting default area: "+defaultArea));
             captureSource.setRegion(defaultArea);
        }

        // A default settings object is made here when none was set, since it is read below.
        if (settings==null) settings=new FrameDisplayProperties();
        // With the usecapturesize flag on, the region keeps its location but takes captureSize.
        if (captureSize!=null&&settings.getBoolean("captureframe", "usecapturesize", false))
        {
             Rectangle existing=captureSource.getRegion();
             Point loc=existing!=null?existing.getLocation():new Point();
             Rectangle defaultArea=new Rectangle(loc,captureSize);
             Logger.debug((Object) ("Told to use capture size so setting area: "+defaultArea));
             captureSource.setRegion(defaultArea);
        }


        String micName=captureSource.getFileName();

        // A named mic whose device is no longer available is dropped.
        if (micName != null && !micName.equals("NONE") && !audioManager.isDeviceAvailable(micName))
        {
            Logger.debug((Object) ("Removing previous mic since we can no longer get line for it: "+micName));
            captureSource.setFileName(null);
        } 



        // Only a fresh start falls back to the default device; a resumed capture whose mic was
        // dropped keeps a null mic name.
        if (captureSource.getFileName()==null&&!settingsLoaded)
        {
            micName=audioManager.getDeviceName();
            Logger.debug((Object) ("Setting default mic: "+micName));
            captureSource.setFileName(micName);
        }


        // Every setter value is handed to the session here, so later calls to the setters do not
        // reach it.
        this.recorder=new CaptureSession(captureName,settings,audioManager,encoder,captureSource,progressListener,frameRate,maxDurationMS);
        recorder.setTrackMouse(trackMouse);
        recorder.setScale(scale);
        recorder.setAreaSize(areaSize);
        recorder.setOutputSize(outputSize);
        recorder.setInputName(inputName);
        recorder.setFilePath(filePath);
        recorder.setSessionId(sessionId);
        recorder.setKeepAudio(keepAudio);
        recorder.setKeepVideo(keepVideo);
        recorder.setOutputFilter(outputFilter);

        // The listener is stored in a field so the cleanup after the wait can remove it.
        settings.addListener(displayListener=new DisplayStateHandler(this));

        // The session's start can clear a pending interrupt (the JDK's font loading does), so one
        // that came before it is set again after it.
        boolean interrupted = Thread.interrupted();
        startRecording();
        if (interrupted) Thread.currentThread().interrupt();
    }
    catch (Exception x)
    {
        // Any failure cancels through the listener and marks the run failed, so the wait below is
        // skipped and cleanup follows at once.
        Logger.error(x);
        listener.cancel();
        failed = true;
    }

    try
    {
       synchronized(this)
       {
          // Blocks until onDone() calls notify() or the thread is interrupted; either way the
          // listener is removed and the recorder closed. A failed start does not wait.
          if (!failed) while (!ended) wait();
       }
    }
    catch (InterruptedException ie)
    {
        Logger.debug((Object) "We're inturrupted so must be time to stop");
    }

    // Cleanup runs after a normal end, an interrupt or a failed start.
    if (displayListener!=null) settings.removeListener(displayListener);

    if (recorder!=null)
    {
         recorder.close();
    }

  }

  protected void startRecording()
  {
    // A resumed capture passes its saved resolution; a fresh one passes null.
    Dimension d = savedDetails!=null?savedDetails.getResolution():null;
    recorder.start(durationMS, durationMS, d, this,audioEnabled);
  }

  protected RecorderBase createRecorder()
  {
    // Uses the static shared recorder when one is set, otherwise a new EncoderFactory bound to
    // this task.
    RecorderBase recorder;
    if (sharedRecorder!=null)
    {
        recorder=sharedRecorder;
    }
    else
    {
        recorder=new EncoderFactory(this);
    }
    return recorder;
  }

  public void onProgress(long currentMS)
  {
    //report only when a new whole second is reached
    if (currentMS/1000>durationMS/1000)
    {
        listener.showError((int)currentMS/1000);
    }
    //record the latest value
    durationMS = currentMS;
  }

  public void onDone(boolean ok)
  {
    try
    {
    int seconds=0;
    int rate=recorder.getFrameRate();
    // The size string falls back to the screen size when the session has no frame size, giving a
    // form such as "1280x720".
    Dimension d=recorder.getFrameSize();
    if (d==null)
    {
        d=Toolkit.getDefaultToolkit().getScreenSize();
    }
    String size=(int) d.getWidth() + "x" + (int) d.getHeight();
    if (ok && durationMS != 0)
    {
        AudioFormat fmt = recorder.getAudioFormat();
        String mic = recorder.getComment();
        // A fresh capture builds and saves new details; a resumed one updates only the resolution
        // and duration of the loaded details.
        if (savedDetails==null)
        {
            new CaptureDetails(captureName, directory, "", "", durationMS, size, fmt, rate, (int) (maxDurationMS / 1000), mic).save();
        }
        else
        {
            savedDetails.setResolution(d);
            savedDetails.setDuration(durationMS);
            savedDetails.save();
        }

        seconds = (int) (durationMS / 1000);
        //round up if less then one sec
        if (durationMS > 0 && seconds == 0)
        {
            seconds = 1;
        }
    }
    else
    {
        //clear if not ok or 0 length
        TempDirectory.clearAll (captureName);
    }

    // A failed or zero-length capture reports 0 seconds with the size.
    if (listener!=null)
    {
        listener.reportResult(seconds,size);
    }
    }
    catch (Exception x)
    {
        Logger.error(x);
    }

    // This runs after the try block, so run() stops waiting even when saving or reporting throws.
    synchronized(this)
    {
       ended=true;
       notify();
    }

  }
}
