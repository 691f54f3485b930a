/*
 * Draws a captured frame into an output the size of ZoomInfo.newSize. When the clip covers the
 * whole full frame, the image is fitted and placed at the zoom offset; otherwise the clip region
 * is magnified to fill the output. Both paths paint a background first, which may carry a blurred
 * shadow around the picture. The high-quality flag can add resampling and smoothing. The output
 * buffer is reused between calls unless a fresh one is forced, so a returned image can be
 * overwritten by the next call.
 */
package com.lorromex.modify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.lorromex.common.ImageBlur;

public class ZoomRenderer {

    ZoomInfo info;
    /**
     * Shared output image, sized to newSize when the caller supplies none.
     */
    BufferedImage buffer;
    /**
     * When set, replaces the flag's choice of whether to resample.
     */
    Boolean scaleOverride;
    /**
     * Taken from the high-quality flag on the first call that reaches it, and later required for
     * the smoothing blur.
     */
    Boolean scaleDefault;
    /**
     * When true, or when the global flag is set, each call draws into a new image instead of the
     * shared buffer.
     */
    Boolean forceBuffer;
    boolean noStretch;
    Color backgroundColor = Color.BLACK;
    boolean drawShadow = true;
    BufferedImage shadowTile;

    public ZoomRenderer(ZoomInfo info) {
        this(info, null);
    }

    public ZoomRenderer(ZoomInfo info, BufferedImage buffer) {
        this.info = info;

        backgroundColor = info.backgroundColor;
        noStretch = info.noStretch;

        this.buffer = buffer;
        if (this.buffer == null)
            this.buffer = new BufferedImage(this.info.newSize.width, this.info.newSize.height, BufferedImage.TYPE_INT_ARGB);
    }



    public BufferedImage zoom(BufferedImage image, Rectangle clip) {
    	// A clip with a negative x or y returns the input untouched.
    	if(clip.x>=0 && clip.y>=0){
	        Dimension outSize = new Dimension(image.getWidth(), image.getHeight());
	        BufferedImage out = this.buffer;

	        if ((forceBuffer != null && forceBuffer) || ModFlags.getForceNewBuffer()) {
	            out = new BufferedImage(info.newSize.width, info.newSize.height, BufferedImage.TYPE_INT_ARGB);
	        } else {
	            // With the shared buffer, two cases return the input as it is. One is an image
	            // already at newSize while newSize differs from fullSize. The other is a clip
	            // spanning the whole image while newSize equals fullSize.
	            if (info.newSize.equals(outSize) && !info.newSize.equals(info.fullSize))
	                return image;
	            if (info.newSize.equals(info.fullSize) && clip.getSize().equals(outSize))
	                return image;
	        }

	        boolean scale = ModFlags.getHighQuality();
	        if (scaleDefault == null)
	            scaleDefault = scale;
	        if (scaleOverride != null)
	            scale = scaleOverride;

	        // Fit path: the clip covers the full frame.
	        if (clip.getSize().equals(info.fullSize)) {
	            Dimension drawDim = new Dimension(image.getWidth(), image.getHeight());

	            // noStretch keeps a small image at its own size: its width is no wider than the
	            // output and its height strictly shorter.
	            if (noStretch
	                    && image.getWidth() <= info.newSize.width
	                    && image.getHeight() < info.newSize.height)
	            {
	                drawDim = new Dimension(image.getWidth(), image.getHeight());
	            } else {
	                float inR = image.getWidth() * 1f / image.getHeight();
	                float newRw = info.newSize.width * 1f / image.getWidth();
	                float newRh = info.newSize.height * 1f / image.getHeight();

	                // Scale factors are compared to thousandths. The smaller one bounds the
	                // picture, and the other side follows the aspect ratio, bumped or snapped to
	                // stay even. Fitting 1920x1080 into 1280x1024 gives 0.667 wide and 0.948 high,
	                // so the height becomes 720 and the width 1280.
	                if (newRh == 1 && newRw == 1) {
	                    // no change
	                    drawDim = new Dimension(info.newSize.width, info.newSize.height);
	                }
                    else if (((int)(newRh * 1000)) < (int)(newRw * 1000)) {
	                    drawDim.width = (int)(image.getWidth() * newRh);
	                    if (drawDim.width == info.newSize.width - 1 || drawDim.width % 2 != 0) // keep it an even number
	                        drawDim.width++;
	                    drawDim.height = (int)(drawDim.width / inR);
	                    if (drawDim.height == info.newSize.height - 1 || drawDim.height % 2 != 0)
	                        drawDim.height = info.newSize.height;
	                } else {
	                    drawDim.height = (int)(image.getHeight() * newRw);
	                    if (drawDim.height == info.newSize.height - 1 || drawDim.height % 2 != 0) // keep it an even number
	                        drawDim.height++;
	                    drawDim.width = (int)(drawDim.height * inR);
	                    if (drawDim.width == info.newSize.width - 1 || drawDim.width % 2 != 0)
	                        drawDim.width = info.newSize.width;
	                }
	            }

	            int transX = info.transX;
	            int transY = info.transY;

	            // An offset of -1 centres the picture in the output.
	            if (transX == -1)
	                transX = (out.getWidth() - drawDim.width) / 2;

	            if (transY == -1)
	                transY = (out.getHeight() - drawDim.height) / 2;

	            Graphics2D g2 = (Graphics2D)out.createGraphics();

	            // The backdrop rectangle runs from the zoom offset to the buffer size minus that
	            // offset.
	            if (drawShadow)
	                drawBackdrop(g2, info.transX, info.transY,
	                        buffer.getWidth() - info.transX, buffer.getHeight() - info.transY, info.showShadow);

	            // Resampling runs only when scaling is chosen and the size actually changes;
	            // otherwise Java2D scales with bilinear interpolation.
	            if (scale && (image.getWidth() != drawDim.width || image.getHeight() != drawDim.height)) {
	                com.mortennobel.imagescaling.ResampleOp scaler = new com.mortennobel.imagescaling.ResampleOp(drawDim.width, drawDim.height);
	                BufferedImage scaled = scaler.filter(image, null);
	                g2.drawImage(scaled, transX, transY, null);
	            } else {
	                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	                g2.drawImage(image, transX, transY, drawDim.width, drawDim.height, null);
	            }

	            g2.dispose();
	        } else {
	            // zoom
	            int transX = (int)((info.transX - (clip.x * info.newSize.width)/ info.fullSize.width) * (info.fullSize.width * 1f/ clip.width));
	            int transY = (int)((info.transY - (clip.y * info.newSize.height) / info.fullSize.height) * (info.fullSize.height * 1f / clip.height));

	            // bgX and bgY are the picture's output offset minus the clip origin in output
	            // units, with integer division, then scaled by fullSize over clip and clamped at
	            // 0; transX and transY are the same values unclamped. With no padding, 1920 for
	            // both sizes, clip x 480 and width 960, transX is -960 and bgX is 0.
	            int bgX = (int)(Math.max(0, info.transX - (clip.x * info.newSize.width) / info.fullSize.width)
	                    * (info.fullSize.width * 1f / clip.width));
	            int bgY = (int)(Math.max(0, info.transY - (clip.y * info.newSize.height) / info.fullSize.height)
	                    * (info.fullSize.height * 1f / clip.height));

	            // The clip origin in image pixels, less the padding converted to full-frame units,
	            // clamped at 0. In the example above, imgX is 480, so pixels 480 to 1440 fill 1920
	            // at double size.
	            int imgX = Math.max(0, clip.x - (info.transX * info.fullSize.width) / info.newSize.width);
	            int imgY = Math.max(0, clip.y - (info.transY * info.fullSize.height) / info.newSize.height);

	            Graphics2D g2 = (Graphics2D)out.createGraphics();

	            // Here the shadow is always drawn, around the magnified picture's extent.
	            drawBackdrop(g2, bgX, bgY,
	                    (int)(transX + image.getWidth() * (info.newSize.width * 1f/ clip.width)),
	                    (int)(transY + image.getHeight() * (info.newSize.height * 1f / clip.height)),
	                    true);

	            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

	            // dx1, dy1 - top left corner of area to draw in destination
	            // dx2, dy2 - bottom right corner of area to draw in destination
	            // sx1, sy1 - top left corner of area to pull from in source
	            // sx2, sy2 - bottom right corner of area to pull from in source
	            g2.drawImage(image, bgX, bgY, info.newSize.width + bgX, info.newSize.height + bgY, imgX, imgY, clip.width + imgX, clip.height + imgY, null);

	            g2.dispose();
	        }

	        // Smoothing needs scaling chosen now, a clip larger than the image in either
	        // direction, and the flag value taken on the first call. The blur returns a new image,
	        // so the shared buffer is not returned in that case.
	        if (scale && (clip.width > image.getWidth() || clip.height > image.getHeight()) && scaleDefault)
	        {
	            // when zoomed in, run the frame through a smoothing filter.
	            com.jhlabs.image.BoxBlurFilter smoother = new com.jhlabs.image.BoxBlurFilter(0.3f, 2, 1);
	            out = smoother.filter(out, null);
	        }

	        return out;
    	}
    	else return image;
    }

    /**
     * Fills a buffer-sized area with the background colour. If asked, it then frames the rectangle
     * from (x1, y1) to (x2, y2) with a soft shadow cut from a blurred tile. The tile's four corner
     * squares are drawn centred on the rectangle corners. Two-pixel slices from its middle row and
     * column repeat along the edges, with loops that step by 2 to match.
     */
    private void drawBackdrop(Graphics2D g, int x1, int y1, int x2, int y2, boolean showShadow) {
        g.setColor(backgroundColor);

        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

        if (showShadow) {
            int shSize = 15;
            // halfShSize is 30, so each corner and edge piece spans 60 pixels across the
            // rectangle's border.
            int halfShSize = shSize * 2;

            // The blurred tile is built once, on first use, from a filled 50x50 image passed to
            // ImageBlur with size 15.
            if (shadowTile == null) {
                BufferedImage p = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
                p.getGraphics().fillRect(0, 0, 50, 50);
                shadowTile = ImageBlur.blur(p, shSize);
            }

            int tSize = shSize * 4;

            int pLen = shadowTile.getWidth();
            g.drawImage(shadowTile, x1 - halfShSize, y1 - halfShSize, x1 + halfShSize, y1 + halfShSize, 0, 0, tSize, tSize, null);
            g.drawImage(shadowTile, x2 - halfShSize, y1 - halfShSize, x2 + halfShSize, y1 + halfShSize, pLen - tSize, 0, pLen, tSize, null);
            g.drawImage(shadowTile, x1 - halfShSize, y2 - halfShSize, x1 + halfShSize, y2 + halfShSize, 0, shadowTile.getHeight() - tSize, tSize, shadowTile.getHeight(), null);
            g.drawImage(shadowTile, x2 - halfShSize, y2 - halfShSize, x2 + halfShSize, y2 + halfShSize, pLen - tSize, shadowTile.getHeight() - tSize, pLen, shadowTile.getHeight(), null);

            int s = shadowTile.getWidth() / 2;
            for (int x = x1 + halfShSize; x < x2 - halfShSize; x += 2) {
                g.drawImage(shadowTile, x, y1 - halfShSize, x + 2, y1 + halfShSize, s, 0, s + 2, tSize, null);
                g.drawImage(shadowTile, x, y2 - halfShSize, x + 2, y2 + halfShSize, s, shadowTile.getHeight() - tSize, s + 2, shadowTile.getHeight(), null);
            }
            for (int y = y1 + halfShSize; y < y2 - halfShSize; y += 2) {
                g.drawImage(shadowTile, x1 - halfShSize, y, x1 + halfShSize, y + 2, 0, s, tSize, s + 2, null);
                g.drawImage(shadowTile, x2 - halfShSize, y, x2 + halfShSize, y + 2, pLen - tSize, s, pLen, s + 2, null);
            }
        }
    }



}
