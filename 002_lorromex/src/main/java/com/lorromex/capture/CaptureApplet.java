/*
 * Reads the applet's page parameters into settings fields and then starts import, export, capture
 * and playback tasks on the inherited task executor. readParameters fills each field through a
 * setter that logs the value and parses it. If loadLastCapture is set, it also searches the temp
 * dir for a stored capture and makes that capture the current one. runPendingActions then submits
 * a task for each action parameter that is present, and that parameter's value is the task's
 * callback name. The capture id is the state they share: it is set from parameters or by the
 * search, and export, capture and playback all read it.
 */
package com.lorromex.capture;

import com.lorromex.AudioCapture;
import com.lorromex.AudioUtils;
import com.lorromex.CaptureDetails;
import com.lorromex.capture.tasks.PlaybackTask;
import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.common.AppletParamNames;
import com.lorromex.common.JsBridge;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;
import com.lorromex.display.FrameDisplayProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("serial")
public class CaptureApplet extends BaseApplet {

  private boolean m_autoStart;
  private String m_captureId;
  private String m_captureTitle;
  private boolean m_continueOk;
  private String m_captureSize;
  private Dimension m_maxCaptureSize;
  /**
   * Null when the frameRate parameter is zero or negative (see setFrameRate), so callers must
   * handle null.
   */
  private Integer m_frameRate;
  /**
   * Null unless the parameter is positive; the default of -1 is stored as null.
   */
  private Integer m_maxCaptureSec;
  private boolean m_showHalo;
  private boolean m_showClicks;
  private boolean m_showMouse = true;
  private boolean m_showWebCam = true;
  private boolean m_removeAudio;
  private String m_toggleRecordHotKey;
  private String m_toggleAnnotateHotKey;
  private String m_doneHotKey;
  private Dimension m_minResizeSize;
  private int m_countDownSec;
  private boolean m_smoothMouse;
  /**
   * Only assigned when loadLastCapture is set and m_certDenied is false; it is "" when no valid
   * capture name was found.
   */
  private String m_lastCaptureId;
  private String m_demoId;
  /**
   * Stopped and cleared in destroy.
   */
  private ImageServer m_imgServer;
  private String m_filePath;

  /**
   * Null means no playback size was given; set from a "WxH" string by setPlaybackSize.
   */
  private Dimension m_playbackSize = null;
  /**
   * Stays black unless setPlaybackColor gets a string in the form it accepts.
   */
  private Color m_playbackColor = Color.BLACK;
  private boolean m_playbackShadow = false;
  private boolean m_playbackStretch = true;
  private String m_captionsName;

  @Override
  protected String getAppletName() {
    return "CaptureApplet";
  }

  /**
   * Setters run in order, so setCaptureId has already set the id by the time the last-capture
   * search calls getCaptureId. Any setter that parses text can throw on malformed input, and that
   * aborts the rest of this method.
   */
  @Override
  protected void readParameters() {
    setAutoStart(m_paramHelper.getBoolean(AppletParamNames.autoStart, false));
    setCaptureId(m_paramHelper.getString(AppletParamNames.captureId, "default"));
    setCaptureTitle(m_paramHelper.getString(AppletParamNames.captureTitle, ""));
    setCaptureSize(m_paramHelper.getString(AppletParamNames.captureSize));
    // "1024x768" is parsed into a 1024 by 768 Dimension.
    setMaxCaptureSize(m_paramHelper.getString(AppletParamNames.maxCaptureSize, "1024x768"));
    setShowClicks(m_paramHelper.getBoolean(AppletParamNames.showClicks, true));
    setShowHalo(m_paramHelper.getBoolean(AppletParamNames.showHalo, true));
    setPlaybackSize(m_paramHelper.getString(AppletParamNames.playbackSize));
    setPlaybackColor(m_paramHelper.getString(AppletParamNames.playbackBackgroundColor, "rgb(0,0,0)"));
    setPlaybackStretch(m_paramHelper.getBoolean(AppletParamNames.playbackStretch, true));
    setPlaybackShadow(m_paramHelper.getBoolean(AppletParamNames.playbackShadow, false));
    setContinueOk(m_paramHelper.getBoolean(AppletParamNames.continueOk, false));
    // A frame rate of 0 or less is stored as null.
    setFrameRate(m_paramHelper.getInteger(AppletParamNames.frameRate, 5));
    setMaxCaptureSec(m_paramHelper.getInteger(AppletParamNames.maxCaptureSec, -1));
    setToggleRecordHotKey(m_paramHelper.getString(AppletParamNames.toggleRecordHotKey));
    setToggleAnnotateHotKey(m_paramHelper.getString(AppletParamNames.toggleAnnotateHotKey));
    setDoneHotKey(m_paramHelper.getString(AppletParamNames.doneHotKey));
    setMinResizeSize(m_paramHelper.getString(AppletParamNames.minResizeSize));
    setCountDownSec(m_paramHelper.getInteger(AppletParamNames.countDownSec, 0));
    setSmoothMouse(m_paramHelper.getBoolean(AppletParamNames.smoothMouse, false));
    // Audio parms
    setMicAmplify(m_paramHelper.getString(AppletParamNames.micAmplify, "0"));
    setMaxSampleRate(m_paramHelper.getString(AppletParamNames.maxAudioSampleRate, "44100"));
    setDemoId(m_paramHelper.getString(AppletParamNames.demoId));
    setFilePath(m_paramHelper.getString(AppletParamNames.filePath));
    // When true and no channel parameter is given, the search checks only the current capture id,
    // not every name in the temp dir.
    boolean isDefaultOrStaticChecked = m_paramHelper.getBoolean(AppletParamNames.checkDefault, false);

    if (m_paramHelper.getBoolean(AppletParamNames.loadLastCapture, false)) {
      // When m_certDenied is true no search runs, and m_captureId keeps the value from the
      // captureId parameter.
      if (!m_certDenied) {
        // Look for the first valid capture name
        m_lastCaptureId = "";
        List<String> channelNames = null;
        // An explicit "channel" parameter takes precedence
        String userGivenChannel = getParameter("channel");
        if (userGivenChannel != null) {
          // Listing the channel's files registers it with the temp dir, as setCaptureId does.
          m_tmpDir.listPrefixed(userGivenChannel);
          channelNames = Collections.singletonList(userGivenChannel);
        } else {
          if (isDefaultOrStaticChecked) {
            // Only check the current capture id
            channelNames = Collections.singletonList(getCaptureId());
          } else {
            // The order of this list decides which valid name wins, because the loop stops at the
            // first valid one.
            channelNames = m_tmpDir.listAll();
          }
        }
        // An exception for one name is logged and the loop moves on to the next name; it does not
        // end the search.
        for (String channelName : channelNames) {
          try {
            Logger.info("Verifying capture name: " + channelName);
            if (!CaptureDetails.isValid(channelName)) {
              Logger.info("Ignoring invalid name: " + channelName);
              continue;
            }
            // Remember the first valid name and stop searching
            m_lastCaptureId = channelName;
            break;
          } catch (Exception ioe) {
            Logger.error("Failed to find details for name:" + channelName, ioe);
          }
        }
        Logger.info("After searching this is last details we found: " + (m_lastCaptureId.length() > 0 ? m_lastCaptureId : "(NONE)"));
        // The capture found, "" for none, is the applet's capture: the id getCaptureId gives the
        // page and that playback and export use.
        m_captureId = m_lastCaptureId;
      }
    }
  }

  @Override
  protected boolean needsCallbackRegistration() {
    return true;
  }

  @Override
  protected void runPendingActions() {

    // Each action parameter holds a callback name, and a null value means the action is not
    // requested. The tasks are submitted in the order import, export, capture, playback.
    String doSOMImport = m_paramHelper.getString(AppletParamNames.doSOMImport);
    if (doSOMImport != null) {
      startSomImport(doSOMImport);
    }

    String doSOMExport = m_paramHelper.getString(AppletParamNames.doSOMExport);
    if (doSOMExport != null) {
      startSomExport(doSOMExport, getCaptureId());
    }

    String doCapture = m_paramHelper.getString(AppletParamNames.doCapture);
    if (doCapture != null) {
      startCapture(doCapture);
    }

    String doPlayback = m_paramHelper.getString(AppletParamNames.doPlayback);
    if (doPlayback != null) {
      startPlaybackWithCallback(doPlayback);
    }
  }

  // Called when the applet is destroyed
  @Override
  public synchronized void destroy() {
    super.destroy();
    if (m_imgServer != null) {
      m_imgServer.stop();
      m_imgServer = null;
    }
    Logger.info("Destroy done.");
  }

  public JsBridge getJsCallBack() {
    return m_jsCallBack;
  }

  public boolean isAutoStart() {
    return m_autoStart;
  }

  public void setAutoStart(boolean autoStart) {
    Logger.info("Setting autoStart: " + autoStart);
    m_autoStart = autoStart;
  }

  public String getCaptureId() {
    return m_captureId;
  }

  public void setCaptureId(String captureId) {
    // A null id throws NullPointerException here; readParameters always passes a non-null value
    // because it supplies the default "default".
    if (captureId.equalsIgnoreCase("UNIQUE")) {
      // This is whole seconds from the clock: for example, 123456789 ms gives "123456". Two calls
      // within the same second produce the same id.
      captureId = String.valueOf(System.currentTimeMillis() / 1000);
      Logger.info("Generating unique captureId: " + captureId);
    }
    Logger.info("Setting captureId: " + captureId);
    m_captureId = captureId;
    // The files of a capture made earlier are looked up by its id in the applet's temp dir:
    // listing them registers the id there (startCapture registers the id of a new capture), so an
    // id with no files has no temp dir.
    if (m_tmpDir != null)
      m_tmpDir.listPrefixed(captureId);
  }

  public String getCaptureTitle() {
    return m_captureTitle;
  }

  public void setCaptureTitle(String captureTitle) {
    Logger.info("Setting captureTitle: " + captureTitle);
    m_captureTitle = captureTitle;
  }

  public String getCaptureSize() {
    return m_captureSize;
  }

  public void setCaptureSize(String captureSize) {
    Logger.info("Setting captureSize: " + captureSize);
    m_captureSize = captureSize;
  }

  public Dimension getMaxCaptureSize() {
    return m_maxCaptureSize;
  }

  public void setMaxCaptureSize(String maxCaptureSize) {
    Logger.info("Setting maxCaptureSize: " + maxCaptureSize);
    // Null or "" clears the limit instead of failing.
    if (maxCaptureSize == null || maxCaptureSize.length() == 0) {
      m_maxCaptureSize = null;
    } else {
      // The string is split on a lowercase "x" only. "800x600" gives 800 and 600. "800X600" has no
      // second part and throws ArrayIndexOutOfBoundsException, and non-digits throw
      // NumberFormatException.
      String[] split = maxCaptureSize.split("x");
      m_maxCaptureSize = new Dimension(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
    }
  }

  public boolean isContinueOk() {
    return m_continueOk;
  }

  public void setContinueOk(boolean continueOk) {
    Logger.info("Setting continueOk: " + continueOk);
    m_continueOk = continueOk;
  }

  public Integer getFrameRate() {
    return m_frameRate;
  }

  public void setFrameRate(int frameRate) {
    Logger.info("Setting frameRate: " + frameRate);
    // Zero or negative values are stored as null.
    this.m_frameRate = frameRate > 0 ? frameRate : null;
  }

  public Integer getMaxCaptureSec() {
    return m_maxCaptureSec;
  }

  public void setMaxCaptureSec(int maxCaptureSec) {
    Logger.info("Setting maxCaptureSec: " + maxCaptureSec);
    // The same rule applies here: a value of 0 or less becomes null.
    this.m_maxCaptureSec = maxCaptureSec > 0 ? maxCaptureSec : null;
  }

  public boolean isShowClicks() {
    return m_showClicks;
  }

  public void setShowClicks(boolean showClicks) {
    Logger.info("Setting showClicks: " + showClicks);
    m_showClicks = showClicks;
  }

  public boolean isShowHalo() {
    return m_showHalo;
  }

  public void setShowHalo(boolean showHalo) {
    Logger.info("Setting showHalo: " + showHalo);
    m_showHalo = showHalo;
  }

  public void setPlaybackSize(String playbackSize) {
    Logger.info("Setting playbackSize: " + playbackSize);
    if (playbackSize == null || playbackSize.length() == 0) {
      m_playbackSize = null;
    } else {
      String[] split = playbackSize.split("x");
      // The parsing matches setMaxCaptureSize: a lowercase "x" separator, and malformed text
      // throws.
      m_playbackSize = new Dimension(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
    }
  }

  /**
   * Set playback color.
   * 
   * @param captureColor
   *          rgb(int,int,int[,int]); anything else is ignored.
   */
  public void setPlaybackColor(String captureColor) {
    if (captureColor == null || !captureColor.startsWith("rgb(") || !captureColor.endsWith(")")) {
      return;
    }
    // For "rgb(10,20,30)", the text between "rgb(" and ")" is "10,20,30", which splits into three
    // parts.
    String[] split = captureColor.substring(4, captureColor.length() - 1).split(",");
    // Fewer than three parts leave the current color unchanged.
    if (split.length < 3) {
      return;
    }
    if (split.length == 3) {
      m_playbackColor = new Color(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
    } else {
      // Four parts give a color with alpha. Parts after the fourth are ignored. A part with
      // spaces, such as " 20", throws NumberFormatException, and a value outside 0–255 makes Color
      // throw IllegalArgumentException.
      m_playbackColor = new Color(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]), Integer.valueOf(split[3]));
    }
  }

  public void setPlaybackShadow(boolean showShadow) {
    this.m_playbackShadow = showShadow;
  }

  public void setPlaybackStretch(boolean stretch) {
    this.m_playbackStretch = stretch;
  }

  public String getToggleRecordHotKey() {
    return m_toggleRecordHotKey;
  }

  public String getToggleAnnotateHotKey() {
    return m_toggleAnnotateHotKey;
  }

  public void setToggleRecordHotKey(String toggleRecordHotKey) {
    Logger.info("Setting toggleRecordHotKey: " + toggleRecordHotKey);
    m_toggleRecordHotKey = toggleRecordHotKey;
  }

  public void setToggleAnnotateHotKey(String toggleAnnotateHotKey) {
    Logger.info("Setting toggleAnnotateHotKey: " + toggleAnnotateHotKey);
    m_toggleAnnotateHotKey = toggleAnnotateHotKey;
  }

  public String getDoneHotKey() {
    return m_doneHotKey;
  }

  public void setDoneHotKey(String doneHotKey) {
    Logger.info("Setting doneHotKey: " + doneHotKey);
    m_doneHotKey = doneHotKey;
  }

  public void setMinResizeSize(String minResizeSize) {
    Logger.info("Setting minResizeSize: " + minResizeSize);
    // Null or "" leaves m_minResizeSize null; otherwise the value is parsed as a "WxH" string like
    // the other sizes.
    if (minResizeSize == null || minResizeSize.length() == 0) {
      m_minResizeSize = null;
    } else {
      String[] split = minResizeSize.split("x");
      m_minResizeSize = new Dimension(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
    }
  }

  public int getCountDownSec() {
    return m_countDownSec;
  }

  public void setCountDownSec(int countDownSec) {
    Logger.info("Setting countDownSec: " + countDownSec);
    m_countDownSec = countDownSec;
  }

  public boolean isSmoothMouse() {
    return m_smoothMouse;
  }

  public void setSmoothMouse(boolean smoothMouse) {
    Logger.info("Setting smoothMouse: " + smoothMouse);
    m_smoothMouse = smoothMouse;
  }

  public void setMicAmplify(String micAmplify) {
    Logger.info("Setting micAmplify: " + micAmplify);
    // The gain is set on AudioCapture itself, not stored in this applet.
    AudioCapture.setGain(Float.parseFloat(micAmplify));
  }

  public void setMaxSampleRate(String maxAudioSampleRate) {
    Logger.info("Setting maxSampleRate: " + maxAudioSampleRate);
    // The sample rate is set on AudioUtils, and a non-numeric value throws NumberFormatException.
    AudioUtils.setSampleRate(Float.valueOf(maxAudioSampleRate));
  }

  public void setDemoId(String demoId) {
    // Unlike setCaptureId, a null demoId is accepted and stored as null.
    if (demoId != null && demoId.equalsIgnoreCase("UNIQUE")) {
      demoId = String.valueOf(System.currentTimeMillis() / 1000);
      Logger.info("Generating unique demoId: " + demoId);
    }
    Logger.info("Setting demoId: " + demoId);
    m_demoId = demoId;
  }

  public void setFilePath(String filePath) {
    Logger.info("Setting importPath: " + filePath);
    m_filePath = filePath;
  }

  @Override
  public void setSkinProperty(String name, String value) {
    Logger.info("Setting skin property: " + name + " = " + value);
    // The property goes to the inherited frame display, which capture and playback both receive
    // through their tasks.
    m_screencastFrameDisplay.setProperty(name, value);
  }

  public long getPlaybackPosition() {
    // This returns 0 until startPlayback has created a playback task.
    if (m_playableTask == null) {
      return 0;
    }
    // This reads the trim start of the most recently started playback task.
    return m_playableTask.getTrimStart();
  }

  public void startSomImport(String callBack) {
    Logger.info("Adding doSOMImport with callback: " + callBack);
    // m_filePath comes from the filePath parameter and may be null if that parameter is absent.
    m_taskExecutor.submit(TaskFactory.createImportTask(this, m_filePath, m_tmpDir, callBack));
  }

  public void startSomExport(String callBack, String captureId) {
    Logger.info("Adding doSOMExport with callback: " + callBack);
    // runPendingActions passes the current capture id, so the capture chosen by the last-capture
    // search is the one exported.
    m_taskExecutor.submit(TaskFactory.createExportTask(this, m_filePath, m_tmpDir, captureId, callBack));
  }

  /**
   * All errors are logged and none are rethrown. Without a skin, no capture task is created.
   */
  public void startCapture(String callBack) {
    Logger.info("Adding doCapture with callback: " + callBack);
    try {
      if (!FrameDisplayProperties.isAvailable()) {
        Logger.info("Failed to find Skin so can't start capture frame!");
        return;
      }
      Dimension captureSize = null;
      // A capture size that is null or "fullscreen" (in any case) leaves captureSize null. Any
      // other value must be "WxH" and is parsed as in the size setters.
      if (getCaptureSize() != null && !getCaptureSize().equalsIgnoreCase("fullscreen")) {
        String[] split = getCaptureSize().split("x");
        captureSize = new Dimension(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
      }
      // The temp dir is registered under the capture id before the task is built, so the new
      // capture's files can later be found by that id.
      TempDirectory.registerDir(getCaptureId(), m_tmpDir);
      RecordingTask recordingTask = TaskFactory.createCaptureTask(this, captureSize, callBack);
      recordingTask.setShowCursor(this.isShowClicks());
      recordingTask.setKeepVideo(this.isShowHalo());
      recordingTask.setAudioEnabled(this.isAutoStart());
      recordingTask.setSettings(m_screencastFrameDisplay);
      recordingTask.setHighlightClicks(!this.isSmoothMouse());
      recordingTask.setTrackMouse(true);
      recordingTask.setScale(this.getCountDownSec());
      recordingTask.setAreaSize(m_minResizeSize);
      recordingTask.setInputName(this.getToggleRecordHotKey());
      recordingTask.setFilePath(this.getToggleAnnotateHotKey());
      recordingTask.setSessionId(this.getDoneHotKey());
      recordingTask.setProgressListener(new AppletBridge(this));

      // The task is submitted under the capture id and the doCapture action name, and wrapped
      // together with the callback in IgnoreClearingTask.
      m_taskExecutor.submitTask(getCaptureId(), AppletParamNames.doCapture.name(), new IgnoreClearingTask(this, recordingTask, callBack));
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public void startPlaybackWithCallback(String callBack) {
    // The callback is always enabled here; call startPlayback directly to control that flag.
    startPlayback(callBack, true);
  }

  public void startPlayback(String callBack, boolean withCallback) {
    Logger.info("Adding doPlayback with callback: " + callBack + " size: " + getWidth() + "x" + getHeight());
    // As in startCapture, nothing is submitted when no skin is available.
    if (!FrameDisplayProperties.isAvailable()) {
      Logger.info("Failed to find Skin so can't start playback!");
      return;
    }
    // m_playableTask is assigned before the task is submitted, so getPlaybackPosition reads this
    // new task from then on. The task plays the capture whose id is current at this moment.
    m_taskExecutor.submit(m_playableTask = new PlaybackTask(getCaptureId(), this, m_screencastFrameDisplay, new PlaybackCallbackReporter(this, withCallback, callBack))
        .setSize(m_playbackSize) //
        .setBackground(m_playbackColor) //
        .setStretch(m_playbackStretch) //
        .setSmooth(m_playbackShadow)
        .setCursorVisible(isShowClicks())
        .setClickVisible(isShowHalo()));
  }
}
