package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.CaptureDetails;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * CaptureApplet's SOM export and import (the page's doSOMExport, doSOMImport, the file in filePath),
 * tried behind the licence check as DESIGN §5 says. Needs a display (xvfb-run).
 */
@Timeout(60)
class CaptureAppletSomTest {

    /** Records through the toolbar, as CaptureAppletTest does. */
    final CaptureAppletTest capture = new CaptureAppletTest();
    final AppletHost host = capture.host;

    @AfterEach
    @Timeout(30)
    void destroy() {
        host.destroy();
    }

    /** Records a 1 s capture under the id, at the size. */
    CaptureApplet record(String id, String size) throws Exception {
        CaptureApplet applet = capture.start("captureId", id, "captureSize", size);
        capture.click("RecordButton");
        capture.awaitSeconds("capturing", 1);
        capture.click("DoneButton");
        host.awaitCall("onCapture[done, 1, " + size + "]");
        return applet;
    }

    @Test
    void exportedCaptureComesBackOnImport() throws Exception {
        CaptureApplet applet = record("som1", "640x480");
        List<Long> recorded = CaptureAppletTest.framePositions("som1");

        File som = new File(capture.dir, "capture.som");
        applet.setFilePath(som.getPath());
        applet.startSomExport("onExport", null);
        host.awaitCall("onExport[done]");
        for (File file : capture.dir.listFiles((dir, name) -> name.startsWith("som1.")))
            assertTrue(file.delete(), file.getName());
        assertFalse(CaptureDetails.isValid("som1"));

        applet.startSomImport("onImport");
        host.awaitCall("onImport[done]");
        assertTrue(CaptureDetails.isValid("som1"));
        assertEquals(new Dimension(640, 480), new CaptureDetails("som1").getResolution());
        assertEquals(recorded, CaptureAppletTest.framePositions("som1"));

        // Under another capture id the files take that id's name.
        applet.setCaptureId("som2");
        applet.startSomImport("onImport2");
        host.awaitCall("onImport2[done]");
        assertTrue(new File(capture.dir, "som2.d.tmp").exists());
        assertEquals(recorded, CaptureAppletTest.framePositions("som2"));

        // and it plays as a recorded capture does
        Frame page = new Frame("page");
        page.add(applet);
        page.setBounds(100, 100, 440, 420);
        page.setVisible(true);
        try {
            applet.startPlaybackWithCallback("onPlay");
            host.awaitCall("onPlay[playing, 0, ");
        } finally {
            page.dispose();
        }
    }

    @Test
    void importOfANonPackageLeavesTheCapture() throws Exception {
        CaptureApplet applet = record("som4", "320x240");
        List<Long> recorded = CaptureAppletTest.framePositions("som4");

        File zip = new File(capture.dir, "notes.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write("not a capture".getBytes());
        }
        applet.setFilePath(zip.getPath());
        applet.startSomImport("onImport");
        host.awaitCall("onImport[error, -1]");
        assertEquals(recorded, CaptureAppletTest.framePositions("som4"));
        assertFalse(new File(capture.dir, "som4.txt").exists());
    }

    @Test
    void importOfAMissingFileIsAnError() throws Exception {
        host.start(new CaptureApplet(), "captureId", "som3");
        File dir = Files.createTempDirectory("capture").toFile();
        host.behindTheCheck(dir.getPath() + File.separator);
        CaptureApplet applet = (CaptureApplet) host.applet;
        applet.setFilePath(new File(dir, "missing.zip").getPath());
        applet.startSomImport("onImport");
        host.awaitCall("onImport[error, -1]");
    }
}
