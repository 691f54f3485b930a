package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarkPositionsTest {
    static List<String> spans(MarkPositions p) {
        List<String> out = new ArrayList<>();
        for (Object o : p.getMarks()) {
            MarkPositions.Mark m = (MarkPositions.Mark) o;
            out.add(m.startMS + "+" + m.lenMS);
        }
        return out;
    }

    @Test
    void mergeJoinsOverlapsAndTruncateCutsAtTheNewLength() {
        MarkPositions p = MarkPositions.create();
        p.addMark(new MarkPositions.Mark(0, 100));
        p.addMark(new MarkPositions.Mark(300, 50));
        p.mergeMark(new MarkPositions.Mark(50, 100));
        p.mergeMark(new MarkPositions.Mark(310, 10));
        assertEquals(List.of("0+150", "300+50"), spans(p));

        p.addMark(new MarkPositions.Mark(300, 80, "caption"));
        assertEquals("caption", p.findMark(300).obj);
        assertTrue(p.truncate(320));
        assertEquals(List.of("0+150", "300+20"), spans(p));
        assertTrue(p.truncate(100));
        assertEquals(List.of("0+100"), spans(p));
        p.truncate(100);
        assertEquals(List.of("0+100"), spans(p));
    }

    @Test
    void savedMarksLoadBack(@TempDir Path dir) {
        File file = dir.resolve("s.p.tmp").toFile();
        MarkPositions p = MarkPositions.load(file);
        p.addMark(new MarkPositions.Mark(20, 5, "b"));
        p.addMark(new MarkPositions.Mark(10, 5, "a"));
        p.save();
        MarkPositions loaded = MarkPositions.load(file);
        assertEquals(List.of("10+5", "20+5"), spans(loaded));
        assertEquals("b", loaded.findMark(20).obj);
    }
}
