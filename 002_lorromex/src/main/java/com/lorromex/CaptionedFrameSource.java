/*
 * Draws caption text taken from mark positions over the frames of a wrapped source. The
 * constructor may wrap the source in a DecoratedFrameSource, then always wraps it in an
 * OverlayFrameSource that holds a MarkRenderer built on this object. Every FrameSource call goes
 * straight to that overlay. layoutMarks wraps each mark's text, splits long marks into timed
 * pieces, and leaves the first two pieces in currentMark and nextMark with the rest in
 * markIterator. Until it runs, those fields are null and nextStartMS is -1. drawCaption wraps text
 * again at full width, paints it centred near the bottom and reports the touched area to a repaint
 * sink.
 */
package com.lorromex;

import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.ZoomState;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Frame source that overlays caption text taken from mark positions onto the frames.
 */
public class CaptionedFrameSource implements FrameSource {
    private OverlayFrameSource frameSource;
    private MarkPositions marks;
    /**
     * -1 means no upcoming mark start is set; layoutMarks sets it from the second laid-out piece.
     */
    long nextStartMS = -1;
    MarkPositions.Mark currentMark;
    MarkPositions.Mark nextMark;
    Iterator markIterator;
    ZoomState sink;
    /**
     * -1 means no start offset; otherwise layoutMarks sets nextStartMS only when the second piece
     * starts before this time.
     */
    long startOffsetMS = -1;
    /**
     * Black backing boxes behind caption lines are drawn at 70% opacity.
     */
    private static final Composite TEXT_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F);
    private static final Font TEXT_FONT = new Font("Arial", Font.PLAIN, 24);

    public CaptionedFrameSource(FrameSource src, MarkPositions marks,
            boolean omitControlBar, Dimension targetSize, long startOffsetMS) {
        this.startOffsetMS = startOffsetMS;

        // A decorating layer is added unless the control bar is kept and no target size is given.
        if (!omitControlBar || targetSize != null) {
            src = new DecoratedFrameSource(this, src, targetSize, omitControlBar);
        }

        // nextTimeMS, nextFrame and close all go through this overlay, which is given a
        // MarkRenderer bound to this object.
        frameSource = new OverlayFrameSource(src, createListener());
        this.marks = marks;
    }

    void layoutMarks(BufferedImage img) {
        // Wraps 30 pixels narrower than drawCaption does; a 400-pixel image lays out at 271 pixels
        // and draws at 301.
        final int wrapWidth = computeWrapWidth(img.getWidth()) - 30;
        List outputMarks = new ArrayList();
        // This context is used only for font metrics while wrapping and is disposed after the
        // loop.
        Graphics2D g = img.createGraphics();
        g.setFont(TEXT_FONT);
        g.setColor(Color.WHITE);

        Iterator it = marks.getMarks().iterator();
        while (it.hasNext()) {
            MarkPositions.Mark srcMark = (MarkPositions.Mark) it.next();
            if (srcMark.obj == null || ((String)srcMark.obj).length() == 0) {
                continue; // skip blank marks
            }

            Logger.log("Mark: " + srcMark);
            List lines = wrapText(g, (String)srcMark.obj, wrapWidth);

            // marks of up to two lines are kept whole
            if (lines.size() <= 2) {
                outputMarks.add(srcMark);
            } else {//we need to break up this mark into pieces
                // Duration is shared out by character count: a 9000 ms mark of 90 characters gives
                // 100 ms per character, so a 40-character piece lasts 4000 ms.
                long textLen = textLength((String)srcMark.obj);
                float msPerChar = (srcMark.lenMS * 1f) / textLen;
                long startMS = srcMark.startMS;

                while (!lines.isEmpty()) {
                    String txt;
                    int len = 0;

                    if (lines.size() > 1) {
                        // Only the characters of the lines are counted, not the joining space or
                        // an added ellipsis.
                        len += textLength((String)lines.get(0));
                        len += textLength((String)lines.get(1));

                        txt = (String)lines.get(0) + " " + (String)lines.get(1);
                        
                        // Removing index 0 twice drops both lines that were just joined.
                        lines.remove(0);
                        lines.remove(0);

                        if (!lines.isEmpty() && !endsSentence(txt)) { // indicate sentence has continued
                            txt += " ...";
                        }
                    }
                    else {
                        len += textLength((String)lines.get(0));

                        txt = (String)lines.get(0);

                        lines.remove(0);
                    }


                    // The cast truncates, and startMS advances by the same amount, so each piece
                    // starts where the previous one ends.
                    long markLenMS = (long)(len * msPerChar);
                    MarkPositions.Mark m = new MarkPositions.Mark(startMS, markLenMS, txt);
                    startMS += markLenMS;
                    outputMarks.add(m);
                }
            }
        }
        g.dispose();

        // Pieces after the first two stay in markIterator.
        markIterator = outputMarks.iterator();
        
        currentMark = markIterator.hasNext() ? (MarkPositions.Mark)markIterator.next() : null;
        nextMark = markIterator.hasNext() ? (MarkPositions.Mark)markIterator.next() : null;
        if (nextMark != null && (startOffsetMS == -1 || nextMark.startMS < startOffsetMS))  {
            nextStartMS = nextMark.startMS;
        }
    }

    private PlaybackSource2 createListener() {
        return new MarkRenderer(this);
    }

    public long nextTimeMS() {
        return frameSource.nextTimeMS();
    }

    public TimedFrame nextFrame() {
        return frameSource.nextFrame();
    }

    public void close() {
        frameSource.close();
    }

    private int computeWrapWidth(int imgWidth) {
        // Three quarters of the width plus one, capped at 350 pixels: 400 gives 301, and 800 gives
        // 350.
        return Math.min(350, (imgWidth * 3 / 4) + 1);
    }

    final void drawCaption(Graphics2D g, int imgWidth, int imgHeight, String text,
            RepaintRegionSink sink) {
        // The antialiasing hint is restored at the end, so the caller's Graphics2D keeps its
        // setting.
        Object origAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setFont(TEXT_FONT);
        g.setColor(Color.WHITE);
        final int wrapWidth = computeWrapWidth(imgWidth);
        Collection lines = wrapText(g, text, wrapWidth);

        FontMetrics fm = g.getFontMetrics();
        final int lineHeight = fm.getHeight();
        // 46 pixels for one line plus one line height per extra line; with a 28-pixel line height,
        // three lines give 102 pixels.
        int markHeight = 46 + ((lines.size() - 1) * (lineHeight));
        // The box is bottom-aligned and spans the middle three quarters of the image, starting at
        // width/8.
        Rectangle r = new Rectangle(imgWidth / 8, imgHeight - markHeight, imgWidth * 3 / 4, markHeight);

        // The dirty rectangle is padded by 5 pixels on the left and right and by 2 pixels above
        // and below.
        Rectangle markRect = new Rectangle(r);
        markRect.y -= 2;
        markRect.x -= 5;
        markRect.width += 10;
        markRect.height += 4;

        sink.collectDirtyRect(markRect);
        final int xStart = r.x;
        // The first baseline sits 16 pixels into the box for a single line and 27 pixels for
        // several.
        int y = r.y + (lines.size() == 1 ? 16 : 27);

        Iterator lineIt = lines.iterator();

        for (int i = 0; i < lines.size(); i++) {
            String line = (String)lineIt.next();
            int len = fm.stringWidth(line);
            // Each line is centred on the image's middle, whatever the box's x is.
            int x = (imgWidth / 2) - (len / 2);
            Composite oldComp = g.getComposite();
            g.setComposite(TEXT_COMPOSITE);
            g.setColor(Color.BLACK);
            // The backing box spans 5 pixels on either side of the text, from lineHeight-4 above
            // the baseline to 8 below it.
            g.fillRect(x - 5, y - lineHeight + 4, len + 10, lineHeight + 4);
            g.setComposite(oldComp);

            g.setColor(Color.WHITE);
            g.drawString(line, x, y);

            // Lines are spaced 4 pixels more than the font height, which matches the backing box
            // height.
            y += lineHeight + 4;
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, origAA);
    }

    private int textLength(String s) {
        return s.length();
    }
    
    /**
     * Greedy wrap on spaces using the context's current font. A word joins the current line unless
     * that would exceed wrapWidth or the line already ends a sentence, so each sentence starts a
     * new line. The tokenizer drops runs of spaces.
     */
    private List wrapText(Graphics g, String input, int wrapWidth) {
        FontMetrics fm = g.getFontMetrics();
        StringTokenizer st = new StringTokenizer(input, " ");
        String line = "";

        List lines = new ArrayList();

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            String testStr = line.length() > 0 ? line + " " + tok : tok;

            if (fm.stringWidth(testStr) > wrapWidth || endsSentence(line)) {
                lines.add(line);
                line = tok;
            }
            else {
                line = testStr;
            }
        }

        // A last line under 15 characters is joined onto the previous line even when that line
        // then exceeds wrapWidth.
        if (line.length() < 15 && !lines.isEmpty()) { // avoid short last lines like "as."
            int lastLine = lines.size() - 1;
            String last = (String)lines.get(lastLine) + " " + line;
            lines.remove(lastLine);
            lines.add(lastLine, last);
        }
        else {
            lines.add(line);
        }

        return lines;
    }

    private boolean endsSentence(String str) {
        return str.endsWith(".") || str.endsWith("!") || str.endsWith("?");
    }

}
