/*
 * Turns applet parameters into display, upload and export settings, queues upload and export tasks
 * on the shared task executor, and builds encode jobs for those tasks. readParameters fills the
 * fields once, during BaseApplet.init; runPendingActions queues work when doExport or doUpload
 * parameters are present, and each queued handler is handed this applet. createEncodeJob finds the
 * media file named by the capture, renders one composited frame as a preview image, caps the
 * output width, and configures an FFmpegEncoder from the same sources. The mouse, click and halo
 * flags, bit rate, captions name and fast-start settings are shared by every encode job, upload or
 * export.
 */
package com.lorromex.capture;

import com.lorromex.ByteSource;
import com.lorromex.CaptureDetails;
import com.lorromex.FFmpegEncoder;
import com.lorromex.FrameSource;
import com.lorromex.OverlayOwner;
import com.lorromex.StreamInfo;
import com.lorromex.WebCamSettings;
import com.lorromex.common.AppletParamNames;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;
import com.lorromex.modify.ModEntry;
import com.lorromex.modify.ModListParser;
import com.lorromex.modify.ModifiedMedia;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scripting interface for output processing.
 */
public class ActionApplet extends BaseApplet {
    /**
     * Defaults to "default"; setCaptureId also registers the temp dir under this id once one
     * exists.
     */
    private String m_captureId;

    private boolean m_showMouse;
    private boolean m_showClicks;
    private boolean m_showHalo;

    boolean m_removeWebCam;
    boolean m_removeAudio;

    /**
     * Raw map from preview width to URL: positive keys come from uploadPostImgUrlResize, zero and
     * negative keys from addDefaultPreviewUrl (0 for the first, then the negated map size at the
     * time of adding).
     */
    Map m_uploadPreviewWidthToUrls = new HashMap();

    /**
     * Header strings kept in the order added; null headers are never stored.
     */
    List m_uploadExtraHeaders = new ArrayList();

    /**
     * Null means no width limit; the setter turns any value of 0 or less into null.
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
    /**
     * Applied to every encode job, upload as well as export, and only when not null.
     */
    private Integer m_exportFileVideoBitRate;
    /**
     * Fast-start URL and executable, passed to every encoder that createEncodeJob builds when set.
     */
    private String m_mp4FastStartUrl;
    private String m_mp4FastStartExe;

    /**
     * Null unless captionName is given; passed through to the encoder settings.
     */
    String m_captionsName;

    @Override
    protected String getAppletName() {
        return "ActionApplet";
    }

    /**
     * Runs inside BaseApplet.init after m_tmpDir is chosen, so setCaptureId here can register the
     * temp dir.
     */
    @Override
    protected void readParameters() {
        setCaptureId(m_paramHelper.getString(AppletParamNames.captureId,"default"));
        setShowMouse(m_paramHelper.getBoolean(AppletParamNames.showMouse, true));
        setShowClicks(m_paramHelper.getBoolean(AppletParamNames.showClicks, true));
        setShowHalo(m_paramHelper.getBoolean(AppletParamNames.showHalo, true));

        setRemoveAudio(m_paramHelper.getBoolean(AppletParamNames.removeAudio, false));
        setRemoveWebCam(m_paramHelper.getBoolean(AppletParamNames.removeWebCam, false));

        setCaptionsName(m_paramHelper.getString(AppletParamNames.captionName, (String)null));
        // Preview URL that has no width attached
        addDefaultPreviewUrl(m_paramHelper.getString(AppletParamNames.uploadPostImgUrl));

        // Each entry looks like <width>=<url>; entries without a positive width are skipped
        for (String uploadPostImgUrlResize : (List<String>) m_paramHelper.getStringList(AppletParamNames.uploadPostImgUrlResize)) {
            String[] widthToUrl = uploadPostImgUrlResize.split("=", 2);
            if (2 != widthToUrl.length)
                continue;

            // A width that is not a number makes Integer.valueOf throw NumberFormatException,
            // which ends readParameters at this entry.
            int width = Integer.valueOf(widthToUrl[0]);
            if (width <= 0)
                continue;

            addPreviewUrl(width, widthToUrl[1]);
        }

        for (String uploadPostHeader : (List<String>) m_paramHelper.getStringList(AppletParamNames.uploadPostHeader)) {
            addUploadExtraHeader(uploadPostHeader);
        }

        // The default of 0 means no limit and is stored as null.
        setUploadPostMaxWidth(m_paramHelper.getInteger(AppletParamNames.uploadPostMaxWidth, 0));
        setUploadRequestPostUrl(m_paramHelper.getBoolean(AppletParamNames.uploadPostRequestUrl, false));
        setUploadPostMethod(m_paramHelper.getString(AppletParamNames.uploadPostMethod, "POST"));
        setUploadPostUseProxyFromOS(m_paramHelper.getBoolean(AppletParamNames.uploadPostUseProxyFromOS, true));
        setUploadFileType(m_paramHelper.getString(AppletParamNames.uploadPostFileType, EncodeType.mp4.name()));
        setUploadDeleteAfter(m_paramHelper.getBoolean(AppletParamNames.uploadPostDeleteAfter, true));
        setUploadEncoderUrl(m_paramHelper.getString(AppletParamNames.uploadPostEncoderUrl));
        setUploadEncoderExe(m_paramHelper.getString(AppletParamNames.uploadPostEncoderExe));

        setExportFileEncoderUrl(m_paramHelper.getString(AppletParamNames.exportFileEncoderUrl));
        setExportFileEncoderExe(m_paramHelper.getString(AppletParamNames.exportFileEncoderExe));
        setExportFilePath(m_paramHelper.getString(AppletParamNames.exportFilePath));
        setExportFileType(m_paramHelper.getString(AppletParamNames.exportFileType, EncodeType.mp4.name()));
        // A null default leaves the width unlimited when the parameter is absent.
        setExportFileMaxWidth(m_paramHelper.getInteger(AppletParamNames.exportFileMaxWidth, null));
        setExportFileVideoBitRate(m_paramHelper.getInteger(AppletParamNames.exportFileVideoBitRate, null));
        setMp4FastStartExe(m_paramHelper.getString(AppletParamNames.mp4FastStartExe));
        setMp4FastStartUrl(m_paramHelper.getString(AppletParamNames.mp4FastStartUrl));

    }

    /**
     * False keeps init and destroy from adding this applet to or removing it from
     * AudioLineManager.
     */
    @Override
    protected boolean needsCallbackRegistration() {
        return false;
    }

    @Override
    protected void runPendingActions() {
        // Export is queued before upload; the variable holds the doExport callback first, then the
        // doUpload one.
        String doUploadWithCallback = m_paramHelper.getString(AppletParamNames.doExport);
        if (null != doUploadWithCallback) {
            queueExport(doUploadWithCallback);
        }

        doUploadWithCallback = m_paramHelper.getString(AppletParamNames.doUpload);
        if (null != doUploadWithCallback) {
            String uploadUrl = m_paramHelper.getString(AppletParamNames.uploadPostUrl);
            // A missing upload URL is passed on as an empty string, never null.
            if (null == uploadUrl)
                uploadUrl = "";

            queueUpload(doUploadWithCallback, uploadUrl);
        }

    }

    @Override
    public synchronized void destroy() {
        super.destroy();
    }

    public String getCaptureId() {
        return m_captureId;
    }

    /**
     * Before init has chosen a temp dir, only the id is stored and nothing is registered.
     */
    public void setCaptureId(String captureId) {
        Logger.info("Setting captureId: " + captureId);
        m_captureId = captureId;
        // The capture's files are looked up by its id in the applet's temp dir.
        if (m_tmpDir != null)
            TempDirectory.registerDir(captureId, m_tmpDir);
    }

    public void setShowMouse(boolean show) {
        Logger.info("Setting showMouse: " + show);
        m_showMouse = show;
    }

    public void setShowClicks(boolean show) {
        Logger.info("Setting showClicks: " + show);
        m_showClicks = show;
    }

    public void setShowHalo(boolean show) {
        Logger.info("Setting showHalo: " + show);
        m_showHalo = show;
    }

    public void setRemoveWebCam(boolean show) {
        Logger.info("Setting removeWebCam: " + show);
        m_removeWebCam = show;
    }

    public void setRemoveAudio(boolean show) {
        Logger.info("Setting removeAudio: " + show);
        m_removeAudio = show;
    }

    public void setCaptionsName(String name) {
        Logger.info("Setting captionName: " + name);
        m_captionsName = name;
    }

    // Preview URL that has no width attached
    public void addDefaultPreviewUrl(String previewUrl) {
        // A null URL is ignored, so no key is used up for it.
        if (null == previewUrl)
            return;

        // Non-positive keys keep these apart from the positive widths
        m_uploadPreviewWidthToUrls.put(m_uploadPreviewWidthToUrls.size() * -1, previewUrl);
    }

    /**
     * The width is not checked here; readParameters passes only positive ones. A repeated width
     * replaces the earlier URL.
     */
    public void addPreviewUrl(int uploadImgUrlSuffix, String previewUrl) {
        if (null == previewUrl)
            return;

        m_uploadPreviewWidthToUrls.put(uploadImgUrlSuffix, previewUrl);
    }

    public void addUploadExtraHeader(String header) {
        if (null == header)
            return;

        m_uploadExtraHeaders.add(header);
    }

    public void setUploadPostMaxWidth(int width) {
        Logger.info("Setting uploadPostMaxWidth: " + width);
        // Example: 640 is stored as 640, while 0 or -5 become null.
        m_uploadPostMaxWidth = (0 < width) ? width : null;
    }

    public void setUploadRequestPostUrl(boolean request) {
        Logger.info("Setting uploadPostRequestUrl: " + request);
        m_uploadRequestPostUrl = request;
    }

    public void setUploadPostMethod(String method) {
        Logger.info("Setting uploadPostMethod: " + method);
        m_uploadPostMethod = method;
    }

    public void setUploadPostUseProxyFromOS(boolean use) {
        Logger.info("Setting uploadPostUseProxyFromOS: " + use);
        m_uploadPostUseProxyFromOS = use;
    }

    public void setUploadFileType(String fileType) {
        Logger.info("Setting uploadPostFileType: " + fileType);
        m_uploadFileType = fileType;
    }

    public void setUploadDeleteAfter(boolean del) {
        Logger.info("Setting uploadPostDeleteAfter: " + del);
        m_uploadDeleteAfter = del;
    }

    public void setUploadEncoderUrl(String url) {
        Logger.info("Setting uploadPostEncoderUrl: " + url);
        m_uploadEncoderUrl = url;
    }

    public void setUploadEncoderExe(String exe) {
        Logger.info("Setting uploadPostEncoderExe: " + exe);
        m_uploadEncoderExe = exe;
    }

    public void setExportFileEncoderUrl(String url) {
        Logger.info("Setting exportFileEncoderUrl: " + url);
        m_exportFileEncoderUrl = url;
    }

    public void setExportFileEncoderExe(String exe) {
        Logger.info("Setting exportFileEncoderExe: " + exe);
        m_exportFileEncoderExe = exe;
    }

    public void setExportFilePath(String path) {
        Logger.info("Setting exportFilePath: " + path);
        m_exportFilePath = path;
    }

    public void setExportFileType(String fileType) {
        Logger.info("Setting exportFileType: " + fileType);
        m_exportFileType = fileType;
    }

    public void setExportFileMaxWidth(Integer width) {
        Logger.info("Setting exportFileMaxWidth: " + width);
        m_exportFileMaxWidth = width;
    }

    public void setExportFileVideoBitRate(Integer rate) {
        Logger.info("Setting exportFileVideoBitRate: " + rate);
        m_exportFileVideoBitRate = rate;
    }

    public void setMp4FastStartUrl(String url) {
        Logger.info("Setting mp4FastStartUrl: " + url);
        m_mp4FastStartUrl = url;
    }

    public void setMp4FastStartExe(String exe) {
        Logger.info("Setting mp4FastStartExe: " + exe);
        m_mp4FastStartExe = exe;
    }

    /**
     * The task is submitted with the capture id and the doUpload name; UploadHandler receives this
     * applet and the callback and URL.
     */
    public void queueUpload(String callbackId, String url) {
        Logger.info("Adding doUpload with callback: " + callbackId + " and url: " + url);
        m_taskExecutor.submitTask(getCaptureId(), AppletParamNames.doUpload.name(), new UploadHandler(this, callbackId, url));
    }

    /**
     * Unlike uploads, exports are submitted without a capture id or task name.
     */
    public void queueExport(String callbackId) {
        Logger.info("Adding doExport with callback: " + callbackId);
        m_taskExecutor.submit(new ExportRunnable(this, callbackId));
    }

    /**
     * Builds the job without running it: the returned CaptureFrame holds a preview image and the
     * configured encoder. encodeTypeString must match an EncodeType constant once lower-cased, or
     * valueOf throws IllegalArgumentException (e.g. "MP4" gives mp4).
     */
    final CaptureFrame createEncodeJob(CaptureDetails captureDetails,
            String encodeTypeString,
            String encoderUrl,
            String encoderExe,
            int encoderCpuUsage,
            boolean skipAudio,
            boolean removeWebCam,
            Integer maxWidth)
    {
        CaptureFrame result = new CaptureFrame();

        EncodeType encodeType = EncodeType.valueOf(encodeTypeString.toLowerCase());
        String encodeFilePath = captureDetails.getName();
        // The name of the last mod entry is used; with an empty chain the capture name itself is
        // encoded.
        for (ModEntry e : (List<ModEntry>) new ModListParser().parseModChain(encodeFilePath)) {
            encodeFilePath = e.name;
        }

        ModifiedMedia m = new ModifiedMedia(encodeFilePath);
        StreamInfo mediaSource = new CaptionAwareSource(this, m);

        // Duration and resolution from the capture details are replaced by those of the media.
        captureDetails.setDuration(mediaSource.getDurationMS());
        captureDetails.setResolution(mediaSource.getSize());
        Logger.info("Getting encoder for name:" + encodeFilePath + " duration:" + captureDetails.getDuration());

        // A throwaway owner at CPU usage 1 renders just the first frame for the preview, with the
        // web cam added the same way as in the real encode; it is closed once the image is taken.
        OverlayOwner revueryOverlay = new OverlayOwner(
                mediaSource.getSize(),
                (FrameSource) mediaSource.getScreenSource().openAt(0),
                (FrameSource) mediaSource.getOverlaySource().openAt(0),
                1 );
        if (mediaSource.hasWebCam() && !removeWebCam){
            WebCamSettings webCamSettings = new WebCamSettings(encodeFilePath);
            revueryOverlay.setWebCamSource((FrameSource) mediaSource.getWebCamSource().openAt(0));
            revueryOverlay.setWebCamArea(webCamSettings.getArea(mediaSource.getSize()));
        }
        revueryOverlay.getBuffer();
        result.image = revueryOverlay.getEncoder().getImage();
        revueryOverlay.close();

        // Verify that maxSize fits in desired resolution
        Dimension captureResolution = captureDetails.getResolution();
        if (null != maxWidth) {
            // maxWidth / width is Integer over double, so it divides as double. Example 1920x1080
            // with maxWidth 1280: width 1280, height min(1080, 1080*0.667) = 720. With maxWidth
            // 2560 the size stays 1920x1080. Casting to int truncates: 1366x768 at 1000 gives
            // height 562.
            Dimension scaledResolution = new Dimension(
                    (int)Math.min(captureResolution.getWidth(), maxWidth),
                    (int)Math.min(captureResolution.getHeight(), (double)captureResolution.getHeight() * (maxWidth / captureResolution.getWidth()))
                    );

            // The resolution is only set when scaling changed it.
            if (!captureResolution.equals(scaledResolution)) {
                captureDetails.setResolution(scaledResolution);
            }
        }

        // New screen and overlay sources are opened at position 0 for the encoder, apart from
        // those the preview owner used.
        FrameSource fsD = (FrameSource) mediaSource.getScreenSource().openAt(0);
        FrameSource fsW = (FrameSource) mediaSource.getOverlaySource().openAt(0);
        // Audio stays null when the media has none.
        ByteSource audio = mediaSource.hasAudio() ? (ByteSource) mediaSource.getAudioSource().openAt(0) : null;
        OverlayOwner overlayOwner = new OverlayOwner( mediaSource.getSize(), fsD, fsW, encoderCpuUsage );
        // Stays an empty rectangle when there is no web cam or it is removed; either way it goes
        // to setSettings.
        Rectangle webCamArea = new Rectangle();
        if (mediaSource.hasWebCam() && !removeWebCam){
            WebCamSettings webCamSettings = new WebCamSettings(encodeFilePath);
            overlayOwner.setWebCamSource((FrameSource) mediaSource.getWebCamSource().openAt(0));
            overlayOwner.setWebCamArea(webCamArea = webCamSettings.getArea(mediaSource.getSize()));
        }
        overlayOwner.setCursorEnabled( m_showMouse );
        overlayOwner.setClicksEnabled( m_showClicks );
        overlayOwner.setMovesEnabled( m_showHalo );
        // The encoder is chosen by the lower-case EncodeType name.
        FFmpegEncoder encoder = new FFmpegEncoder(encodeType.name()) ;
        encoder.setSkipAudio(skipAudio);
        encoder.setFrameRate(captureDetails.getFrameRate());
        encoder.setLogging(true);
        encoder.setFrameSource(overlayOwner);
        encoder.setFrameWriter(overlayOwner.getEncoder());
        encoder.setAudioSource(audio);

        // Each optional setting below is applied only when not null; otherwise the encoder keeps
        // its own value.
        if (null != encoderExe)
            encoder.setEncoderName(encoderExe);

        if (null != encoderUrl)
            encoder.setEncoderUrl(encoderUrl);

        if (null != m_mp4FastStartExe)
            encoder.setFaststartName(m_mp4FastStartExe);

        if (null != m_mp4FastStartUrl)
            encoder.setFaststartUrl(m_mp4FastStartUrl);

        if (null != m_exportFileVideoBitRate)
            encoder.setBitrate(m_exportFileVideoBitRate);

        // Gets the media's own size together with maxWidth, not the scaled resolution stored in
        // captureDetails, plus every option used for this job.
        encoder.setSettings(mediaSource.getStartTime(), mediaSource.getSize(),
                captureDetails.getDuration(),
                captureDetails.getFrameRate(),
                m_showMouse, m_showClicks, m_showHalo, skipAudio, removeWebCam, maxWidth, encodeTypeString, encoderCpuUsage, webCamArea, m_captionsName, m_exportFileVideoBitRate);
        result.settings = encoder;
        return result;
    }
}
