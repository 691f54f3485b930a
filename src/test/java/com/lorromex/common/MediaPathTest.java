package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.proxy.Capture;
import com.lorromex.proxy.EncodeOptions;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaPathTest {
    @Test
    void pausePointsAreKeptInTheSessionStore(@TempDir Path dir) {
        AppTmpDir.setTmpDir(new TempDirectory(dir.toString() + "/"));
        PauseResumeState state = new PauseResumeState("session1.state");
        assertTrue(state.getPauseAndResumePoints().isEmpty());
        state.addPauseResumePoint(100, null);
        state.addPauseResumePoint(700, null);
        state.addPauseResumePoint(500, null);

        MediaPath reread = new MediaPath("session1.state");
        TreeSet points = (TreeSet) reread.get(CaptureState.CaptureStateName.pauseAndResumePoints);
        assertEquals("[100, 500]", points.toString());
        assertEquals("x", reread.getOrDefault("missing", "x"));
    }

    @Test
    void aReloadedCaptureIsNotInTheEncodeQueue(@TempDir Path dir) {
        TempDirectory tmp = new TempDirectory(dir.toString() + "/");
        MediaPath store = new MediaPath(tmp, "captures");
        store.write("capturesList", new ArrayList<>(List.of(new Capture(1L, "out.mp4", Capture.CaptureType.video,
                Capture.CaptureState.RecordingPaused, new EncodeOptions()))));
        store.save(true);
        Capture reread = (Capture) ((List) new MediaPath(tmp, "captures").read("capturesList")).get(0);
        assertEquals(-1, reread.getQueuePosition());
    }
}
