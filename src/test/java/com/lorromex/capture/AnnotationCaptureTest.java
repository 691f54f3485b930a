package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.Annotation;
import com.lorromex.FrameFileReader;
import com.lorromex.TimedFrame;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Drawing on the region during a capture (the Draw button), tried behind the licence check with
 * CaptureAppletTest's host and toolbar helpers. Needs a display (xvfb-run).
 */
@Timeout(60)
class AnnotationCaptureTest {

    final CaptureAppletTest capture = new CaptureAppletTest();

    @AfterEach
    @Timeout(30)
    void destroy() {
        capture.destroy();
    }

    /** The pixels of a frame, as the reader may reuse its image for the next one. */
    static int[] pixels(TimedFrame frame) {
        BufferedImage image = (BufferedImage) frame.getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** A freehand stroke from 100,100 on the surface at at, dragged in ten steps. */
    static void stroke(Robot mouse, Point at) throws InterruptedException {
        mouse.mouseMove(at.x + 100, at.y + 100);
        mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            mouse.mouseMove(at.x + 100 + i * 10, at.y + 100 + i * 5);
            Thread.sleep(30);
        }
        mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /** How many pixels two same-sized images differ at. */
    static int differing(int[] a, int[] b) {
        int differ = 0;
        for (int i = 0; i < a.length; i++)
            if (a[i] != b[i])
                differ++;
        return differ;
    }

    /** The kind of the last annotation in a capture's annotation file. */
    static Annotation.Type lastDrawn(String id) {
        MarkPositions marks = MarkPositions.load(TempDirectory.annotationFile(id));
        List<?> last = (List<?>) ((MarkPositions.Mark) marks.getMarks().last()).obj;
        return ((Annotation) last.get(last.size() - 1)).type;
    }

    /** A capture recording for a second, then drawing on (the Draw button). */
    CaptureSession startDrawing(String id) throws Exception {
        capture.start("captureId", id, "captureSize", "640x480");
        capture.click("RecordButton");
        capture.awaitSeconds("capturing", 1);
        capture.click("ToggleAnnotate");
        return capture.session();
    }

    @Test
    void framesWhileDrawingHoldOnePointerAndTurningOffMarksTheEnd() throws Exception {
        CaptureSession session = startDrawing("cap19");
        AnnotationSwitch drawing = (AnnotationSwitch) session.actionCallback;
        Point at = session.annotationContainer.getLocationOnScreen();
        Robot mouse = new Robot();
        stroke(mouse, at);
        mouse.mouseMove(at.x + 40, at.y + 40);
        Thread.sleep(500);
        long from = drawing.getPosition();
        for (int i = 1; i <= 12; i++) { // past 5 s, where a whole frame is written
            mouse.mouseMove(at.x + 40 + i * 40, at.y + 40 + i * 25);
            Thread.sleep(300);
        }
        long to = drawing.getPosition();
        mouse.keyPress(KeyEvent.VK_I);
        mouse.keyRelease(KeyEvent.VK_I);
        Thread.sleep(1000);
        capture.click("ToggleAnnotate"); // the zoom is taken back first
        for (int i = 0; i < 50 && session.controller.isAnnotating(); i++)
            Thread.sleep(100);
        assertFalse(session.controller.isAnnotating());
        capture.click("DoneButton");
        capture.host.awaitCall("onCapture[done, ");

        // The frames recorded while drawing are the frozen screen with the pointer where it is:
        // the first and last of them differ at two pointer places.
        int[] first = null, last = null;
        FrameFileReader reader = new FrameFileReader("cap19", 0);
        for (TimedFrame frame; (frame = reader.nextFrame()) != null; )
            if (frame.getPosition() >= from && frame.getPosition() <= to) {
                last = pixels(frame);
                if (first == null)
                    first = last;
            }
        reader.close();
        int differ = differing(first, last);
        assertTrue(differ > 0 && differ < 400, "pixels differing: " + differ);

        // The stroke and the zoom went to the annotation file; turning drawing off took the zoom
        // back and marked the end.
        List<Annotation.Type> drawn = new ArrayList<>();
        for (Object mark : MarkPositions.load(TempDirectory.annotationFile("cap19")).getMarks())
            for (Object annotation : (List<?>) ((MarkPositions.Mark) mark).obj)
                drawn.add(((Annotation) annotation).type);
        assertTrue(drawn.contains(Annotation.Type.free) && drawn.contains(Annotation.Type.zoom), "drawn: " + drawn);
        assertEquals(Annotation.Type.end, lastDrawn("cap19"));
    }

    @Test
    void doneWhileDrawingMarksTheEnd() throws Exception {
        startDrawing("cap19b");
        capture.click("DoneButton");
        capture.host.awaitCall("onCapture[done, ");
        assertEquals(Annotation.Type.end, lastDrawn("cap19b"));
    }

    @Test
    void undoThenRedoWhilePausedPutsTheStrokeBackOnce() throws Exception {
        capture.start("captureId", "cap19c", "captureSize", "640x480");
        capture.click("RecordButton");
        capture.awaitSeconds("capturing", 1);
        capture.click("PauseButton");
        capture.host.awaitCall("onCapture[pausing, ");
        capture.click("ToggleAnnotate");
        AnnotationPlayImageContainer surface = capture.session().annotationContainer;
        Point at = surface.getLocationOnScreen();
        Robot mouse = new Robot();
        stroke(mouse, at);
        Thread.sleep(500);
        int[] drawn = surface.m_image.getRGB(0, 0, 640, 480, null, 0, 640);
        EventQueue.invokeAndWait(surface::undo);
        EventQueue.invokeAndWait(surface::redo);

        // The stroke is back on the surface, and its mark holds the stroke, its undo and the stroke
        // again, each once.
        int[] redrawn = surface.m_image.getRGB(0, 0, 640, 480, null, 0, 640);
        int differ = differing(drawn, redrawn);
        List<?> mark = (List<?>) surface.getCurrentMark().obj;
        int strokes = 0, undos = 0;
        for (Object annotation : mark)
            if (((Annotation) annotation).type == Annotation.Type.free)
                strokes++;
            else if (((Annotation) annotation).type == Annotation.Type.undo)
                undos++;
        assertEquals(Annotation.Type.free, ((Annotation) mark.get(mark.size() - 1)).type);
        assertEquals(2 * undos, strokes, "annotations: " + mark.size());
        assertTrue(differ < 10, "pixels differing: " + differ);
    }
}
