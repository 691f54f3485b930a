/*
 * Builds the streams of an edited capture. The base streams come from ModFactory for the path with
 * its extension stripped. Each mod entry, in order, then wraps the streams in factories that skip
 * the marked cut regions and take the previous factories as their source, so later entries stack
 * on earlier ones. The duration shrinks by each entry's cut length. adjustPosition is the mapping
 * that the wrapping factories call when a reader is created.
 */
package com.lorromex.modify;

import com.lorromex.CaptureStreams;
import com.lorromex.ModType;
import com.lorromex.TrackFactory;
import com.lorromex.common.FileUtils;
import com.lorromex.common.Log;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.MarkPositions$Mark;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

public class CutMod implements CaptureStreams {

    private String sourcePath;
    private TrackFactory primaryTrack;
    private TrackFactory secondaryTrack;
    private TrackFactory videoTrack;
    private TrackFactory overlayTrack;
    private long duration;
    private Dimension size;
    private boolean redirected;
    private String resolvedPath;

    public CutMod(String sourcePath) {
        this(sourcePath, null, null);
    }

    public CutMod(String sourcePath, ModEntry prevModEntry, MarkPositions positions) {
        this.sourcePath = sourcePath;
        ModChainParser parser = new ModChainParser();
        // With no previous entry, the parser supplies every entry up to this path; otherwise only
        // the given entry is applied.
        List modEntries = prevModEntry == null
                ? parser.selectionsUpTo(this.sourcePath)
                : Collections.singletonList(prevModEntry);
        resolvedPath = parser.stripExtension(sourcePath);
        // True when stripping the extension changed the path.
        redirected = !sourcePath.equals(resolvedPath);

        CaptureStreams source = ModFactory.createMod(resolvedPath);
        primaryTrack = source.getScreenStream();
        secondaryTrack = source.getWebCamStream();
        videoTrack = source.getAudioStream();
        overlayTrack = source.getCursorStream();
        size = source.getSize();
        duration = source.getDuration();

        // Running duration, reduced by each cut entry's length.
        long totalDuration = source.getDuration();

        for (ModEntry entry : (List<ModEntry>) modEntries) {
            String sourceRelPath = entry.id;
            String relTag = entry.length;
            TrackFactory captLeft = primaryTrack;
            TrackFactory captRight = secondaryTrack;
            TrackFactory overlayLeft = overlayTrack;
            TrackFactory overlayRight = videoTrack;
            // Duration before this entry's cut, used to derive the wrappers' offset.
            long viewSec = totalDuration;

            Log.info((Object) ("Loading Mod: type=" + entry.type + " id=" + sourceRelPath));

            if (entry.type == ModType.cuts) {
                MarkPositions posEntries;
                // Positions passed in replace the marks file for every entry.
                if (positions == null) {
                    posEntries = MarkPositions.load(FileUtils.resolve(sourceRelPath));
                } else {
                    posEntries = positions;
                }

                // entry.length is parsed as a number, and Long.valueOf throws
                // NumberFormatException on other text. For example, 60000 remaining and a cut of
                // 5000 give an offset of 55000.
                long gapLen = viewSec - Long.valueOf(relTag);
                primaryTrack = new CachedSourceFactory(this, captLeft, posEntries, gapLen);
                // These two streams are wrapped only when present; otherwise they stay null.
                if (overlayLeft != null) {
                    overlayTrack = new CutLayerTrackFactory(this, overlayLeft, posEntries, gapLen);
                }
                if (captRight != null) {
                    secondaryTrack = new CutAudioTrackFactory(this, captRight, posEntries, gapLen);
                }
                videoTrack = new CutVideoTrackFactory(this, overlayRight, posEntries, gapLen);
                totalDuration -= Long.valueOf(relTag);
            } else {
                // Any entry type other than cuts stops construction.
                throw new IllegalArgumentException("Mod isn't implemented any more.");
            }
        }

        duration = totalDuration;
    }

    public String getResolvedPath() {
        return resolvedPath;
    }

    @Override
    public Dimension getSize() {
        return size;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public TrackFactory getScreenStream() {
        return primaryTrack;
    }

    @Override
    public TrackFactory getWebCamStream() {
        return secondaryTrack;
    }

    @Override
    public TrackFactory getCursorStream() {
        return overlayTrack;
    }

    @Override
    public TrackFactory getAudioStream() {
        return videoTrack;
    }

    @Override
    public boolean isPaused() {
        return overlayTrack != null;
    }

    @Override
    public boolean isStopped() {
        return secondaryTrack != null;
    }

    /**
     * Maps a time on the cut timeline back to the source timeline. Each mark, in the set's order,
     * whose start lies before the running position pushes it forward by the mark's length, and a
     * mark at 0 also pushes a position of 0. The pushed value is compared with later marks, so one
     * shift can carry it past them. With marks (1000, 500) then (3000, 200), 2000 becomes 2500,
     * while 2900 becomes 3400 and then 3600.
     */
    final long adjustPosition(MarkPositions posEntries, long elapsedTime) {
        long velocity = elapsedTime;
        for (MarkPositions$Mark entry : (SortedSet<MarkPositions$Mark>) posEntries.getMarks()) {
            if (velocity > entry.startMS || (velocity == 0 && entry.startMS == 0))
                velocity += entry.lenMS;
        }
        return velocity;
    }
}
