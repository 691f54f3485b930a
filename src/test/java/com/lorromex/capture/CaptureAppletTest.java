package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.FrameFileReader;
import com.lorromex.TimedFrame;
import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.display.DisplayItem;
import com.lorromex.display.DisplayProperties;
import com.lorromex.display.FrameDisplayProperties;
import com.lorromex.display.RecordingControls;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * CaptureApplet's capture (the page's doCapture), tried behind the licence check as DESIGN §5 says,
 * with the stand-ins on the class path: the toolbar is driven through its own items and menus.
 * Needs a display (xvfb-run).
 */
@Timeout(60)
class CaptureAppletTest {

    final AppletHost host = new AppletHost();
    File dir;

    CaptureApplet start(String... nameValues) throws Exception {
        host.start(new CaptureApplet(), nameValues);
        dir = Files.createTempDirectory("capture").toFile();
        host.behindTheCheck(dir.getPath() + File.separator);
        CaptureApplet applet = (CaptureApplet) host.applet;
        applet.startCapture("onCapture");
        while (!host.called("onCapture[showing]"))
            Thread.sleep(1);
        return applet;
    }

    @AfterEach
    @Timeout(30)
    void destroy() {
        host.destroy();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The running capture's session, once its toolbar shows. */
    CaptureSession session() throws Exception {
        for (int i = 0; i < 100; i++) {
            Object task = host.applet.m_taskExecutor.getCurrentTask();
            if (task instanceof IgnoreClearingTask) {
                CaptureSession session = (CaptureSession) field(RecordingTask.class.cast(((IgnoreClearingTask) task).task), "recorder");
                if (session != null && session.overlay != null)
                    return session;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no toolbar");
    }

    RecordingControls toolbar() throws Exception {
        return session().overlay;
    }

    void click(String type) throws Exception {
        for (Object item : (List<?>) field(toolbar(), "controls"))
            if (((DisplayItem) item).getType().equals(type)) {
                EventQueue.invokeAndWait(((DisplayItem) item)::click);
                return;
            }
        fail("no item " + type);
    }

    /** Opens the menu of a toolbar item and picks an entry, as a click on them does. */
    void pick(String type, String entry) throws Exception {
        click(type);
        for (Object panel : (List<?>) field(toolbar(), "extras")) {
            Field menuField = panel.getClass().getSuperclass().getDeclaredField("menu");
            menuField.setAccessible(true);
            Object menu = menuField.get(panel);
            if (menu != null) {
                DisplayItem item = (DisplayItem) ((Map<?, ?>) field(menu, "entriesByKey")).get(entry);
                EventQueue.invokeAndWait(item::activate);
                return;
            }
        }
        fail("no menu for " + type);
    }

    boolean offers(String type) throws Exception {
        for (Object item : (List<?>) field(toolbar(), "controls"))
            if (((DisplayItem) item).getType().equals(type))
                return true;
        return false;
    }

    void awaitSeconds(String state, int seconds) throws InterruptedException {
        host.awaitCall("onCapture[" + state + ", " + seconds + "]");
    }

    static List<Long> framePositions(String name) {
        List<Long> positions = new ArrayList<>();
        FrameFileReader reader = new FrameFileReader(name, 0);
        for (TimedFrame frame; (frame = reader.nextFrame()) != null; )
            positions.add(frame.getPosition());
        reader.close();
        return positions;
    }

    @Test
    void captureWithPauseAndResumeKeepsBothSections() throws Exception {
        start("captureId", "cap1", "captureSize", "640x480", "countDownSec", "1");
        click("RecordButton");
        host.awaitCall("onCapture[starting, ]");
        awaitSeconds("capturing", 2);
        click("PauseButton");
        host.awaitCall("onCapture[pausing, 2]");
        click("RecordButton");
        awaitSeconds("capturing", 4);
        click("DoneButton");
        host.awaitCall("onCapture[done, 4, 640x480]");

        for (String file : new String[] {"cap1.d.tmp", "cap1.f2.tmp", "cap1.a.tmp"})
            assertTrue(new File(dir, file).length() > 0, file);
        List<Long> frames = framePositions("cap1");
        assertTrue(frames.get(frames.size() - 1) > 3500, "frames at " + frames);
        assertFalse(host.calls.contains("onCapture[error, -1]"));
    }

    /** Screenshot writes a whole capture of one frame, so the skin offers it in setup alone. */
    @Test
    void screenshotIsOfferedInSetupAloneAndLeavesTheCaptureReadable() throws Exception {
        start("captureId", "cap6", "captureSize", "640x480", "countDownSec", "1");
        click("ScreenShot");
        assertEquals(List.of(0L), framePositions("cap6"));
        click("RecordButton");
        awaitSeconds("capturing", 2);
        assertFalse(offers("ScreenShot"));
        click("PauseButton");
        host.awaitCall("onCapture[pausing, 2]");
        assertFalse(offers("ScreenShot"));
        click("DoneButton");
        host.awaitCall("onCapture[done, 2, 640x480]");
        List<Long> frames = framePositions("cap6");
        assertTrue(frames.get(frames.size() - 1) > 1500, "frames at " + frames);
    }

    @Test
    void cancelInPauseDiscardsTheCapture() throws Exception {
        start("captureId", "cap2", "captureSize", "640x480");
        click("RecordButton");
        awaitSeconds("capturing", 1);
        click("PauseButton");
        host.awaitCall("onCapture[pausing, 1]");
        click("CancelButton");
        host.awaitCall("onCapture[done, 0, 640x480]");
        assertFalse(new File(dir, "cap2.f2.tmp").exists());
        assertFalse(new File(dir, "cap2.d.tmp").exists());
    }

    /** Leaving the page while the toolbar is in setup: destroy ends the capture at once. */
    @Test
    void destroyInSetupReturnsAndThePageHearsTheEnd() throws Exception {
        start("captureId", "cap7", "captureSize", "640x480");
        toolbar();
        assertTimeoutPreemptively(Duration.ofSeconds(5), host::destroy);
        host.awaitCall("onCapture[done, 0, ");
    }

    /** Leaving the page as the capture starts (the mic scan, the toolbar): destroy ends it too. */
    @Test
    void destroyAsTheCaptureStartsReturnsAndThePageHearsTheEnd() throws Exception {
        start("captureId", "cap8", "captureSize", "640x480", "countDownSec", "1");
        assertTimeoutPreemptively(Duration.ofSeconds(10), host::destroy);
        host.awaitCall("onCapture[done, 0, ");
    }

    @Test
    void webcamRecordsTheTestCameraAlongTheScreen() throws Exception {
        start("captureId", "cap3", "captureSize", "640x480");
        pick("WebCamSelect", "Test Camera");
        click("RecordButton");
        awaitSeconds("capturing", 3);
        click("DoneButton");
        host.awaitCall("onCapture[done, 3, 640x480]");
        List<Long> frames = framePositions("cap3.wc");
        assertTrue(frames.size() > 20 && frames.get(frames.size() - 1) > 2500, "webcam frames at " + frames);
    }

    /** The size menu's full screen records the whole screen, from its top left corner. */
    @Test
    void fullScreenChoiceCapturesTheScreenFromItsTopLeft() throws Exception {
        start("captureId", "cap8", "captureSize", "640x480");
        pick("SizeSelect", "Full screen");
        assertEquals(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()), session().mainPanel.getCaptureArea());
    }

    /** A toolbar background rendered for other display properties is not the one this skin gives. */
    @Test
    void theSkinsToolbarBackgroundIsNotAnotherOne() throws Exception {
        new FrameDisplayProperties().getImageSet("controlframe", true);
        start("captureId", "cap10", "skin0", "som.setup.controlframe.background=null",
                "skin1", "som.setup.controlframe.background.color=none");
        host.awaitCall("onCapture[error, -1]");
    }

    @Test
    void failedStartTellsThePageAndEndsTheTask() throws Exception {
        DisplayProperties.clearCache(); // a rendered toolbar background is kept across captures
        start("captureId", "cap4", "skin0", "som.setup.controlframe.background=null",
                "skin1", "som.setup.controlframe.background.color=none");
        host.awaitCall("onCapture[error, -1]");
        for (int i = 0; i < 50 && host.applet.m_taskExecutor.getCurrentTask() != null; i++)
            Thread.sleep(100);
        assertNull(host.applet.m_taskExecutor.getCurrentTask());
    }
}
