package com.lorromex;

import com.lorromex.common.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws each source frame scaled into a fixed canvas above a 78 pixel control bar.
 */
class DecoratedFrameSource implements FrameSource {

    BufferedImage cachedImage;
    final FrameSource source;
    final Dimension size;
    final boolean omitControlBar;
    final CaptionedFrameSource owner;
    
    DecoratedFrameSource(CaptionedFrameSource owner, FrameSource source, Dimension size,
            boolean omitControlBar) {
        this.owner = owner;
        this.source = source;
        this.size = size;
        this.omitControlBar = omitControlBar;
    }

    public long nextTimeMS() {
        return this.source.nextTimeMS();
    }

    @Override
    public TimedFrame nextFrame() {
        TimedFrame frame = source.nextFrame();
        if (frame == null)
            return frame;

        // The canvas and fit rectangle are computed from the first frame only; later frames of
        // another size reuse them.
        if (this.cachedImage == null) {
            Dimension newSize = this.size;
            if (this.size == null) {
                // Without an explicit size the canvas is the frame plus 78 pixels of bar height.
                newSize = new Dimension(
                        ((BufferedImage) frame.getImage()).getWidth(),
                        ((BufferedImage) frame.getImage()).getHeight() + 78);
            }
            this.cachedImage = new BufferedImage(newSize.width, newSize.height,
                    BufferedImage.TYPE_INT_RGB);
            this.owner.sink = ImageUtils.getScaledFit(
                    (BufferedImage) frame.getImage(),
                    this.cachedImage.getWidth(),
                    this.cachedImage.getHeight() - (this.omitControlBar ? 0 : 78));
        }
        // Gray content area above a black 78 pixel bar at the bottom.
        Graphics2D g2d = this.cachedImage.createGraphics();
        g2d.setColor(Color.GRAY.darker());
        g2d.fillRect(0, 0, this.cachedImage.getWidth(), this.cachedImage
                .getHeight() - 78);
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, this.cachedImage.getHeight() - 78,
                this.cachedImage.getWidth(), this.cachedImage.getHeight());

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        Rectangle rect = this.owner.sink.bounds;
        g2d.drawImage((Image) frame.getImage(), rect.x, rect.y,
                rect.width, rect.height, null);
        g2d.dispose();

        // Returns the same canvas every call, so callers must use it before requesting the next
        // frame.
        return new ImageFrame(this.cachedImage, frame.getPosition());
    }

    public void close() {
        this.source.close();
    }
}
