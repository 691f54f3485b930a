/*
 * Lists the parameter names the application accepts, grouped into partner details, capture,
 * playback, temporary directory, media removal, upload, export, the actions to take, and
 * fast-start settings.
 */
package com.lorromex.common;

public enum AppletParamNames
{
    /**
     * Partner identity and access values.
     */
    partnerId,
    partnerSite,
    partnerKey,
    partnerExpires,
    /**
     * Capture options, including hot keys, mouse display and audio limits.
     */
    autoStart,
    captureId,
    captureOption,
    continueOk,
    captureSize,
    captureTitle,
    captureType,
    doneHotKey,
    frameRate,
    maxCaptureSec,
    maxCaptureSize,
    micName,
    trackMouse,
    showMouse,
    showClicks,
    showHalo,
    writeMouseOnFrame,
    toggleRecordHotKey,
    toggleAnnotateHotKey,
    minResizeSize,
    countDownSec,
    smoothMouse,
    micAmplify,
    maxAudioSampleRate,
    loadLastCapture,
    checkDefault,
    demoId,
    filePath,
    sid,
    /**
     * Playback appearance options.
     */
    playbackSize,
    playbackBackgroundColor,
    playbackStretch,
    playbackShadow,
    captionName,

    tmpDir,

    removeAudio,
    removeWebCam,

    /**
     * Upload options: target addresses, file type, encoder, headers and proxy use.
     */
    uploadPostUrl,
    uploadPostImgUrl,
    uploadPostImgUrlResize,
    uploadPostFileType,
    uploadPostDeleteAfter,
    uploadPostEncoderUrl,
    uploadPostEncoderExe,
    uploadPostHeader,
    uploadPostMaxWidth,
    uploadPostMethod,
    uploadPostUseProxyFromOS,

    uploadPostRequestUrl,
    uploadPostLaunchUrlAfter,
    uploadPostLaunchUrlBefore,
    uploadPostLaunchUrlsOnlyIfPageGone,

    /**
     * Export options: encoder, path, width, bit rate, quality and file type.
     */
    exportFileEncoderUrl,
    exportFileEncoderExe,
    exportFilePath,
    exportFileMaxWidth,
    exportFileVideoBitRate,
    exportQuality,
    exportFileType,

    /**
     * Which steps to run, and what to do when verification or a certificate is refused.
     */
    doSetup,
    doCapture,
    doPlayback,
    doExport,
    doUpload,

    doIfVerifyFailed,
    doIfCertDenied,
    doSOMImport,
    doSOMExport,

    mp4FastStartUrl,
    mp4FastStartExe,

    up,
    wm
}
