/*
 * Holds a background colour and up to seven images, and paints them as a frame or as a vertical
 * strip. paintFrame draws left and right caps on the top row and tiles the centre image between
 * them. It then does the same on the bottom row with the bottom corners and bottom image, and
 * draws the corner image last. paintVertical tiles only the centre image downward.
 */
package com.lorromex.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ImageSet {

    private Image centerImage;
    private Image leftImage;
    private Image rightImage;
    private Image bottomImage;
    private Image bottomLeftImage;
    private Image bottomRightImage;
    private Image cornerImage;
    private Color backgroundColor;

    public static ImageSet create(Color backgroundColor, Image centerImage, Image leftImage, Image rightImage, Image bottomImage, Image bottomLeftImage, Image bottomRightImage, Image cornerImage) {
        // With neither a colour nor a centre image, callers get null rather than an ImageSet and
        // must check for it.
        if (backgroundColor == null && centerImage == null)
            return null;
        return new ImageSet(backgroundColor, centerImage, leftImage, rightImage, bottomImage, bottomLeftImage, bottomRightImage, cornerImage);
    }

    private ImageSet(Color backgroundColor, Image centerImage, Image leftImage, Image rightImage, Image bottomImage, Image bottomLeftImage, Image bottomRightImage, Image cornerImage) {
        this.backgroundColor = backgroundColor;
        this.centerImage = centerImage;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.bottomImage = bottomImage;
        this.bottomLeftImage = bottomLeftImage;
        this.bottomRightImage = bottomRightImage;
        this.cornerImage = cornerImage;
    }

    public Image getCenterImage() {
        return this.centerImage;
    }

    public Image getLeftImage() {
        return this.leftImage;
    }

    public Image getRightImage() {
        return this.rightImage;
    }

    public Image getBottomImage() {
        return this.bottomImage;
    }

    public Image getBottomLeftImage() {
        return this.bottomLeftImage;
    }

    public Image getBottomRightImage() {
        return this.bottomRightImage;
    }

    public Image getCornerImage() {
        return this.cornerImage;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public boolean hasCenterImage() {
        return centerImage != null;
    }

    public Dimension getDimension() {
        if (centerImage == null)
            throw new IllegalArgumentException("Can't get dimension without image.");

        // AWT reports -1 for a side it does not yet know, so an image still loading gives a
        // Dimension with negative parts.
        return new Dimension(centerImage.getWidth(null), centerImage.getHeight(null));
    }

    /**
     * Horizontally, width acts as the right edge: the fill spans x0 to width, and the right cap is
     * placed at width minus its own width.
     */
    public void paintFrame(Graphics g, int x0, int y0, int width, int height) {
        if (getBackgroundColor() != null) {
            g.setColor(getBackgroundColor());
            g.fillRect(x0, y0, width - x0, height);
        }
        int maxX = width;
        int startAtX = x0;
        int topLeftWidth = 0;
        // the top row is clipped above the bottom strip
        int clipHeight = getBottomImage() != null ? height - getBottomImage().getHeight(null) : height;

        if (getLeftImage() != null) {
            Image graphic = this.getLeftImage();
            g.setClip(x0, y0, graphic.getWidth(null), clipHeight);
            g.drawImage(graphic, x0, y0, null);
            topLeftWidth = graphic.getWidth(null);
            // Moving x0 past the left cap makes the centre tiles start where the cap ends; the
            // first start stays in startAtX for the bottom row.
            x0 += topLeftWidth;
        }

        if (getRightImage() != null) {
            Image graphic = this.getRightImage();
            g.setClip(width - graphic.getWidth(null), y0, graphic.getWidth(null), clipHeight);
            g.drawImage(graphic, width - graphic.getWidth(null), y0, null);
            width -= graphic.getWidth(null);
        }

        if (getCenterImage() != null) {

            Image graphic = this.getCenterImage();
            int pos = x0;

            g.setClip(x0, y0, width - x0, clipHeight);
            // Tiles run until pos reaches the reduced width, and the clip cuts the last tile.
            // Example: x0 0, width 300, caps 20 and 30 wide, centre 40 wide: tiles start at 20, 60
            // and so on up to 260, and the tile at 260 is cut at 270.
            while (pos < width) {
                g.drawImage(graphic, pos, y0, null);
                pos += graphic.getWidth(null);
            }
        }

        g.setClip(null);

        if (getBottomLeftImage() != null) {
            Image cornerImg = this.getBottomLeftImage();
            // Bottom pieces sit with their lower edge on y0 + height, measured again from the
            // first x0 and the first width.
            g.drawImage(cornerImg, startAtX, y0 + height - cornerImg.getHeight(null), null);
            startAtX += cornerImg.getWidth(null);
        }

        if (getBottomRightImage() != null) {
            Image cornerImg = this.getBottomRightImage();
            g.drawImage(cornerImg, maxX - cornerImg.getWidth(null), y0 + height - cornerImg.getHeight(null), null);
            maxX -= cornerImg.getWidth(null);
        }

        if (getBottomImage() != null) {

            Image bottomImg = this.getBottomImage();

            int pos = startAtX;

            g.setClip(pos, y0 + height - bottomImg.getHeight(null), maxX - pos, bottomImg.getHeight(null));
            // The bottom row tiles like the centre row, between the inner edges of the bottom
            // corners, clipped to the bottom image's height.
            while (pos < maxX) {
                g.drawImage(bottomImg, pos, y0 + height - bottomImg.getHeight(null), null);
                pos += bottomImg.getWidth(null);
            }
        }

        g.setClip(null);

        if (getCornerImage() != null) {
            // Drawn last with no clip, at x equal to the left cap's width (0 without one) and y 0,
            // so it lies over the other images.
            g.drawImage(getCornerImage(), topLeftWidth, 0, null);
        }
    }

    /**
     * Here height acts as the bottom edge, since tiling runs while pos, which starts at y0, is
     * below it.
     */
    public void paintVertical(Graphics g, int x0, int y0, int width, int height) {
        if (getBackgroundColor() != null) {
            g.setColor(getBackgroundColor());
            g.fillRect(x0, y0, width, height);
        }
        int pos = y0;
        if (getCenterImage() != null) {
            Image graphic = getCenterImage();
            while (height - pos > 0) {
                // Passing a width and height makes drawImage scale the tile, not crop it. With y0
                // 0, height 100 and a 40-high image, tiles go at 0, 40 and 80, and the last is
                // squashed to 20 high.
                g.drawImage(graphic, x0, pos, Math.min(graphic.getWidth(null), width), Math.min(graphic.getHeight(null), height - pos), null);
                pos += graphic.getHeight(null);
            }
        }
    }

    /** The size of the set (as getDimension), by the name the player controls use. */
    public Dimension getWindowSize() {
        // Like getDimension, this throws IllegalArgumentException when there is no centre image.
        return getDimension();
    }
}
