/*
 * Shows a pre-recording countdown over the capture area and then calls the listener's onDone.
 * start reads the texts, sizes and timing from settings and may go straight to onDone. Otherwise
 * it makes or reuses an ImagePreviewFrame and runs a CountdownTask through a PlayerStream over a
 * SilentAudioSource, and cancel stops that stream. fitFont grows a font to a target height and
 * then shrinks it to fit a width. start and cancel are synchronized on the instance.
 */
package com.lorromex.display;

import com.lorromex.Playback;
import com.lorromex.PlayerStream;
import com.lorromex.SilentAudioSource;
import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class Countdown
{
    /**
     * Milliseconds between counts, reloaded from settings on every start with 1000 as the default.
     */
    public int countdownMs;

    int remaining;
    /**
     * Fallback count that start uses when settings have no countdown time.
     */
    private int defaultRemaining;
    boolean active;

    String message;
    Color color;
    BufferedImage image;
    boolean frameCreated;

    FrameDisplayProperties settings;

    Frame frame;
    ImagePreviewFrame playbackFrame;
    private PlayerStream countdownTask;
    private Playback timer;
    private boolean enabled = true;

    public Countdown(Frame frame, FrameDisplayProperties settings)
    {
        remaining = 0;
        this.frame = frame;
        this.settings = settings;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setRemaining(int remaining)
    {
        this.remaining = remaining;
        // Also becomes the fallback that start reads.
        this.defaultRemaining = remaining;
    }

    public void setPlaybackFrame(ImagePreviewFrame frame)
    {
        this.playbackFrame = frame;
    }

    public synchronized void start(Rectangle bounds, String exitKey, boolean force,
            final CountdownListener listener)
    {
        boolean fullScreen = bounds.getSize().equals(Toolkit.getDefaultToolkit().getScreenSize());

        // With firstonly set, only forced starts count down; any other start finishes at once.
        if (settings.getBoolean("countdown", "firstonly", false) && !force)
        {
            listener.onDone();
            return;
        }

        // The sizes are stored as strings and parsed here, so a non-numeric value throws
        // NumberFormatException before anything is shown.
        final float goPercent = Float.valueOf(settings.getStringOr("countdown", "go.percentSize", "1"));
        final float prePercent = Float.valueOf(settings.getStringOr("countdown", "pre.percentSize", "1"));
        final float countPercent = Float
                .valueOf(settings.getStringOr("countdown", "count.percentSize", "1"));

        final String preText = settings.getTextOr("countdown.pre", null);
        final String goText = settings.getTextOr("countdown.go", null);
        final boolean onTop = settings.getBoolean("countdown", "message.ontop", false);

        // The longer text by character count becomes maxMessage, and "0" when neither is set; pre
        // "Ready" (5) and go "Go!" (3) give "Ready", and a tie picks preText.
        int goSize = goText != null ? goText.length() : 0;
        int preSize = preText != null ? preText.length() : 0;
        int maxSize = Math.max(goSize, preSize);
        String maxMessage = maxSize == 0 ? "0"
                : (maxSize == preSize ? preText : goText);

        remaining = settings.getInteger("countdown", "time", defaultRemaining);
        countdownMs = settings.getInteger("countdown", "msbetween", 1000);

        if (exitKey == null)
        {
            exitKey = "";
        }

        // Modifier names become platform labels: "CTRL+SHIFT+R" turns into "Command+Shift+R" on
        // macOS and "Ctrl+Shift+R" elsewhere.
        String key = OsUtil.isMacOsX() ? exitKey.replace("ALT", "Option").replace("SHIFT", "Shift")
                .replace("CTRL", "Command") : exitKey.replace("ALT", "Alt").replace("SHIFT", "Shift")
                        .replace("CTRL", "Ctrl");

        // s1 drops the last two characters and k2 keeps the last one, so "Ctrl+Shift+R" gives s1
        // "Ctrl+Shift" and k2 "R"; an empty key gives two empty strings.
        String s1 = key.length() > 0 ? key.substring(0, Math.max(0, key.length() - 2)) : "";
        String k2 = key.length() > 0 ? key.substring(key.length() - 1) : "";

        // The message is built only once, so later starts reuse it even if exitKey or the screen
        // mode changes.
        if (message == null)
        {
            message = fullScreen ? settings.getText("countdown.message.fullscreen", s1, k2, key)
                    : settings.getText("countdown.message.withframe", s1, k2, key);
        }

        // A disabled countdown or a time of 0 goes straight to onDone.
        if (enabled && remaining != 0)
        {
            if (playbackFrame == null)
            {
                // A frame is created only when none was given through setPlaybackFrame, and
                // frameCreated records that it was made here.
                playbackFrame = new ImagePreviewFrame(frame, bounds.getLocation(), bounds.getSize());
                // Kept on top only when the bounds match the full screen size.
                playbackFrame.setOnTop(fullScreen);
                frameCreated = true;
            }

            listener.onPlaybackFrame(playbackFrame);

            Log.info("Creating playback frame for countdown.");

            // Each configured text adds one step, so a time of 3 with both texts set runs 5 steps.
            if (goText != null)
            {
                ++remaining;
            }

            if (preText != null)
            {
                ++remaining;
            }

            final Font f = settings.getFont("countdown");

            try
            {
                timer = new SilentAudioSource(0);
                countdownTask = new PlayerStream(timer, new CountdownTask(this, bounds, goText, f, goPercent,
                        preText, prePercent, countPercent, onTop, listener), null);
                countdownTask.start();
            }
            catch (Exception ex)
            {
                // When the stream cannot be built or started, onDone is still called so the caller
                // is not left waiting.
                Log.error(ex);
                listener.onDone();
            }
        }
        else
        {
            listener.onDone();
        }
    }

    public synchronized void cancel()
    {
        // Does nothing before the first start that actually counts down.
        if (countdownTask != null)
        {
            countdownTask.stop();
        }
    }

    /**
     * Returns the chosen font together with the measured height and width; the first loop always
     * runs at least once because height starts at 0.
     */
    final FontFit fitFont(Graphics2D g, Font originalFont, int targetHeight, int targetWidth, String text)
    {
        FontFit fit = new FontFit();
        Font font = originalFont;
        int size = originalFont.getSize();
        final int style = originalFont.getStyle();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int height = 0;

        while (height < targetHeight)
        {
            font = new Font(originalFont.getName(), style, size);
            g.setFont(font);
            FontMetrics metrics = g.getFontMetrics();
            // The expression reduces to the font's ascent, so the target height is compared
            // against the ascent only.
            height = metrics.getHeight() - (metrics.getHeight() - metrics.getAscent());
            // The size grows one point per pass; after the loop it is one above the font that
            // reached the target.
            ++size;
        }

        // The height is taken before any width shrinking, so it reflects the font that reached the
        // target height, not the final font.
        fit.height = height;

        // fit.width is assigned inside the condition, so it ends as the width measured with the
        // last font set; null text skips shrinking.
        while (text != null && (fit.width = g.getFontMetrics().stringWidth(text)) > targetWidth)
        {
            --size;
            font = new Font(originalFont.getName(), style, size);
            g.setFont(font);
        }

        fit.font = font;

        return fit;
    }
}
