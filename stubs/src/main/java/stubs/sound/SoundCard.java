// Stand-in for a sound card (none here): one mixer with one capture line (a generated tone) and
// one playback line (bytes are taken at real-time pace and dropped). See ToneLine.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class SoundCard implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Stand-in Sound Card", "Back end stubs",
            "Generated tone in, discarded sound out", "1.0") { };

    /**
     * PCM at any rate and channel count: 16-bit signed either byte order, 8-bit signed or unsigned.
     */
    static final AudioFormat[] FORMATS = {
        format(AudioFormat.Encoding.PCM_SIGNED, 16, false),
        format(AudioFormat.Encoding.PCM_SIGNED, 16, true),
        format(AudioFormat.Encoding.PCM_SIGNED, 8, false),
        format(AudioFormat.Encoding.PCM_UNSIGNED, 8, false)
    };

    static final DataLine.Info CAPTURE = new DataLine.Info(TargetDataLine.class, FORMATS,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    static final DataLine.Info PLAYBACK = new DataLine.Info(SourceDataLine.class, FORMATS,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private boolean open;

    private static AudioFormat format(AudioFormat.Encoding encoding, int bits, boolean bigEndian) {
        int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(encoding, any, bits, any, any, any, bigEndian);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { PLAYBACK };
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] { CAPTURE };
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(PLAYBACK) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return info.matches(CAPTURE) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(CAPTURE) || info.matches(PLAYBACK);
    }

    /**
     * Each call gives a new line; the card mixes any number of them.
     */
    @Override
    public Line getLine(Line.Info info) throws IllegalArgumentException {
        if (info.matches(CAPTURE)) {
            return new ToneLine.Capture(CAPTURE);
        }
        if (info.matches(PLAYBACK)) {
            return new ToneLine.Playback(PLAYBACK);
        }
        throw new IllegalArgumentException("Line not supported: " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported.");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported.");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public synchronized void open() {
        open = true;
    }

    @Override
    public synchronized void close() {
        open = false;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
