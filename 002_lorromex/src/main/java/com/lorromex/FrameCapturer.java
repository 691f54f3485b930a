/*
 * Grabs one screen image per setPosition call, hands it to the frame sink with its capture time,
 * and adjusts the capture rate as it goes. The caller reads getPosition to learn when the next
 * grab is due, calls setPosition with that time, and calls close at the end to finish the sink.
 * Rate, counters and timing live in each instance, while the override image, countdown pixel and
 * hook are static and shared by all instances.
 */
package com.lorromex;

import com.lorromex.common.ImageUtils;
import com.lorromex.common.Logger;
import com.lorromex.common.RollingAverage;

import java.awt.image.BufferedImage;

public class FrameCapturer implements Seekable {
    /**
     * Starting frame rate for every instance, also used as the floor when the rate is lowered.
     */
    private static int initialRate = 3;
    private long nextPos;
    private FrameSource3 sink;
    private ImageSupplier grabber;
    private float frameRate;
    private int minRate;
    private int maxRate;
    private long lastPos;
    private RollingAverage fpsMeter;
    private int frameCount;
    private int changeCount;
    private long lastAdjustPos;
    private ProgressListener listener;
    private static BufferedImage overrideImage;
    private static Integer countdownPixel;
    private static Lifecycle hook;

    public static void setOverrideImage(final BufferedImage overrideImage) {
        FrameCapturer.overrideImage = overrideImage;
    }

    public static void setCountdownPixel(final int countdownPixel) {
        FrameCapturer.countdownPixel = countdownPixel;
    }

    public FrameCapturer(final ImageSupplier grabber, final int maxRate, final FrameSource3 sink, final long pos) {
        this.frameCount = 0;
        this.changeCount = 0;
        this.lastAdjustPos = 0L;
        this.minRate = FrameCapturer.initialRate;
        this.maxRate = maxRate;
        this.frameRate = this.minRate;
        this.sink = sink;
        this.fpsMeter = new RollingAverage(12);
        this.grabber = grabber;
        this.nextPos = pos;
    }

    public void setListener(final ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public long getPosition() {
        return this.nextPos;
    }

    @Override
    public void setPosition(final long captureStartTime) {
        final long start = System.currentTimeMillis();
        if (hook != null) {
            hook.start();
        }
        BufferedImage image = null;
        // A copy of the override image replaces the screen grab (the recorder draws the pointer
        // into each frame); an out-of-memory grab leaves image null and the frame is skipped.
        if (overrideImage == null) {
            try {
                image = this.grabber.getImage();
            }
            catch (OutOfMemoryError outOfMemoryError) {}
        }
        else {
            image = ImageUtils.copyImage(overrideImage);
        }
        if (hook != null) {
            hook.stop();
        }
        final long imgTime = System.currentTimeMillis() - start;
        if (image == null) {
            Logger.warn("Out Of Memory on capture so skiping capture.");
            return;
        }
        // Lowers the cap when a grab takes more than 100 ms longer than the current frame
        // interval, at most once per 5000 ms of capture time. At 4 fps the interval is 250 ms, so
        // a 400 ms grab cuts maxRate by one unless it already equals minRate.
        if (imgTime - 1000.0f / this.frameRate > 100.0f && captureStartTime - this.lastAdjustPos > 5000L) {
            if (this.maxRate > this.minRate) {
                --this.maxRate;
            }
            this.lastAdjustPos = captureStartTime;
            Logger.info("--- rm: " + this.maxRate + " (pos: " + captureStartTime + " diff: " + (imgTime - (int)(1000.0f / this.frameRate)) + " it: " + imgTime + ")");
        }
        // Frames whose top-left pixel equals the countdown value are dropped; the first frame that
        // differs clears the static value, so no later frame in any instance is checked.
        if (FrameCapturer.countdownPixel != null) {
            if (image.getRGB(0, 0) == FrameCapturer.countdownPixel) {
                Logger.info("Found count down frame in capture so ignoring (pos: " + captureStartTime + ")");
                return;
            }
            FrameCapturer.countdownPixel = null;
        }
        boolean wasChanged;
        long wstart;
        try {
            wstart = System.currentTimeMillis();
            wasChanged = this.sink.write(new ImageFrame(image, captureStartTime)) == 0;
        }
        catch (OutOfMemoryError e) {
            Logger.info("Out Of Memory on write so skiping capture.");
            return;
        }
        final long writeTime = System.currentTimeMillis() - wstart;
        float lfr = this.frameRate;
        // Measures the real rate from the gap to the previous capture and averages it over the
        // rolling meter; frames 250 ms apart add 4. The first frame and a repeated time are
        // skipped, the latter to avoid an infinite rate.
        if (this.lastPos != 0L && captureStartTime != this.lastPos) {
            final float rate = 1000.0f / (captureStartTime - this.lastPos);
            this.fpsMeter.add(rate);
            lfr = this.fpsMeter.average();
        }
        final long totalTime = System.currentTimeMillis() - start;
        ++this.frameCount;
        if (wasChanged) {
            ++this.changeCount;
        }
        // Rate review runs once more than a quarter of the current rate's frames are counted, e.g.
        // after the third frame at 8 fps. If no sink write returned 0 the rate rises by 2 up to
        // maxRate, if two or more did it falls by 1 to minRate, and exactly one leaves it; both
        // counters then restart.
        if (this.frameCount > this.frameRate / 4.0f) {
            final float lastRate = this.frameRate;
            if (this.changeCount == 0) {
                this.frameRate = Math.min(this.frameRate + 2.0f, this.maxRate);
            }
            if (this.changeCount > 1) {
                this.frameRate = Math.max(this.frameRate - 1.0f, this.minRate);
            }
            if (lastRate != this.frameRate) {
                Logger.info("--- r: " + this.frameRate + " lr: " + lfr + " t: " + totalTime + " w: " + 1000.0f / this.frameRate + " it: " + imgTime + " wt: " + writeTime + " n: " + this.frameCount + " nc: " + this.changeCount);
                if (this.listener != null) {
                    this.listener.update((int)lfr, this.maxRate);
                }
            }
            this.changeCount = 0;
            this.frameCount = 0;
        }
        // Next grab is due one interval later, 200 ms at 5 fps; the early returns above leave
        // nextPos unchanged.
        this.nextPos = captureStartTime + (int)(1000.0f / this.frameRate);
        this.lastPos = captureStartTime;
    }

    @Override
    public void close() {
        this.sink.finish();
    }


}
