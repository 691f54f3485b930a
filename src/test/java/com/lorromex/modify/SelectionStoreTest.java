package com.lorromex.modify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorromex.common.AppTmpDir;
import com.lorromex.common.MediaPath;
import com.lorromex.common.TempDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The timeline mods' time mapping: a time range moved through a capture's edit selections
 * (SelectionStore.computeTimeRange), each through the mapper of its kind.
 */
@Timeout(10)
class SelectionStoreTest {

    static TempDirectory dir;

    @BeforeAll
    static void tmpDir() throws Exception {
        dir = new TempDirectory(Files.createTempDirectory("mods").toString());
        // The edits' settings (MediaPath) are kept in the app temp folder, set once in a run.
        try {
            AppTmpDir.getTmpDir();
        } catch (IllegalStateException notYet) {
            AppTmpDir.setTmpDir(dir);
        }
    }

    /** A store of the given selections, as an editor saves them for the capture name. */
    static SelectionStore store(String name, ModSelections$Selection... selections) throws Exception {
        TempDirectory.registerDir(name, dir);
        List list = new ArrayList(List.of(selections));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir.getDirectoryPath() + name + ".sel.tmp")))) {
            out.writeObject(list);
        }
        return SelectionStore.getInstance(name);
    }

    @Test
    void aRangeMovesThroughADroppedSilenceAndATransition() throws Exception {
        SelectionStore store = store("mods1",
                new ModSelections$Selection(1000, 500, ModSelections$Type.dropsilence),
                new ModSelections$Selection(3000, 0, ModSelections$Type.transition),
                new ModSelections$Selection(2000, 0, ModSelections$Type.demosection));
        MediaPath transition = new MediaPath(store.selectionKey(1));
        transition.set("args", "0,400,fade");
        transition.save();

        // The silence takes 500 ms out, the transition then adds its 400 ms; the demo section
        // takes no time.
        TimeRange whole = store.computeTimeRange(0, 5000);
        assertEquals(0, whole.start);
        assertEquals(4900, whole.end);
        // A range inside the dropped silence shrinks to its start.
        TimeRange inside = store.computeTimeRange(1200, 1400);
        assertEquals(1000, inside.start);
        assertEquals(1000, inside.end);
        // A time before an edit stays where it was.
        TimeRange before = store.computeTimeRange(100, 900);
        assertEquals(100, before.start);
        assertEquals(900, before.end);
    }

    @Test
    void aSilenceDroppedFromTheRangeStartThatOutlastsItLeavesTheRange() throws Exception {
        SelectionStore store = store("mods2", new ModSelections$Selection(1000, 500, ModSelections$Type.dropsilence));
        TimeRange range = store.computeTimeRange(1000, 1200);
        assertEquals(1000, range.start);
        assertEquals(1200, range.end);
        // Once the range outlasts the silence, the silence is taken out of it.
        range = store.computeTimeRange(1000, 2000);
        assertEquals(1000, range.start);
        assertEquals(1500, range.end);
    }
}
