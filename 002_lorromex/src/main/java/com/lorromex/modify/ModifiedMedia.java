/*
 * Opens a capture clip and layers its mods on top: the constructor takes the four sources and
 * metadata from ClipProvider, then for each cut entry wraps each present source in a cut source
 * sharing one set of mark positions. Those cut sources call back into adjustForCuts to reach times
 * on the layer below, and the reported duration shrinks by each removed length. Getters return the
 * outermost layer.
 */
package com.lorromex.modify;

import com.lorromex.FrameSource2;
import com.lorromex.ModType;
import com.lorromex.StreamInfo;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.TempDirectory;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

public class ModifiedMedia implements StreamInfo {
    private String path;
    private String resolvedName;
    private boolean nameChanged;
    private Dimension size;
    private long duration;
    private long length;
    private int fps;

    private FrameSource2 screenSource;
    private FrameSource2 webcamSource;
    private FrameSource2 overlaySource;
    private FrameSource2 audioSource;

    public ModifiedMedia(String path) {
        this(path, null, null);
    }

    /**
     * With a replacement entry only that mod is applied, and a non-null posReplacement is used
     * instead of the positions file for each cut.
     */
    public ModifiedMedia(String path, ModEntry replacement, MarkPositions posReplacement) {
        this.path = path;

        ModListParser edit = new ModListParser();
        List<ModEntry> mods = replacement == null ? edit.chainUpTo(this.path) : Collections.singletonList(replacement);
        resolvedName = edit.stripExtension(path);
        nameChanged = !path.equals(resolvedName);

        StreamInfo capture = ClipProvider.openClip(resolvedName);
        this.screenSource = capture.getScreenSource();
        this.webcamSource = capture.getWebCamSource();
        this.overlaySource = capture.getOverlaySource();
        this.audioSource = capture.getAudioSource();
        this.size = capture.getSize();
        this.duration = capture.getDurationMS();
        this.length = capture.getStartTime();
        this.fps = capture.getChannels();

        long durationMS = capture.getDurationMS();
        // Each cut mod wraps the previous sources, so mods chain in order.
        for (ModEntry cursor : mods) {
            String file = cursor.name;
            String other = cursor.offset;
            // Capturing the previous layers first makes each new cut source wrap the layer built
            // by the earlier mod, never itself.
            FrameSource2 prevA = screenSource;
            FrameSource2 prevB = webcamSource;
            FrameSource2 prevC = audioSource;
            FrameSource2 prevD = overlaySource;
            long tmpDuration = durationMS;
            Logger.info((Object) ("Loading Mod: type=" + cursor.type + " id=" + file));
            if (cursor.type == ModType.cuts) {
                MarkPositions pos = null;
                if (posReplacement == null)
                    pos = MarkPositions.load(TempDirectory.positionFile(file));
                else
                    pos = posReplacement;
                // offsetMS is the length left after this cut: 60000 ms with offset "15000" gives
                // 45000, which the next mod starts from; a non-numeric offset throws
                // NumberFormatException.
                long offsetMS = durationMS - Long.valueOf(other).longValue();
                screenSource = new AudioCutSource(this, prevA, pos, offsetMS);
                // Audio and webcam layers are wrapped only when the capture had them, so hasAudio
                // and hasWebCam keep returning false otherwise.
                if (prevC != null)
                    audioSource = new OverlayCutSource(this, prevC, pos, offsetMS);
                if (prevB != null)
                    webcamSource = new WebcamCutSource(this, prevB, pos, offsetMS);
                overlaySource = new MainCutSource(this, prevD, pos, offsetMS);
                durationMS -= Long.valueOf(other).longValue();
            } else
                throw new IllegalArgumentException("Mod isn't implemented any more.");
        }
        duration = durationMS;
    }

    public String getBaseName() {
        return resolvedName;
    }


    public Dimension getSize() {
        return size;
    }

    @Override
    public long getStartTime() {
        return length;
    }


    public long getDurationMS() {
        return duration;
    }

    public FrameSource2 getScreenSource() {
        return screenSource;
    }

    public FrameSource2 getWebCamSource() {
        return webcamSource;
    }

    public FrameSource2 getAudioSource() {
        return audioSource;
    }

    public FrameSource2 getOverlaySource() {
        return overlaySource;
    }

    @Override
    public boolean hasAudio() {
        return audioSource != null;
    }

    @Override
    public boolean hasWebCam() {
        return webcamSource != null;
    }

    public int getChannels() {
        return fps;
    }

    // Maps a time on the cut timeline back to the source timeline by adding the lengths of earlier cuts.
    final long adjustForCuts(MarkPositions positions, long ms) {
        long offset = ms;
        for (MarkPositions.Mark mark : (SortedSet<MarkPositions.Mark>) positions.getMarks()) {
            // A mark applies when the running time is past its start, or both are 0, and its
            // length shifts later comparisons; marks (1000,+500),(3000,+1000): 2000 gives 2500,
            // 3000 gives 4500.
            if (offset <= mark.startMS && (offset != 0L || mark.startMS != 0L))
                continue;
            offset += mark.lenMS;
        }
        return offset;
    }
}
