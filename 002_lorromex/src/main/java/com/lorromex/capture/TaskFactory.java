package com.lorromex.capture;

import com.lorromex.CaptureDetails;
import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
    return new SomFileTask(applet, "import", filePath, tmpDir, null, callBack);
  }

  static Runnable createExportTask(CaptureApplet applet, String filePath, TempDirectory tmpDir, String captureId,
      String callBack) {
    return new SomFileTask(applet, "export", filePath, tmpDir, captureId, callBack);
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
   * SOM import/export. A SOM file is a zip of a capture's temp files (the files "<id>.*.tmp" of the
   * temp dir), each under its own name. Export writes the files of the capture id (the applet's
   * where none is given) to the file path; import unpacks the file into the temp dir under the
   * applet's capture id, in place of the files that id held, renaming the files of another id. The
   * page hears "done", or "error", -1 (as a cancelled capture) when the job fails.
   */
  static class SomFileTask implements Runnable {
    final CaptureApplet applet;
    final String action;
    final String filePath;
    final TempDirectory tmpDir;
    final String captureId;
    final String callBack;

    SomFileTask(CaptureApplet applet, String action, String filePath, TempDirectory tmpDir, String captureId,
        String callBack) {
      this.applet = applet;
      this.action = action;
      this.filePath = filePath;
      this.tmpDir = tmpDir;
      this.captureId = captureId;
      this.callBack = callBack;
    }

    public void run() {
      try {
        if (action.equals("export")) {
          exportTo(new File(filePath));
        } else {
          importFrom(new File(filePath));
        }
        applet.getJsCallBack().call(callBack, "done");
      } catch (Exception e) {
        Logger.error("SOM " + action + " of " + filePath + " (tmp dir " + tmpDir + ") failed.", e);
        applet.getJsCallBack().call(callBack, "error", String.valueOf(-1));
      }
    }

    void exportTo(File file) throws IOException {
      final String id = captureId != null ? captureId : applet.getCaptureId();
      // The markers (".tmp.ignore") stay out: they tell of this temp dir's state only.
      String[] names = tmpDir.getDirectory().list(
          (dir, name) -> name.startsWith(id + ".") && name.endsWith(".tmp"));
      if (names == null || names.length == 0) {
        throw new FileNotFoundException("No tmp files for capture id: " + id);
      }
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
        for (String name : names) {
          out.putNextEntry(new ZipEntry(name));
          Files.copy(tmpDir.fileIn(name, "").toPath(), out);
          out.closeEntry();
        }
      }
    }

    void importFrom(File file) throws IOException {
      String id = applet.getCaptureId();
      TempDirectory.registerDir(id, tmpDir);
      try (ZipFile zip = new ZipFile(file)) {
        // A capture package holds a capture's temp files ("rec1.d.tmp", ...), its frames among
        // them; anything else is refused before the id's files are touched.
        if (!zip.stream().allMatch(e -> e.getName().matches("[^/.]+\\.[^/]+\\.tmp"))
            || zip.stream().noneMatch(e -> e.getName().matches("[^.]+\\.f2?\\.tmp"))) {
          throw new IOException("Not a capture package: " + file);
        }
        // Files the id held before (another capture's webcam or frame file) would mix with the
        // imported ones.
        TempDirectory.clearPrefix(id, false);
        for (ZipEntry entry : Collections.list(zip.entries())) {
          // "rec1.f2.tmp" is unpacked for the capture id "cap" as "cap.f2.tmp".
          String name = entry.getName();
          Files.copy(zip.getInputStream(entry), tmpDir.fileIn(id, name.substring(name.indexOf('.'))).toPath(),
              StandardCopyOption.REPLACE_EXISTING);
        }
      }
      if (!CaptureDetails.isValid(id)) {
        throw new IOException("No capture in " + file);
      }
    }
  }
}
