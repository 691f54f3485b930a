package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.display.DisplayItem;
import com.lorromex.display.RecordingControls;
import com.lorromex.modify.ModifiedMedia;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * CaptureApplet plays a capture back (the page's doPlayback) and finds the last capture
 * (loadLastCapture), tried behind the licence check as DESIGN §5 says: a 2 s capture is recorded
 * with the defaults (no mouse file) over a backdrop that turns from red to blue, then played in the
 * applet, shown in a frame, and driven as a user does, with the mouse and the keys (java.awt.Robot).
 * Needs a display (xvfb-run).
 */
@Timeout(60)
class CapturePlaybackTest {

    static final String ID = "play1";
    static File dir;
    static long duration;

    final AppletHost host = new AppletHost();
    Frame frame;
    CaptureApplet applet;

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException notHere) {
                if (c.getSuperclass() == null)
                    throw notHere;
            }
    }

    static String await(AppletHost host, Predicate<String> call) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            synchronized (host.calls) {
                for (String c : host.calls)
                    if (call.test(c))
                        return c;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("calls: " + host.calls);
    }

    /** Records ID: red over the first second, then blue. */
    @BeforeAll
    @Timeout(60)
    static void record() throws Exception {
        dir = Files.createTempDirectory("playback").toFile();
        Color[] backdropColor = {Color.RED};
        Window backdrop = new Window(null) {
            public void paint(Graphics g) {
                g.setColor(backdropColor[0]);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        backdrop.setBounds(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
        backdrop.setVisible(true);
        AppletHost recorder = new AppletHost();
        try {
            recorder.start(new CaptureApplet(), "captureId", ID, "captureSize", "320x240");
            recorder.behindTheCheck(dir.getPath() + File.separator);
            ((CaptureApplet) recorder.applet).startCapture("onCapture");
            recorder.awaitCall("onCapture[showing]");
            clickToolbar(recorder, "RecordButton");
            recorder.awaitCall("onCapture[capturing, 1]");
            backdropColor[0] = Color.BLUE;
            backdrop.repaint();
            recorder.awaitCall("onCapture[capturing, 2]");
            clickToolbar(recorder, "DoneButton");
            await(recorder, c -> c.startsWith("onCapture[done"));
        } finally {
            recorder.destroy();
            backdrop.dispose();
        }
        duration = new ModifiedMedia(ID).getDurationMS();
        assertFalse(new File(dir, ID + ".m.tmp").exists(), "the defaults write no mouse file");
    }

    static void clickToolbar(AppletHost recorder, String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object task = recorder.applet.m_taskExecutor.getCurrentTask();
            if (task instanceof IgnoreClearingTask) {
                CaptureSession session = (CaptureSession) field(RecordingTask.class.cast(((IgnoreClearingTask) task).task), "recorder");
                if (session != null && session.overlay != null) {
                    for (Object item : (List<?>) field(session.overlay, "controls"))
                        if (((DisplayItem) item).getType().equals(type)) {
                            EventQueue.invokeAndWait(((DisplayItem) item)::click);
                            return;
                        }
                    fail("no item " + type);
                }
            }
            Thread.sleep(100);
        }
        fail("no toolbar");
    }

    /** The applet in a frame on the screen, behind the check, playing ID. */
    void play(String... nameValues) throws Exception {
        applet = new CaptureApplet();
        frame = new Frame("page");
        frame.add(applet);
        frame.setBounds(100, 100, 440, 420);
        frame.setVisible(true);
        List<String> params = new ArrayList<>(List.of("captureId", ID));
        params.addAll(List.of(nameValues));
        host.calls.clear();
        host.start(applet, params.toArray(new String[0]));
        host.behindTheCheck(dir.getPath() + File.separator);
        applet.startPlaybackWithCallback("onPlay");
        await(host, c -> c.startsWith("onPlay[playing, 0, "));
        Thread.sleep(300);
    }

    @AfterEach
    @Timeout(30)
    void close() {
        host.destroy();
        if (frame != null)
            frame.dispose();
    }

    static final Robot robot;
    static {
        try {
            robot = new Robot();
            robot.setAutoDelay(20);
        } catch (AWTException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    Color centre() {
        return at(0, 0);
    }

    /** The colour shown at dx, dy from the centre of the played image's area. */
    Color at(int dx, int dy) {
        Point p = applet.getLocationOnScreen();
        return robot.getPixelColor(p.x + applet.getWidth() / 2 + dx, p.y + (applet.getHeight() - 32) / 2 + dy);
    }

    void press(int x, int y) {
        Point p = applet.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    }

    void move(int x, int y) {
        Point p = applet.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
    }

    void release(int x, int y) {
        move(x, y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    void click(int x, int y) {
        press(x, y);
        release(x, y);
    }

    /** Play / Pause: the first item of the player's bar. */
    void playPause() {
        click(10, applet.getHeight() - 16);
    }

    void drag(int fromX, int toX, int y) {
        press(fromX, y);
        for (int x = fromX; x != toX; x += Integer.signum(toX - x))
            move(x, y);
        release(toX, y);
    }

    void key(int code, boolean shift) {
        if (shift)
            robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(code);
        robot.keyRelease(code);
        if (shift)
            robot.keyRelease(KeyEvent.VK_SHIFT);
    }

    /** The position slider's bounds in the applet. */
    Rectangle slider() throws Exception {
        Class<?> type = Class.forName("com.lorromex.display.PlayerControls");
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        Object controls = instance.get(null);
        Method location = type.getDeclaredMethod("itemLocation", DisplayItem.class);
        location.setAccessible(true);
        Point panel = ((Component) field(controls, "controlsPanel")).getLocation();
        for (Object item : (List<?>) field(controls, "items"))
            if (((DisplayItem) item).getType().equals("PositionSlider")) {
                Point at = (Point) location.invoke(controls, item);
                Dimension size = ((DisplayItem) item).getSize();
                return new Rectangle(panel.x + at.x, panel.y + at.y, size.width, size.height);
            }
        throw new AssertionError("no slider");
    }

    /** The play positions (playingMS) the page heard since the calls were cleared. */
    List<Long> positions() {
        List<Long> positions = new ArrayList<>();
        synchronized (host.calls) {
            for (String c : host.calls)
                if (c.startsWith("onPlay[playingMS, "))
                    positions.add(Long.valueOf(c.substring(18, c.length() - 1)));
        }
        return positions;
    }

    long last(List<Long> positions) {
        assertFalse(positions.isEmpty(), "calls: " + host.calls);
        return positions.get(positions.size() - 1);
    }

    /** Plays from where the player stands until the page hears the end (pos). */
    List<Long> playToEnd(long end) throws Exception {
        host.calls.clear();
        playPause();
        for (int i = 0; i < 100 && (positions().isEmpty() || last(positions()) < end - 150); i++)
            Thread.sleep(50);
        Thread.sleep(300);
        return positions();
    }

    @Test
    void aCapturePlaysToItsEndWithItsCallbacks() throws Exception {
        play();
        int seconds = (int) (duration / 1000) + (duration % 1000 > 100 ? 1 : 0);
        assertTrue(host.calls.contains("onPlay[playing, 0, " + seconds + "]"), "calls: " + host.calls);
        assertEquals(Color.RED, centre(), "the first frame");

        host.calls.clear();
        playPause();
        await(host, c -> c.equals("onPlay[playing, 1, " + seconds + "]"));
        playPause();
        Thread.sleep(300);
        long paused = last(positions());
        Thread.sleep(500);
        assertEquals(paused, last(positions()), "paused");
        assertTrue(paused >= 1000 && paused < duration, "paused at " + paused);

        List<Long> played = playToEnd(duration);
        assertTrue(played.get(0) >= paused - 100, "resumes where it paused: " + played);
        assertTrue(last(played) >= duration - 150, "plays to the end: " + played);
        assertEquals(Color.BLUE, centre(), "the last frame");
        assertFalse(host.calls.contains("onPlay[error, -1]"));
    }

    /** After the end a click on the slider seeks and shows the frame there; it does not play. */
    @Test
    void aClickOnTheSliderAfterTheEndSeeksWithoutPlaying() throws Exception {
        play();
        playToEnd(duration);
        Rectangle slider = slider();
        host.calls.clear();
        click(slider.x + slider.width / 4, slider.y + slider.height / 2);
        Thread.sleep(1000);
        assertEquals(duration / 4, last(positions()), 150, "calls: " + host.calls);
    }

    @Test
    void aClickOnTheSliderSeeksAndTheKeysStep() throws Exception {
        play();
        Rectangle slider = slider();
        host.calls.clear();
        click(slider.x + slider.width / 4, slider.y + slider.height / 2);
        Thread.sleep(500);
        long seeked = last(positions());
        assertEquals(duration / 4, seeked, 150, "calls: " + host.calls);
        assertEquals(Color.RED, centre());

        host.calls.clear();
        key(KeyEvent.VK_RIGHT, true);
        Thread.sleep(500);
        assertEquals(seeked / 1000 * 1000 + 1000, last(positions()), "calls: " + host.calls);
        Thread.sleep(500);
        key(KeyEvent.VK_LEFT, false);
        Thread.sleep(500);
        assertEquals(seeked / 1000 * 1000 + 900, last(positions()), "calls: " + host.calls);
    }

    @Test
    void draggingTheTrimHandlesShortensItAndTheCutIsKept() throws Exception {
        File cuts = new File(dir, ID + ".cuts.p.tmp");
        try {
            play("up", "1");
            Rectangle slider = slider();
            int y = slider.y + slider.height / 2;
            // The handles are the slider's ends (its edge images are 6 px wide).
            drag(slider.x + 2, slider.x + slider.width / 4, y);
            Thread.sleep(500);
            drag(slider.x + slider.width - 2, slider.x + slider.width * 3 / 4, y);
            Thread.sleep(500);
            long lead = applet.getPlaybackPosition();
            assertEquals(duration / 4, lead, 150);
            assertTrue(cuts.exists(), "the cut is kept");
            long trimmed = new ModifiedMedia(ID + ".cuts").getDurationMS();
            assertEquals(duration / 2, trimmed, 300, "the cut version's length");

            click(slider.x + slider.width / 4 + 7, y);
            Thread.sleep(500);
            List<Long> played = playToEnd(trimmed);
            assertTrue(played.get(0) < 150 && Math.abs(last(played) - trimmed) <= 150,
                    "plays the trimmed length " + trimmed + ": " + played);
            close();

            play("up", "1");
            int seconds = (int) (trimmed / 1000) + (trimmed % 1000 > 100 ? 1 : 0);
            assertTrue(host.calls.contains("onPlay[playing, 0, " + seconds + "]"), "calls: " + host.calls);
            assertEquals(lead, applet.getPlaybackPosition());
            played = playToEnd(trimmed);
            assertTrue(Math.abs(last(played) - trimmed) <= 150, "the next playback: " + played);
        } finally {
            cuts.delete();
        }
    }

    @Test
    void thePlaybackLookIsItsSizeOnItsBackground() throws Exception {
        // The 320x240 capture at 400x200 with its aspect kept: 267x200 between navy bars.
        play("playbackSize", "400x200", "playbackBackgroundColor", "rgb(0,0,128)", "playbackStretch", "false");
        Color navy = new Color(0, 0, 128);
        assertEquals(List.of(Color.RED, Color.RED, navy, navy), List.of(centre(), at(0, -98), at(-150, 0), at(198, 0)));
        assertNotEquals(navy, at(-203, 0), "the frame is 400 wide");
        assertNotEquals(Color.RED, at(0, -103), "the frame is 200 high");
        close();
        play("playbackStretch", "true"); // the page's size and colour stay
        assertEquals(List.of(Color.RED, Color.RED), List.of(at(-198, 0), at(198, 0)), "stretched");
    }

    @Test
    void loadLastCaptureFindsTheRecordedCapture() throws Exception {
        host.start(new CaptureApplet(), "captureId", ID, "loadLastCapture", "true", "checkDefault", "true");
        host.behindTheCheck(dir.getPath() + File.separator);
        CaptureApplet applet = (CaptureApplet) host.applet;
        assertEquals(ID, applet.getCaptureId());

        host.params.put("captureId", "none");
        host.applet.readParameters();
        assertEquals("", applet.getCaptureId());

        // A capture of an earlier run that nothing has named yet, given as the channel.
        for (File file : dir.listFiles((d, name) -> name.startsWith(ID + ".") && !name.contains(".cuts")))
            Files.copy(file.toPath(), new File(dir, "copy" + file.getName().substring(ID.length())).toPath());
        host.params.put("channel", "copy");
        host.applet.readParameters();
        assertEquals("copy", applet.getCaptureId());
    }

    @Test
    void loadLastCaptureSkipsAMarkedIdButNotALongerOne() throws Exception {
        File other = Files.createTempDirectory("marked").toFile();
        for (File file : dir.listFiles((d, name) -> name.startsWith(ID + ".") && !name.contains(".cuts")))
            for (String id : List.of("rec1", "rec10"))
                Files.copy(file.toPath(), new File(other, id + file.getName().substring(ID.length())).toPath());
        // rec1 is still being recorded; rec10 is a whole capture of its own.
        new File(other, "rec1.recording.tmp.ignore").createNewFile();
        host.start(new CaptureApplet(), "loadLastCapture", "true");
        host.behindTheCheck(other.getPath() + File.separator);
        assertEquals("rec10", ((CaptureApplet) host.applet).getCaptureId());
    }

    @Test
    void anIdWithNoFilesAnswersError() throws Exception {
        host.start(new CaptureApplet(), "captureId", "none");
        host.behindTheCheck(dir.getPath() + File.separator);
        ((CaptureApplet) host.applet).startPlaybackWithCallback("onPlay");
        host.awaitCall("onPlay[error, -1]");
        assertFalse(host.calls.stream().anyMatch(c -> c.startsWith("onPlay[playing")), "calls: " + host.calls);
    }
}
