/*
 * Applet that turns its page parameters into capture, upload and export settings and builds
 * encoding jobs from a saved capture. BaseApplet.init calls readParameters, whose setters log each
 * value and store it in the fields. queueStartupTasks then queues an export, an upload, or both,
 * when their callback parameters are present. buildEncodeJob is the shared core. It resolves the
 * capture id through the mod chain and runs a counting pass over the screen, audio and optional
 * webcam streams. It then builds a second VideoSource from fresh readers and hands it, with the
 * display and encoder settings, to an FFmpegExporter.
 */
package com.lorromex.capture;

import com.lorromex.AudioSource;
import com.lorromex.CaptureDetails;
import com.lorromex.CaptureStreams;
import com.lorromex.FFmpegExporter;
import com.lorromex.FrameReader2;
import com.lorromex.VideoSource;
import com.lorromex.WebCamPosition;
import com.lorromex.common.AppletParamNames;
import com.lorromex.common.Log;
import com.lorromex.modify.CutMod;
import com.lorromex.modify.ModChainParser;
import com.lorromex.modify.ModEntry;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionApplet extends BaseApplet
{
  private String m_captureId;
  private boolean m_showMouse;
  private boolean m_showClicks;
  private boolean m_showHalo;
  boolean m_removeWebCam;
  boolean m_removeAudio;
  /**
   * Keys are either positive widths from uploadPostImgUrlResize entries or zero and negative keys
   * made by addDefaultUploadUrl, so resize entries and default urls do not share keys.
   */
  Map m_uploadPreviewWidthToUrls = new HashMap();
  List m_uploadExtraHeaders = new ArrayList();
  /**
   * Null means no width limit; the setter stores null for any value of 0 or less.
   */
  Integer m_uploadPostMaxWidth;
  boolean m_uploadRequestPostUrl;
  String m_uploadPostMethod;
  boolean m_uploadPostUseProxyFromOS;
  String m_uploadFileType;
  boolean m_uploadDeleteAfter;
  String m_uploadEncoderUrl;
  String m_uploadEncoderExe;
  String m_exportFileEncoderUrl;
  String m_exportFileEncoderExe;
  String m_exportFilePath;
  String m_exportFileType;
  Integer m_exportFileMaxWidth;
  private Integer m_exportFileVideoBitRate;
  private String m_mp4FastStartUrl;
  private String m_mp4FastStartExe;
  String m_captionsName;

  @Override
  protected boolean isCertRequired()
  {
    // Returning false makes BaseApplet skip AudioLineFactory registration in init and
    // unregistration in destroy.
    return false;
  }

  @Override
  protected String getAppName() {
    return "ActionApplet";
  }

  @Override
  protected void readParameters() {
    // Called from BaseApplet.init after m_paramHelper exists. Each value falls back to the default
    // given here when the parameter is absent.
    setCaptureId(this.m_paramHelper.getParam(AppletParamNames.captureId, "default"));
    setShowMouse(this.m_paramHelper.getParam(AppletParamNames.showMouse, true));
    setShowClicks(this.m_paramHelper.getParam(AppletParamNames.showClicks, true));
    setShowHalo(this.m_paramHelper.getParam(AppletParamNames.showHalo, true));
    setRemoveAudio(this.m_paramHelper.getParam(AppletParamNames.removeAudio, false));
    setRemoveWebCam(this.m_paramHelper.getParam(AppletParamNames.removeWebCam, false));
    setCaptionsName(this.m_paramHelper.getParam(AppletParamNames.captionName, (String) null));
    addDefaultUploadUrl(this.m_paramHelper.getParam(AppletParamNames.uploadPostImgUrl));
    // entries look like width=url
    Iterator it = this.m_paramHelper.getParamList(AppletParamNames.uploadPostImgUrlResize).iterator();
    while (it.hasNext()) {
      String resizeEntry = (String)it.next();
      // The split limit of 2 keeps any further '=' inside the url, so "320=u=v" gives width 320
      // and url "u=v"; an entry with no '=' yields one part and is skipped.
      String[] parts = resizeEntry.split("=", 2);
      if (parts.length == 2) {
        // A non-numeric width makes Integer.valueOf throw NumberFormatException, which leaves
        // readParameters and init unfinished. A width of 0 or less is dropped so it cannot take a
        // default-url key.
        int width = Integer.valueOf(parts[0]).intValue();
        if (width > 0)
          putUploadPreviewUrl(width, parts[1]);
      }
    }
    it = this.m_paramHelper.getParamList(AppletParamNames.uploadPostHeader).iterator();
    while (it.hasNext()) {
      String header = (String)it.next();
      addUploadHeader(header);
    }
    // The default of 0 reaches the setter and is stored as null, meaning no limit.
    setUploadPostMaxWidth(this.m_paramHelper.getParam(AppletParamNames.uploadPostMaxWidth, Integer.valueOf(0)).intValue());
    setUploadRequestPostUrl(this.m_paramHelper.getParam(AppletParamNames.uploadPostRequestUrl, false));
    setUploadPostMethod(this.m_paramHelper.getParam(AppletParamNames.uploadPostMethod, "POST"));
    setUploadPostUseProxyFromOS(this.m_paramHelper.getParam(AppletParamNames.uploadPostUseProxyFromOS, true));
    // The type string is later mapped to EncodeType by lowercasing it in buildEncodeJob, so any
    // case of "flv", "flvmp4", "mp4" or "avi" is accepted there.
    setUploadFileType(this.m_paramHelper.getParam(AppletParamNames.uploadPostFileType, EncodeType.mp4.name()));
    setUploadDeleteAfter(this.m_paramHelper.getParam(AppletParamNames.uploadPostDeleteAfter, true));
    setUploadEncoderUrl(this.m_paramHelper.getParam(AppletParamNames.uploadPostEncoderUrl));
    setUploadEncoderExe(this.m_paramHelper.getParam(AppletParamNames.uploadPostEncoderExe));
    setExportFileEncoderUrl(this.m_paramHelper.getParam(AppletParamNames.exportFileEncoderUrl));
    setExportFileEncoderExe(this.m_paramHelper.getParam(AppletParamNames.exportFileEncoderExe));
    setExportFilePath(this.m_paramHelper.getParam(AppletParamNames.exportFilePath));
    setExportFileType(this.m_paramHelper.getParam(AppletParamNames.exportFileType, EncodeType.mp4.name()));
    // A null max width means buildEncodeJob leaves the resolution from the streams unchanged.
    setExportFileMaxWidth(this.m_paramHelper.getParam(AppletParamNames.exportFileMaxWidth, (Integer) null));
    setExportFileVideoBitRate(this.m_paramHelper.getParam(AppletParamNames.exportFileVideoBitRate, (Integer) null));
    setMp4FastStartExe(this.m_paramHelper.getParam(AppletParamNames.mp4FastStartExe));
    setMp4FastStartUrl(this.m_paramHelper.getParam(AppletParamNames.mp4FastStartUrl));
  }

  @Override
  protected void queueStartupTasks() {
    // The export is queued before the upload, so the executor receives them in that order when
    // both callbacks are given.
    String exportCallback = this.m_paramHelper.getParam(AppletParamNames.doExport);
    if (exportCallback != null) {
      queueExport(exportCallback);
    }
    String uploadCallback = this.m_paramHelper.getParam(AppletParamNames.doUpload);
    if (uploadCallback != null) {
      String uploadUrl = this.m_paramHelper.getParam(AppletParamNames.uploadPostUrl);
      // A missing upload url becomes "", so queueUpload and UploadTask always get a non-null
      // string.
      if (uploadUrl == null) uploadUrl = "";
      queueUpload(uploadCallback, uploadUrl);
    }
  }

  @Override
  public synchronized void destroy()
  {
    super.destroy();
  }

  public String getCaptureId() {
    return this.m_captureId;
  }

  public void setCaptureId(String captureId) { Log.info((Object) new StringBuilder().append("Setting captureId: ").append(captureId).toString()); this.m_captureId = captureId; }

  public void setShowMouse(boolean showMouse) {
    Log.info((Object) new StringBuilder().append("Setting showMouse: ").append(showMouse).toString()); this.m_showMouse = showMouse;
  }

  public void setShowClicks(boolean showClicks) {
    Log.info((Object) new StringBuilder().append("Setting showClicks: ").append(showClicks).toString()); this.m_showClicks = showClicks;
  }

  public void setShowHalo(boolean showHalo) {
    Log.info((Object) new StringBuilder().append("Setting showHalo: ").append(showHalo).toString()); this.m_showHalo = showHalo;
  }

  public void setRemoveWebCam(boolean webcam) {
    Log.info((Object) new StringBuilder().append("Setting removeWebCam: ").append(webcam).toString()); this.m_removeWebCam = webcam;
  }

  public void setRemoveAudio(boolean removeAudio) {
    Log.info((Object) new StringBuilder().append("Setting removeAudio: ").append(removeAudio).toString()); this.m_removeAudio = removeAudio;
  }

  public void setCaptionsName(String captionsName) {
    Log.info((Object) new StringBuilder().append("Setting captionName: ").append(captionsName).toString()); this.m_captionsName = captionsName;
  }

  public void addDefaultUploadUrl(String url) {
    if (url == null) return;
    // The key is the current map size negated. On an empty map the first default url gets key 0;
    // after one resize entry for 320 it gets -1.
    this.m_uploadPreviewWidthToUrls.put(Integer.valueOf(this.m_uploadPreviewWidthToUrls.size() * -1), url);
  }

  public void putUploadPreviewUrl(int maxWidth, String postUrl) {
    if (postUrl == null) return;
    // A second url for the same width replaces the first one.
    this.m_uploadPreviewWidthToUrls.put(Integer.valueOf(maxWidth), postUrl);
  }

  public void addUploadHeader(String header) {
    if (header == null) return;
    this.m_uploadExtraHeaders.add(header);
  }

  public void setUploadPostMaxWidth(int uploadPostMaxWidth) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostMaxWidth: ").append(uploadPostMaxWidth).toString()); this.m_uploadPostMaxWidth = (uploadPostMaxWidth > 0 ? Integer.valueOf(uploadPostMaxWidth) : null);
  }

  public void setUploadRequestPostUrl(boolean uploadPostRequestUrl) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostRequestUrl: ").append(uploadPostRequestUrl).toString()); this.m_uploadRequestPostUrl = uploadPostRequestUrl;
  }

  public void setUploadPostMethod(String uploadPostMethod) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostMethod: ").append(uploadPostMethod).toString()); this.m_uploadPostMethod = uploadPostMethod;
  }

  public void setUploadPostUseProxyFromOS(boolean uploadPostUseProxy) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostUseProxyFromOS: ").append(uploadPostUseProxy).toString()); this.m_uploadPostUseProxyFromOS = uploadPostUseProxy;
  }

  public void setUploadFileType(String uploadPostFileType) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostFileType: ").append(uploadPostFileType).toString()); this.m_uploadFileType = uploadPostFileType;
  }

  public void setUploadDeleteAfter(boolean uploadPostDeleteAfter) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostDeleteAfter: ").append(uploadPostDeleteAfter).toString()); this.m_uploadDeleteAfter = uploadPostDeleteAfter;
  }

  public void setUploadEncoderUrl(String uploadPostEncoderUrl) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostEncoderUrl: ").append(uploadPostEncoderUrl).toString()); this.m_uploadEncoderUrl = uploadPostEncoderUrl;
  }

  public void setUploadEncoderExe(String uploadPostEncoderExe) {
    Log.info((Object) new StringBuilder().append("Setting uploadPostEncoderExe: ").append(uploadPostEncoderExe).toString()); this.m_uploadEncoderExe = uploadPostEncoderExe;
  }

  public void setExportFileEncoderUrl(String url) {
    Log.info((Object) new StringBuilder().append("Setting exportFileEncoderUrl: ").append(url).toString()); this.m_exportFileEncoderUrl = url;
  }

  public void setExportFileEncoderExe(String exe) {
    Log.info((Object) new StringBuilder().append("Setting exportFileEncoderExe: ").append(exe).toString()); this.m_exportFileEncoderExe = exe;
  }

  public void setExportFilePath(String path) {
    Log.info((Object) new StringBuilder().append("Setting exportFilePath: ").append(path).toString()); this.m_exportFilePath = path;
  }

  public void setExportFileType(String exportFileType) {
    Log.info((Object) new StringBuilder().append("Setting exportFileType: ").append(exportFileType).toString()); this.m_exportFileType = exportFileType;
  }

  public void setExportFileMaxWidth(Integer exportFileMaxWidth) {
    Log.info((Object) new StringBuilder().append("Setting exportFileMaxWidth: ").append(exportFileMaxWidth).toString()); this.m_exportFileMaxWidth = exportFileMaxWidth;
  }

  public void setExportFileVideoBitRate(Integer exportFileVideoBitRate) {
    Log.info((Object) new StringBuilder().append("Setting exportFileVideoBitRate: ").append(exportFileVideoBitRate).toString()); this.m_exportFileVideoBitRate = exportFileVideoBitRate;
  }

  public void setMp4FastStartUrl(String url) {
    Log.info((Object) new StringBuilder().append("Setting mp4FastStartUrl: ").append(url).toString()); this.m_mp4FastStartUrl = url;
  }

  public void setMp4FastStartExe(String exe) {
    Log.info((Object) new StringBuilder().append("Setting mp4FastStartExe: ").append(exe).toString()); this.m_mp4FastStartExe = exe;
  }

  public void queueUpload(String uploadCallback, String encoderUrl) {
    Log.info((Object) new StringBuilder().append("Adding doUpload with callback: ").append(uploadCallback).append(" and url: ").append(encoderUrl).toString());
    // Upload tasks are queued under the capture id and the doUpload name, unlike exports, which
    // use the plain queue call.
    this.m_taskExecutor.queue(getCaptureId(), AppletParamNames.doUpload.name(), new UploadTask(this, uploadCallback, encoderUrl));
  }

  public void queueExport(String exportCallback) {
    Log.info((Object) new StringBuilder().append("Adding doExport with callback: ").append(exportCallback).toString());
    this.m_taskExecutor.queue(new ExportRunnable(this, exportCallback));
  }

  /**
   * Returns a job whose count comes from a counting pass and whose exporter is configured but not
   * started. It overwrites the duration and resolution in details, and the resolution again when a
   * resize applies. encodeType must name an EncodeType constant in any case, or valueOf throws
   * IllegalArgumentException.
   */
  final EncodeJob buildEncodeJob(CaptureDetails details, String encodeType, String encoderUrl, String encoderExe, int timeScale, boolean noAudio, boolean noWebCam, Integer maxWidthToResizeTo)
  {
    EncodeJob encodeJob = new EncodeJob();
    EncodeType type = EncodeType.valueOf(encodeType.toLowerCase());

    // the id of the last mod entry is the one the capture is read from
    String captidMaybeWithMods = details.getName();
    ModChainParser modChain = new ModChainParser();
    // If the parsed chain is empty, the loop leaves the name from details as the capture id.
    for (ModEntry e : (List<ModEntry>) modChain.parseSelections(captidMaybeWithMods))
    {
      captidMaybeWithMods = e.id;
    }

    CutMod exporterCutter = new CutMod(captidMaybeWithMods);

    CaptureStreams captureStreams = new ExportCaptureStreams(this, exporterCutter);

    // Duration and resolution are taken from the streams and replace whatever details held before.
    details.setDurationMS(captureStreams.getDuration());
    details.setResolution(captureStreams.getSize());

    Log.info((Object) new StringBuilder().append("Getting encoder for name:").append(captidMaybeWithMods).append(" duration:").append(details.getDurationMS()).toString());

    // a separate pass over the streams yields the count for the job
    VideoSource counterVideoSource = new VideoSource(captureStreams
      .getSize(), 
      (FrameReader2)captureStreams.getScreenStream().createReader(0L), 
      (FrameReader2)captureStreams.getAudioStream().createReader(0L), 
      1);

    // The webcam overlay is added only when the streams report stopped and the caller did not ask
    // to drop the webcam. The same test and bounds are used for the exporter source, so both
    // passes composite the same layers.
    if ((captureStreams.isStopped()) && (!noWebCam)) {
      WebCamPosition exportWebCamModEntry = new WebCamPosition(captidMaybeWithMods);

      counterVideoSource.setWebCamStream((FrameReader2)captureStreams.getWebCamStream().createReader(0L));
      counterVideoSource.setWebCamBounds(exportWebCamModEntry.getBounds(captureStreams.getSize()));
    }

    // The count is read only after process has run, and this source is closed before the exporter
    // creates its own readers.
    counterVideoSource.process();
    encodeJob.count = counterVideoSource.getCounter().getCount();
    counterVideoSource.close();

    Dimension videoDimension = details.getDimension();
    // Example: for 1280x720 with max width 640, width is min(1280, 640) = 640. Height is min(720,
    // 720 * (640 / 1280.0)) = 360, because dividing the int by the double width keeps the
    // fraction. With max width 1920 the result is 1280x720 again, and the resolution is not
    // touched.
    if (maxWidthToResizeTo != null) {
      Dimension resized = 
        new Dimension((int)Math.min(videoDimension
        .getWidth(), maxWidthToResizeTo.intValue()), (int)Math.min(videoDimension
        .getHeight(), videoDimension.getHeight() * (maxWidthToResizeTo.intValue() / videoDimension
        .getWidth())));

      if (!videoDimension.equals(resized)) {
        details.setResolution(resized);
      }
    }

    // New readers start again at position 0 because the counting pass used its own readers.
    FrameReader2 screenReader = (FrameReader2)captureStreams.getScreenStream().createReader(0L);
    FrameReader2 audioReader = (FrameReader2)captureStreams.getAudioStream().createReader(0L);

    // Cursor sounds are read only when the streams report paused; otherwise null is passed to
    // setAudioSource below.
    AudioSource cursorSoundsSource = (captureStreams.isPaused() ? (AudioSource)captureStreams.getCursorStream().createReader(0L) : null);

    VideoSource exporterVideoSource = 
      new VideoSource(captureStreams
      .getSize(), 
      screenReader, 
      audioReader, 
      timeScale);

    if ((captureStreams.isStopped()) && (!noWebCam)) {
      WebCamPosition exportWebCamModEntry = new WebCamPosition(captidMaybeWithMods);

      exporterVideoSource.setWebCamStream((FrameReader2)captureStreams.getWebCamStream().createReader(0L));
      exporterVideoSource.setWebCamBounds(exportWebCamModEntry.getBounds(captureStreams.getSize()));
    }

    // Only the exporter source gets the mouse, click and halo settings read from the parameters.
    exporterVideoSource.setShowMouse(this.m_showMouse);
    exporterVideoSource.setShowClicks(this.m_showClicks);
    exporterVideoSource.setShowHalo(this.m_showHalo);

    // type.name() passes the lowercase constant name, for example "mp4", whatever case the caller
    // used.
    FFmpegExporter f = new FFmpegExporter(type
      .name());

    f.setRemoveAudio(noAudio);
    f.setFrameRate(details
      .getFrameRate());
    f.setOverwriteOutput(true);
    f.setFastStart(true);
    f.setVideoSource(exporterVideoSource);
    f.setProgressCounter(exporterVideoSource.getCounter());

    f.setAudioSource(cursorSoundsSource);

    // Exe and url are set only when given, so a null leaves the exporter's own values in place.
    if (encoderExe != null) {
      f.setEncoderExe(encoderExe);
    }

    if (encoderUrl != null) {
      f.setEncoderUrl(encoderUrl);
    }

    if (this.m_mp4FastStartExe != null) {
      f.setMp4FastStartExe(this.m_mp4FastStartExe);
    }

    if (this.m_mp4FastStartUrl != null) {
      f.setMp4FastStartUrl(this.m_mp4FastStartUrl);
    }

    // The export bit-rate parameter is applied to every job built here, whichever encoder url or
    // exe the caller passes.
    if (this.m_exportFileVideoBitRate != null) {
      f.setVideoBitRate(this.m_exportFileVideoBitRate.intValue());
    }

    encodeJob.exporter = f;
    return encodeJob;
  }
}
