/*
 * Loads the sections of a recording's demo file, resolves each section to its audio file, and
 * builds mark positions from them. The constructor deserializes the recording name, a list of
 * sections, an optional start time and an optional tag; when there is no file, it starts with an
 * empty list and the current time. loadMarkPositions, when the saved marks are empty, walks the
 * sections in order. It rewrites any recorded section audio that is shorter than the demo section,
 * appends one mark per section, and then saves. loadScaledMarks maps those marks through a
 * SelectionStore's ranges and drops the short ones.
 */
package com.lorromex;

import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions;
import com.lorromex.modify.SelectionRange;
import com.lorromex.modify.SelectionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates the sections around the demo script which can be moved around.
 */
public class DemoSections {
    private String basePath; // file path for this recording
    private String name; // recording name
    private List sections; // all the sections
    private File demoFile; // the demo file
    private long startTime; // the start time of the script
    private String tag; // optional tag

    public static MarkPositions loadMarkPositions(String name) {
        MarkPositions pos = MarkPositions.load(FileUtils.demoFile(name + ".demo"));
        // posMS is the running start of each mark. It advances by the recorded length, not the
        // expected one; e.g. expected lengths 3000 and 2000 with 3500 recorded for the first give
        // marks (0, 3000) and (3500, 2000).
        long posMS = 0;

        if (pos.getMarks().isEmpty()) {
            // no marks yet so build them from the demo sections, rewriting audio that wasn't fully recorded
            DemoSections sections = new DemoSections((String)pos.getSource());

            int i = 0;
            for (Object script : sections.getScripts()) {
                String scriptLine = (String) script;
                // Lengths come from AudioFileReader.getFrameCount and are used directly as mark
                // lengths and offsets.
                long expectedLen = sections.getSectionLength(i);
                String audioPath = SelectionStore.indexedPath(name, i);
                long recordedLen = AudioFileReader.getFrameCount(audioPath);

                // Audio is rewritten only when it is strictly shorter; audio that is equal or
                // longer is kept as recorded.
                if (recordedLen < expectedLen) {
                    // not enough audio was recorded for the amount in the script....
                    Log.debug("Script section audio recorded is less than audio in demo section so rewriting with demo audio id: " + i + " (recorded: " + recordedLen + " section: " + expectedLen + ").");
                    // The old file and any internal audio are removed before fresh audio is
                    // written to the same path.
                    AudioFileWriter.deleteFile(audioPath);
                    if (InternalAudio.hasInternalAudio(audioPath)) {
                        Log.debug("Deleting internal audio since complete audio wasn't recorded for section.");
                        InternalAudio.deleteInternalAudio(audioPath);
                    }
                    // Reads from the section's start; when the section file is missing,
                    // openSection falls back to a SilentAudioSource.
                    AudioSource source = sections.openSection(i, 0);
                    AudioSink writer = new AudioFileWriter(audioPath, source.getFormat());
                    byte[] buf = new byte[8192];
                    int read;
                    // Copying stops once read returns zero or less.
                    while ((read = source.read(buf)) > 0) {
                        writer.writeAudio(buf, read);
                    }
                    writer.finish();
                    source.close();
                }

                // The length is read again so posMS advances by what is now on disk after any
                // rewrite.
                recordedLen = AudioFileReader.getFrameCount(audioPath);
                pos.getMarks().add(new MarkPositions.Mark(posMS, expectedLen, scriptLine));
                posMS += recordedLen;
                i++;
            }

            // Saving means the next call finds marks and skips this rebuild.
            pos.save();
        }
        return pos;
    }

    public static MarkPositions loadScaledMarks(String name, SelectionStore selections) {
        MarkPositions marks = loadMarkPositions(name);
        MarkPositions scaled = MarkPositions.create();
        scaled.setSource(marks.getSource());

        for (Object obj : marks.getMarks()) {
            MarkPositions.Mark mark = (MarkPositions.Mark) obj;
            // Mark ranges are inclusive; e.g. a mark at 1000 with length 2000 covers 1000..2999,
            // and if that maps to 800..1299 the length is 500, which is dropped because it is not
            // above 500.
            SelectionRange range = selections.computeRange(mark.startMS, mark.startMS + mark.lenMS - 1);
            long start = range.start;
            long len = range.end - range.start + 1;
            if (len > 500) { // filter out demo sections that are edited to be less that 500ms
                scaled.getMarks().add(new MarkPositions.Mark(start, len, mark.obj));
            }
        }

        return scaled;
    }

    public static boolean hasDemo(String recording) {
        return FileUtils.demoFile(recording + ".demo").exists();
    }

    public DemoSections(String name) {
        this.basePath = name;
        this.demoFile = FileUtils.fileWithExt(name, ".demo");

        if (!demoFile.exists()) {
            Log.debug("Loading empty demo sections since no file: " + demoFile);
            sections = new ArrayList();
            startTime = System.currentTimeMillis();

            return;
        }

        Log.debug("Loading demo sections from file: " + demoFile);
        ObjectInputStream oin;

        try {
            oin = new ObjectInputStream(new FileInputStream(demoFile));

            try {
                this.name = oin.readUTF();
                sections = (List) oin.readObject();

                // The start time and tag are optional trailing fields detected by available().
                // With no start time, it falls back to the first section's id, or to the file's
                // modification time when there are no sections.
                if (oin.available() > 0) {
                    startTime = oin.readLong();
                } else if (!sections.isEmpty()) startTime = Long.valueOf(((DemoSections$Section) sections.get(0)).id);
                else startTime = demoFile.lastModified(); // fall back...

                // read the tag if there IS one :)
                if (oin.available() > 0) {
                    tag = oin.readUTF();
                    // An empty tag is treated as no tag.
                    if (tag.length() == 0) tag = null;
                }
            } finally {
                oin.close();
            }
        } catch (Exception e) {
            // Any read or deserialization failure, including class mismatches, surfaces as an
            // unchecked exception carrying the file.
            throw new RuntimeException("Failed to load demo sections from: " + demoFile, e);
        }

        Log.debug("Loaded this many demo sections: " + sections.size());
        Iterator i = sections.iterator();
        while (i.hasNext()) {
            DemoSections$Section sec = (DemoSections$Section) i.next();
            Log.debug(sec);
        }
    }

    /**
     * Scripts are returned in list order, so each index matches the id argument accepted by
     * getSectionLength, openSection and sectionPath.
     */
    public List getScripts() {
        List v = new ArrayList();
        Iterator i = sections.iterator();
        while (i.hasNext()) v.add(((DemoSections$Section) i.next()).script);
        return v;
    }

    public long getSectionLength(int id) {
        return AudioFileReader.getFrameCount(sectionPath(id));
    }

    /**
     * msPos is passed to AudioFileReader as the starting offset; it is not used when the section
     * file is missing.
     */
    public AudioSource openSection(int id, long msPos) {
        if (!sectionExists(id)) {
            return new SilentAudioSource(this);
        }

        return new AudioFileReader(sectionPath(id), msPos);
    }

    public boolean sectionExists(int id) {
        return AudioFileReader.fileExists(sectionPath(id));
    }

    /**
     * id is an index into the sections list, not the section's own id; the stored id only forms
     * the file suffix. Indexes outside the list, other than -100, make sections.get throw.
     */
    private String sectionPath(int id) {
        // -100 denotes the silence section
        if (id == -100) return silencePath();

        return basePath + ".demo." + ((DemoSections$Section) sections.get(id)).id;
    }

    private String silencePath() {
        return basePath + ".demo.silence";
    }

    private static long classLoadTime = System.currentTimeMillis();
}
