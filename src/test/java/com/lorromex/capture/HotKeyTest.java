package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.Native;
import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.display.ScreencastFrameDisplay.State;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * CaptureApplet's global hotkeys (toggleRecordHotKey, toggleAnnotateHotKey, doneHotKey), tried behind
 * the licence check as CaptureAppletTest drives a capture: keys typed on the display reach the
 * capture through the native stand-in's grab. Needs a display (xvfb-run).
 */
@Timeout(60)
class HotKeyTest {

    final CaptureAppletTest capture = new CaptureAppletTest();

    @AfterEach
    @Timeout(30)
    void destroy() {
        capture.destroy();
    }

    CaptureApplet start(String id) throws Exception {
        return capture.start("captureId", id, "captureSize", "640x480", "countDownSec", "1",
                "toggleRecordHotKey", "SHIFT-ALT-R", "toggleAnnotateHotKey", "SHIFT-ALT-A",
                "doneHotKey", "SHIFT-ALT-D");
    }

    CaptureSession session() throws Exception {
        capture.toolbar();
        Object task = capture.host.applet.m_taskExecutor.getCurrentTask();
        return (CaptureSession) CaptureAppletTest.field(
                RecordingTask.class.cast(((IgnoreClearingTask) task).task), "recorder");
    }

    /** Types a key with Shift and Alt held on the display, as a user would. */
    static void typeShiftAlt(int key) throws Exception {
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(KeyEvent.VK_ALT);
        robot.keyPress(key);
        robot.keyRelease(key);
        robot.keyRelease(KeyEvent.VK_ALT);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        // Presses of one key closer than 100 ms are taken as a repeat (Native.hotKeyPressed).
        Thread.sleep(200);
    }

    String awaitCallStarting(String prefix) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            synchronized (capture.host.calls) {
                for (String call : capture.host.calls)
                    if (call.startsWith(prefix))
                        return call;
            }
            Thread.sleep(50);
        }
        return fail("no " + prefix + " in " + capture.host.calls);
    }

    @Test
    void hotKeysRecordPauseAnnotateAndEndTheCapture() throws Exception {
        start("hk1");
        CaptureSession session = session();
        List<String> actions = Collections.synchronizedList(new ArrayList<>());
        CaptureSession.ActionSink toolbarAction = session.actionCallback;
        session.actionCallback = (name, source) -> {
            actions.add(name);
            if (toolbarAction != null)
                toolbarAction.onAction(name, source);
        };

        typeShiftAlt(KeyEvent.VK_R);
        capture.host.awaitCall("onCapture[starting, ]");
        capture.awaitSeconds("capturing", 1);
        typeShiftAlt(KeyEvent.VK_R);
        String seconds = awaitCallStarting("onCapture[pausing, ").replaceAll("\\D", "");
        assertEquals(State.pause, session.display.getState());

        typeShiftAlt(KeyEvent.VK_A);
        for (int i = 0; i < 50 && actions.isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(List.of("ToggleAnnotate"), actions);

        typeShiftAlt(KeyEvent.VK_D);
        capture.host.awaitCall("onCapture[done, " + seconds + ", 640x480]");
        assertFalse(Native.isStarted(), "the hook is stopped when the capture ends");
    }

    @Test
    void aKeyTheCaptureWasNotGivenDoesNothing() throws Exception {
        start("hk2");
        CaptureSession session = session();
        int calls = capture.host.calls.size();
        // Alt-R without Shift is not the record key: the dispatcher matches the whole string.
        session.hotKeyListener.onMessage("ALT-R");
        session.hotKeyListener.onMessage("SHIFT-ALT-X");
        EventQueue.invokeAndWait(() -> { });
        Thread.sleep(300);
        assertEquals(State.setup, session.display.getState());
        assertEquals(calls, capture.host.calls.size(), "calls: " + capture.host.calls);
        capture.click("DoneButton");
        awaitCallStarting("onCapture[done, 0, ");
    }
}
