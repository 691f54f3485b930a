package com.lorromex.capture;

import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;

/**
 * Builds the tasks that CaptureApplet queues for its SOM import, SOM export and capture jobs.
 */
class TaskFactory {

  /**
   * Frame rate used when the page gives none (getFrameRate() is null then); the user's choice in
   * the toolbar's fps menu, kept in Preferences, still wins (CaptureController).
   */
  static final int DEFAULT_FRAME_RATE = 10;

  static Runnable createImportTask(CaptureApplet applet, String filePath, TempDirectory tmpDir, String callBack) {
    return new SomFileTask(applet, "import", filePath, tmpDir, callBack);
  }

  static Runnable createExportTask(CaptureApplet applet, String filePath, TempDirectory tmpDir, String callBack) {
    return new SomFileTask(applet, "export", filePath, tmpDir, callBack);
  }

  /**
   * A capture of the applet's capture id in the applet's temp dir. It resumes the kept recording
   * when the page allows continuing, and reports to the page through the callback.
   */
  static RecordingTask createCaptureTask(CaptureApplet applet, Dimension captureSize, String callBack) {
    Integer fps = applet.getFrameRate();
    Integer maxSec = applet.getMaxCaptureSec();
    // No limit is kept as -1, as the applet's own default for maxCaptureSec.
    long maxMs = maxSec != null ? maxSec.longValue() * 1000 : -1;
    String dir = applet.m_tmpDir != null ? applet.m_tmpDir.getDirectoryPath() : null;
    return new RecordingTask(applet.getCaptureId(), dir, fps != null ? fps : DEFAULT_FRAME_RATE, maxMs,
        captureSize, applet.getMaxCaptureSize(), applet.isContinueOk(),
        new CaptureStatusReporter(applet, callBack));
  }

  /**
   * SOM import/export. Nothing in the code shows the layout of a SOM file, so the job cannot be
   * done: it is logged and the page is told it failed ("error", -1, as a cancelled capture).
   */
  static class SomFileTask implements Runnable {
    final CaptureApplet applet;
    final String action;
    final String filePath;
    final TempDirectory tmpDir;
    final String callBack;

    SomFileTask(CaptureApplet applet, String action, String filePath, TempDirectory tmpDir, String callBack) {
      this.applet = applet;
      this.action = action;
      this.filePath = filePath;
      this.tmpDir = tmpDir;
      this.callBack = callBack;
    }

    public void run() {
      Logger.warn("SOM " + action + " of " + filePath + " (tmp dir " + tmpDir + ") is not available: "
          + "the SOM file format is unknown.");
      applet.getJsCallBack().call(callBack, "error", String.valueOf(-1));
    }
  }
}
