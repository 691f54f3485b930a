/*
 * Holds the skin images and an optional background colour for painting a frame. These are a top
 * row of left cap, middle tile and right cap, a bottom row with its own caps and middle tile, and
 * a top-left image. create and of return null when there is neither a background nor a middle
 * image, so callers must expect null. getSize and hasImage depend on the middle image alone.
 * paintBorder draws the caps first and tiles the middle images between them, while paintTiled
 * fills an area by stacking the middle image downwards.
 */
package com.lorromex.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class FrameSkin {
    private Image middle;
    private Image left;
    private Image right;
    private Image bottomMiddle;
    private Image bottomLeft;
    private Image bottomRight;
    private Image topLeft;
    private Color background;

    public static FrameSkin create(Color background, Image middle, Image left, Image right, Image bottomMiddle, Image bottomLeft, Image bottomRight, Image topLeft) {
        // Either a background or a middle image is enough to make a skin; with neither there is
        // nothing to paint.
        if (background == null && middle == null) {
            return null;
        }
        return new FrameSkin(background, middle, left, right, bottomMiddle, bottomLeft, bottomRight, topLeft);
    }

    private FrameSkin(Color background, Image middle, Image left, Image right, Image bottomMiddle, Image bottomLeft, Image bottomRight, Image topLeft) {
        this.background = background;
        this.middle = middle;
        this.left = left;
        this.right = right;
        this.bottomMiddle = bottomMiddle;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        this.topLeft = topLeft;
    }

    public Image getMiddle() {
        return middle;
    }

    public Image getLeft() {
        return left;
    }

    public Image getRight() {
        return right;
    }

    public Image getBottomMiddle() {
        return bottomMiddle;
    }

    public Image getBottomLeft() {
        return bottomLeft;
    }

    public Image getBottomRight() {
        return bottomRight;
    }

    public Image getTopLeft() {
        return topLeft;
    }

    public Color getBackground() {
        return background;
    }

    public boolean hasImage() {
        return middle != null;
    }

    public Dimension getSize() {
        // The size is the middle image's pixel size; AWT's getWidth(null) and getHeight(null) give
        // -1 while an image's size is not yet known.
        if (middle == null) {
            throw new IllegalArgumentException("Can't get dimension without image.");
        }
        return new Dimension(middle.getWidth(null), middle.getHeight(null));
    }

    public void paintBorder(Graphics g, int x, int y, int w, int h) {
        if (getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(x, y, w, h);
        }
        // xx and ww bound the free span of the top row, and left and right bound that of the
        // bottom row; each cap narrows its row before the middle tile fills what is left.
        int left = x;
        int right = w;
        int xx = x, ww = w;
        int leftWidth = 0;
        if (getLeft() != null) {
            Image leftImg = getLeft();
            g.drawImage(leftImg, xx, y, null);
            leftWidth = leftImg.getWidth(null);
            xx += leftWidth;
        }
        if (getRight() != null) {
            Image rightImg = getRight();
            // The right cap sits against ww, which starts at w: with w 200 and a 20-pixel cap it
            // is drawn at 180, and the middle tiles stop at 180.
            g.drawImage(rightImg, ww - rightImg.getWidth(null), y, null);
            ww -= rightImg.getWidth(null);
        }
        if (getMiddle() != null) {
            Image middleImg = getMiddle();
            // Tiles step by the image width from the end of the left cap; with xx 10, ww 180 and a
            // 50-pixel tile they land at 10, 60, 110 and 160, the last one reaching past ww.
            for (int xi = xx; xi < ww; xi += middleImg.getWidth(null)) g.drawImage(middleImg, xi, y, null);
        }
        if (getBottomLeft() != null) {
            Image leftImg = getBottomLeft();
            // Bottom pieces are placed so that their lower edge sits on y + h.
            g.drawImage(leftImg, left, y + h - leftImg.getHeight(null), null);
            left += leftImg.getWidth(null);
        }
        if (getBottomRight() != null) {
            Image rightImg = getBottomRight();
            g.drawImage(rightImg, right - rightImg.getWidth(null), y + h - rightImg.getHeight(null), null);
            right -= rightImg.getWidth(null);
        }
        if (getBottomMiddle() != null) {
            Image middleImg = getBottomMiddle();
            for (int xi = left; xi < right; xi += middleImg.getWidth(null)) g.drawImage(middleImg, xi, y + h - middleImg.getHeight(null), null);
        }
        if (getTopLeft() != null) {
            // The top-left image is placed just right of the left cap's width, measured from 0
            // rather than x, at a y of 0.
            g.drawImage(getTopLeft(), leftWidth, 0, null);
        }
    }

    public void paintTiled(Graphics g, int x, int y, int w, int h) {
        if (getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(x, y, w, h);
        }
        if (getMiddle() != null) {
            Image middleImg = getMiddle();
            // Rows start at ym = y and continue while h - ym is positive, each scaled to at most w
            // wide and h - ym tall. With y 0, h 100 and a 40-pixel tile, rows land at 0, 40 and
            // 80, and the last is squeezed to 20 pixels high.
            for (int ym = y; h - ym > 0; ym += middleImg.getHeight(null)) {
                g.drawImage(middleImg, x, ym, Math.min(middleImg.getWidth(null), w), Math.min(middleImg.getHeight(null), h - ym), null);
            }
        }
    }

    /**
     * The same images as a skin read from the display properties (an ImageSet); null for null.
     */
    public static FrameSkin of(ImageSet images) {
        if (images == null) {
            return null;
        }
        // Centre maps to middle, bottom to bottom middle and corner to top left.
        return create(images.getBackgroundColor(), images.getCenterImage(), images.getLeftImage(), images.getRightImage(), images.getBottomImage(), images.getBottomLeftImage(), images.getBottomRightImage(), images.getCornerImage());
    }
}
