/*
 * Draws a frame into a target of zoomInfo.newSize, either fitted whole or as a magnified view
 * area, over a background fill with an optional soft shadow. render picks a destination, may hand
 * back the source when no resize is needed, then scales by resampling or bilinear drawing and can
 * blur enlarged views. drawShadow fills the background first, so it runs before the frame is
 * drawn; its shadow tile is built once and kept.
 */
package com.lorromex.modify;

import com.jhlabs.image.BoxBlurFilter;
import com.lorromex.common.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ZoomImageRenderer {
    ZoomInfo zoomInfo;
    /**
     * Destination reused by render unless a temporary buffer is requested, so a returned image can
     * be overwritten by the next call; drawShadow also takes its fill size from it.
     */
    BufferedImage buffer;
    /**
     * When set, replaces the ModFlags high-quality setting as the scaling choice for each render.
     */
    Boolean scaleOverride;
    /**
     * Taken from ModFlags on the first render and kept; only it decides whether enlarged views get
     * blurred.
     */
    Boolean defaultScaling;
    Boolean useTempBuffer;
    boolean noStretch;
    Color background;
    boolean drawBorder;
    BufferedImage shadowImage;

    public ZoomImageRenderer(ZoomInfo zoomInfo) {
        this(zoomInfo, null);
    }

    public ZoomImageRenderer(ZoomInfo zoomInfo, BufferedImage buffer) {
        background = Color.BLACK;
        drawBorder = true;
        this.zoomInfo = zoomInfo;
        background = zoomInfo.backgroundColor;
        noStretch = zoomInfo.noStretch;
        this.buffer = buffer;
        if (this.buffer == null)
            this.buffer = new BufferedImage(this.zoomInfo.newSize.width, this.zoomInfo.newSize.height, 2);
    }

    public BufferedImage render(BufferedImage src, Rectangle viewArea) {
        // A negative view origin skips all drawing and returns the source frame.
        if (viewArea.x < 0 || viewArea.y < 0)
            return src;

        Dimension originalViewSize = new Dimension(src.getWidth(), src.getHeight());
        BufferedImage dest = buffer;

        // A temporary buffer gives each call a fresh image and bypasses the pass-through checks
        // below.
        if (useTempBuffer != null && useTempBuffer.booleanValue() || ModFlags.getForceNewBuffer()) {
            dest = new BufferedImage(zoomInfo.newSize.width, zoomInfo.newSize.height, 2);
        } else {
            // No drawing is needed when the source already has a target size that differs from
            // full size, or when the target is full size and the view spans the whole source.
            if (zoomInfo.newSize.equals(originalViewSize) &&
                    !zoomInfo.newSize.equals(zoomInfo.fullSize))
                return src;
            if (zoomInfo.newSize.equals(zoomInfo.fullSize) &&
                    viewArea.getSize().equals(originalViewSize))
                return src;
        }

        boolean useScaling = ModFlags.getHighQuality();
        if (defaultScaling == null)
            defaultScaling = Boolean.valueOf(useScaling);
        if (scaleOverride != null)
            useScaling = scaleOverride.booleanValue();
        if (viewArea.getSize().equals(zoomInfo.fullSize)) {
            int w, h, x, y;
            // Full size drawing.
            if (noStretch && src.getWidth() <= zoomInfo.newSize.width &&
                    src.getHeight() < zoomInfo.newSize.height) {
                w = src.getWidth();
                h = src.getHeight();
            } else {
                float aspectRatio = 1.0F * src.getWidth() / src.getHeight();
                float xRatio = 1.0F * zoomInfo.newSize.width / src.getWidth();
                float yRatio = 1.0F * zoomInfo.newSize.height / src.getHeight();
                if (yRatio == 1.0D && xRatio == 1.0D) {
                    w = zoomInfo.newSize.width;
                    h = zoomInfo.newSize.height;
                } else if ((int) (yRatio * 1000.0F) < (int) (xRatio * 1000.0F)) {
                    w = (int) (src.getWidth() * yRatio);
                    // An odd or one-short width is raised by one; then an odd or one-short height
                    // is replaced by the full target height.
                    if (w == zoomInfo.newSize.width - 1 || w % 2 != 0)
                        w++;
                    h = (int) (w / aspectRatio);
                    if (h == zoomInfo.newSize.height - 1 || h % 2 != 0)
                        h = zoomInfo.newSize.height;
                } else {
                    h = (int) (src.getHeight() * xRatio);
                    if (h == zoomInfo.newSize.height - 1 || h % 2 != 0)
                        h++;
                    w = (int) (h * aspectRatio);
                    if (w == zoomInfo.newSize.width - 1 || w % 2 != 0)
                        w = zoomInfo.newSize.width;
                }
            }
            x = zoomInfo.transX;
            y = zoomInfo.transY;
            // -1 means centre the image.
            if (x == -1)
                x = (dest.getWidth() - w) / 2;
            if (y == -1)
                y = (dest.getHeight() - h) / 2;
            Graphics2D g = dest.createGraphics();
            // drawShadow clears the buffer-sized area to the background before the frame is drawn;
            // the shadow itself appears only when showShadow is set.
            if (drawBorder)
                drawShadow(g, zoomInfo.transX, zoomInfo.transY, buffer.getWidth() - zoomInfo.transX, buffer.getHeight() - zoomInfo.transY, zoomInfo.showShadow);
            // When scaling is on and the size changes, ResampleOp makes a resized copy drawn
            // unscaled; otherwise Graphics2D scales with bilinear interpolation.
            if (useScaling && (src.getWidth() != w || src.getHeight() != h)) {
                BufferedImage bi = new com.mortennobel.imagescaling.ResampleOp(w, h).filter(src, null);
                g.drawImage(bi, x, y, null);
            } else {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, x, y, w, h, null);
            }
            g.dispose();
        } else {
            int dx1, dy1, dx2, dy2, sx1, sy1;
            // Magnified drawing.
            dx1 = (int) ((zoomInfo.transX - viewArea.x * zoomInfo.newSize.width / zoomInfo.fullSize.width) * (1.0F * zoomInfo.fullSize.width / viewArea.width));
            dy1 = (int) ((zoomInfo.transY - viewArea.y * zoomInfo.newSize.height / zoomInfo.fullSize.height) * (1.0F * zoomInfo.fullSize.height / viewArea.height));
            dx2 = (int) (Math.max(0, zoomInfo.transX - viewArea.x * zoomInfo.newSize.width / zoomInfo.fullSize.width) * (1.0F * zoomInfo.fullSize.width / viewArea.width));
            dy2 = (int) (Math.max(0, zoomInfo.transY - viewArea.y * zoomInfo.newSize.height / zoomInfo.fullSize.height) * (1.0F * zoomInfo.fullSize.height / viewArea.height));
            // Source corner: view origin minus translation mapped to full size, clamped at 0;
            // fullSize 1000x800, newSize 500x400, no translation, origin (200,100) give sx1 200,
            // sy1 100, dx2 and dy2 0.
            sx1 = Math.max(0, viewArea.x - zoomInfo.transX * zoomInfo.fullSize.width / zoomInfo.newSize.width);
            sy1 = Math.max(0, viewArea.y - zoomInfo.transY * zoomInfo.fullSize.height / zoomInfo.newSize.height);
            Graphics2D g = dest.createGraphics();
            // dx3 and dy3 are the far edges of the scaled source, used only to frame the shadow,
            // which this branch always draws.
            int dx3 = (int) (dx1 + src.getWidth() * (1.0F * zoomInfo.newSize.width / viewArea.width));
            int dy3 = (int) (dy1 + src.getHeight() * (1.0F * zoomInfo.newSize.height / viewArea.height));
            drawShadow(g, dx2, dy2, dx3, dy3, true);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The viewArea-sized source rectangle at (sx1, sy1) is stretched into a newSize
            // rectangle at (dx2, dy2), which performs the magnification.
            g.drawImage(src, dx2, dy2, zoomInfo.newSize.width + dx2, zoomInfo.newSize.height + dy2, sx1, sy1, viewArea.width + sx1, viewArea.height + sy1, null);
            g.dispose();
        }
        // Soften the result when the view area was enlarged beyond the source.
        if (useScaling && (viewArea.width > src.getWidth() || viewArea.height > src.getHeight())) {
            // A later scaleOverride cannot enable this blur alone; the filter (horizontal radius
            // 0.3, vertical 2, one pass) returns a new image, so dest is then no longer the shared
            // buffer.
            if (defaultScaling.booleanValue()) {
                BoxBlurFilter filter = new BoxBlurFilter(0.3F, 2, 1);
                dest = filter.filter(dest, null);
            }
        }
        return dest;
    }

    private void drawShadow(Graphics2D g, int dx2, int dy2, int dx3, int dy3, boolean shadow) {
        BufferedImage tmp;
        g.setColor(background);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        if (shadow) {
            int cornerSize = 15;
            int cornerStartX = cornerSize * 2;
            int cornerEndY = cornerSize * 4;
            if (shadowImage == null) {
                // The tile is a filled 50x50 ARGB square shadowed by ImageUtils.createShadow with
                // corner size 15, created on first use only.
                tmp = new BufferedImage(50, 50, 2);
                tmp.getGraphics().fillRect(0, 0, 50, 50);
                shadowImage = ImageUtils.createShadow(tmp, cornerSize);
            }
            // Each corner copies a 60-pixel patch of the tile into a 60-pixel square centred on
            // the corner point, so the shadow reaches 30 pixels past the frame edge.
            g.drawImage(shadowImage,
                    dx2 - cornerStartX, dy2 - cornerStartX,
                    dx2 + cornerStartX, dy2 + cornerStartX,
                    0, 0, cornerEndY, cornerEndY,
                    null);
            g.drawImage(shadowImage,
                    dx3 - cornerStartX, dy2 - cornerStartX,
                    dx3 + cornerStartX, dy2 + cornerStartX,
                    shadowImage.getWidth() - cornerEndY, 0, shadowImage.getWidth(), cornerEndY,
                    null);
            g.drawImage(shadowImage,
                    dx2 - cornerStartX, dy3 - cornerStartX,
                    dx2 + cornerStartX, dy3 + cornerStartX,
                    0, shadowImage.getHeight() - cornerEndY, cornerEndY, shadowImage.getHeight(),
                    null);
            g.drawImage(shadowImage,
                    dx3 - cornerStartX, dy3 - cornerStartX,
                    dx3 + cornerStartX, dy3 + cornerStartX,
                    shadowImage.getWidth() - cornerEndY, shadowImage.getHeight() - cornerEndY,
                    shadowImage.getWidth(), shadowImage.getHeight(),
                    null);
            // fill the sides.
            int tripLineMid = shadowImage.getWidth() / 2;
            // Edges are 2-pixel strips from the tile's middle stepped between the corner squares;
            // a frame 60 pixels wide or less gets no strips.
            for (int x = dx2 + cornerStartX; x < dx3 - cornerStartX; x += 2) {
                g.drawImage(shadowImage,
                        x, dy2 - cornerStartX, x + 2, dy2 + cornerStartX,
                        tripLineMid, 0, tripLineMid + 2, cornerEndY,
                        null);
                g.drawImage(shadowImage,
                        x, dy3 - cornerStartX, x + 2, dy3 + cornerStartX,
                        tripLineMid, shadowImage.getHeight() - cornerEndY,
                        tripLineMid + 2, shadowImage.getHeight(),
                        null);
            }
            for (int y = dy2 + cornerStartX; y < dy3 - cornerStartX; y += 2) {
                g.drawImage(shadowImage,
                        dx2 - cornerStartX, y, dx2 + cornerStartX, y + 2,
                        0, tripLineMid, cornerEndY, tripLineMid + 2,
                        null);
                g.drawImage(shadowImage,
                        dx3 - cornerStartX, y, dx3 + cornerStartX, y + 2,
                        shadowImage.getWidth() - cornerEndY, tripLineMid,
                        shadowImage.getWidth(), tripLineMid + 2,
                        null);
            }
        }
    }
}
