package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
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
}
