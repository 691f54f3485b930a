/*
 * Always-on-top window that wraps a body component in a styled background and draws an arrow
 * pointing at a target rectangle, with images, margins, candidate sides and alignments taken from
 * display properties for a style name. reposition tries each candidate side through
 * computeLocation, which places the window beside the target, records which arrow to draw and
 * where, and shifts window and arrow to stay inside the bounds. The content panel then paints that
 * arrow. attachToOwner hooks the owner frame's events and close removes those hooks and disposes
 * the window.
 */
package com.lorromex.display;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.JWindow;

public class FloatingWindow extends JWindow
{

    /**
     * Candidate sides in preference order; reposition takes the first whose placement fits
     * m_bounds.
     */
    private Positioning[] m_arrowPositions;
    private Image m_arrowBottom;
    private Image m_arrowTop;
    private Image m_arrowLeft;
    private Image m_arrowRight;
    private Positioning m_arrowBottomAlign;
    private Positioning m_arrowTopAlign;
    private Positioning m_arrowRightAlign;
    private Positioning m_arrowLeftAlign;
    /**
     * Arrow image chosen by the latest computeLocation call and read by the content panel when it
     * paints.
     */
    Image m_arrowDraw;
    private Rectangle m_areaToPointAt;
    /**
     * Area the window must stay inside; null turns off both the fit test and the shifting.
     */
    private Rectangle m_bounds;
    /**
     * Strip between the window edge and the background on each side, where the arrow image is
     * drawn.
     */
    int m_arrowMargin;
    private int m_arrowPadding;
    protected Component m_body;
    boolean m_hideArrow;
    private float m_opacity = 1.0F;
    float m_backgroundOpacity = 1.0F;
    /**
     * Arrow's top-left corner in window coordinates, set together with m_arrowDraw.
     */
    Point m_arrowDrawPt;
    private WindowStateListener m_windowStateListener;
    private ComponentAdapter m_windowMoveListener;

    public FloatingWindow(Frame frame, Component body, DisplayProperties properties, String styleName, Rectangle areaToPointAt)
    {
        this(frame, body, properties, styleName, areaToPointAt, new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
    }

    public FloatingWindow(Frame frame, Component body, DisplayProperties properties, String styleName, Rectangle areaToPointAt, Rectangle bounds)
    {
        super(frame);
        this.m_body = body;
        this.m_areaToPointAt = areaToPointAt;
        this.m_bounds = bounds;
        this.setBackground(new Color(0, 0, 0, 0));

        // Calls AWTUtilities.setWindowOpaque with false through reflection; if the class or method
        // cannot be found or invoked, the exception is caught and construction goes on.
        try
        {
            Class awtUtilities = Class.forName("com.sun.awt.AWTUtilities");
            Method setWindowOpaque = awtUtilities.getMethod("setWindowOpaque", new Class[]{Window.class, Boolean.TYPE});
            setWindowOpaque.invoke(null, new Object[]{this, Boolean.valueOf(false)});
        }
        catch(Exception e)
        {
        }

        ImageSet background = properties.getBackground(styleName, true);
        BufferedImage emptyImage = new BufferedImage(1, 1, 2);
        this.m_arrowBottom = properties.getImage(styleName, "arrow.bottom.image", emptyImage);
        this.m_arrowTop = properties.getImage(styleName, "arrow.top.image", emptyImage);
        this.m_arrowLeft = properties.getImage(styleName, "arrow.left.image", emptyImage);
        this.m_arrowRight = properties.getImage(styleName, "arrow.right.image", emptyImage);
        this.m_arrowMargin = properties.getInteger(styleName, "arrow.margin", Integer.valueOf(0));
        this.m_arrowPadding = properties.getInteger(styleName, "arrow.padding", Integer.valueOf(0));
        // Splits on commas with any surrounding spaces, e.g. "left , right" gives [left, right];
        // each name must match a Positioning constant or valueOf throws IllegalArgumentException.
        String[] positions = properties.getString(styleName, "arrow.position", "bottom").split("\\s*,\\s*");
        // e.g. "top" yields [top, bottom] and "left" yields [left, right].
        if(positions.length == 1)
        {
            // a single position falls back to the opposite side
            this.m_arrowPositions = new Positioning[2];
            this.m_arrowPositions[0] = Positioning.valueOf(positions[0]);
            switch(this.m_arrowPositions[0])
            {
                case top:
                    this.m_arrowPositions[1] = Positioning.bottom;
                    break;
                case bottom:
                    this.m_arrowPositions[1] = Positioning.top;
                    break;
                case left:
                    this.m_arrowPositions[1] = Positioning.right;
                    break;
                case right:
                    this.m_arrowPositions[1] = Positioning.left;
            }
        }
        else
        {
            this.m_arrowPositions = new Positioning[positions.length];

            for(int i = 0; i < positions.length; ++i)
            {
                this.m_arrowPositions[i] = Positioning.valueOf(positions[i]);
            }
        }

        // Top and bottom arrows align by left or right, side arrows by top or bottom; any other
        // value, such as center, centres the arrow.
        this.m_arrowBottomAlign = Positioning.valueOf(properties.getString(styleName, "arrow.bottom.align", "center"));
        this.m_arrowTopAlign = Positioning.valueOf(properties.getString(styleName, "arrow.top.align", "center"));
        this.m_arrowRightAlign = Positioning.valueOf(properties.getString(styleName, "arrow.right.align", "center"));
        this.m_arrowLeftAlign = Positioning.valueOf(properties.getString(styleName, "arrow.left.align", "center"));
        JPanel panel = new FloatingWindow$1(this, background);
        // Each inset is the arrow margin plus the size of a background side image when that image
        // is present, so the body sits inside both.
        Insets insets = new Insets(this.m_arrowMargin + (background.getBottomImage() == null ? 0 : background.getBottomImage().getHeight(null)), this.m_arrowMargin + (background.getLeftImage() == null ? 0 : background.getLeftImage().getWidth(null)), this.m_arrowMargin + (background.getBottomImage() == null ? 0 : background.getBottomImage().getHeight(null)), this.m_arrowMargin + (background.getRightImage() == null ? 0 : background.getRightImage().getWidth(null)));
        panel.setLayout(new GridLayoutManager(1, 1, insets, -1, -1));
        panel.setOpaque(false);
        panel.add(body, new GridConstraints(0, 0, 1, 1, 0, 3, 4, 4, null, null, null, 0, false));
        this.setContentPane(panel);
        this.setAlwaysOnTop(true);
        // pack sizes the window to the body plus insets; computeLocation and the arrow helpers
        // depend on that size through getWidth and getHeight.
        this.pack();
    }

    /**
     * Returns at once when already attached, so repeated calls add no duplicate listeners; onMove
     * goes to the component listener registered on the owner.
     */
    public void attachToOwner(Runnable onMove)
    {
        if(this.m_windowStateListener != null)
        {
            return;
        }
        this.getOwner().addWindowStateListener(this.m_windowStateListener = new FloatingWindowStateListener(this));
        this.getOwner().addComponentListener(this.m_windowMoveListener = new ComponentResizeAdapter(this, onMove));
    }

    /**
     * Each owner listener is removed only if attachToOwner set it, so close also works on a window
     * that was never attached.
     */
    public void close()
    {
        super.setVisible(false);
        if(this.m_windowStateListener != null)
        {
            this.getOwner().removeWindowStateListener(this.m_windowStateListener);
        }

        if(this.m_windowMoveListener != null)
        {
            this.getOwner().removeComponentListener(this.m_windowMoveListener);
        }

        this.getContentPane().removeAll();
        this.setSize(0, 0);
        super.dispose();
    }

    /**
     * The stored alignment is read by computeLocation, so it shows at the next reposition or
     * pointAt.
     */
    public void setArrowAlign(Positioning position, Positioning align)
    {
        if(position == Positioning.bottom)
        {
            this.m_arrowBottomAlign = align;
        }

    }

    /**
     * Each computeLocation call overwrites m_arrowDraw and m_arrowDrawPt, so the arrow state
     * matches the location finally used. If no side fits, the last side's location is kept; with
     * null bounds the first side is taken.
     */
    public void reposition()
    {
        Point location = new Point();
        Positioning[] positions = this.m_arrowPositions;
        int count = positions.length;

        // use the first position whose window fits within the bounds
        for(int i = 0; i < count; ++i)
        {
            Positioning position = positions[i];
            location = this.computeLocation(position);
            if(this.m_bounds == null || this.m_bounds.contains(new Rectangle(location, this.getSize())))
            {
                break;
            }
        }

        this.setLocation(location);
        // The window is first shown only after its location is set, so it appears at the computed
        // place.
        if(!this.isVisible())
        {
            this.setVisible(true);
        }

    }

    /**
     * Copies the rectangle, so later changes to the caller's instance do not move the arrow.
     */
    public void pointAt(Rectangle area)
    {
        this.m_areaToPointAt = new Rectangle(area);
        this.reposition();
        this.repaint();
    }

    /**
     * Overrides Component.setBounds(Rectangle): the argument becomes the area used by the fit test
     * and the shifting, and the window's own size and location are left unchanged here.
     */
    public void setBounds(Rectangle bounds)
    {
        this.m_bounds = bounds;
    }

    /**
     * The side names where the arrow sits on the window: top puts the window below the area,
     * bottom above it, left to its right and right to its left. Along the other axis the arrow's
     * centre meets the area's centre, e.g. area x 100 width 40, window width 200, 20 px arrow,
     * centre align: x = 100 + 20 - 100 = 20, arrow x = 90, arrow centre 20 + 90 + 10 = 120.
     */
    private Point computeLocation(Positioning position)
    {
        Point location = new Point();
        switch(position)
        {
            case top:
                location.x = this.m_areaToPointAt.x + this.computeArrowX(this.m_arrowTopAlign, this.m_arrowTop);
                location.y = this.m_areaToPointAt.y + this.m_areaToPointAt.height;
                this.m_arrowDraw = this.m_arrowTop;
                this.m_arrowDrawPt = new Point(this.computeArrowDrawX(this.m_arrowTopAlign, this.m_arrowTop), 0);
                break;
            case bottom:
                location.x = this.m_areaToPointAt.x + this.computeArrowX(this.m_arrowBottomAlign, this.m_arrowBottom);
                location.y = this.m_areaToPointAt.y - this.getHeight();
                this.m_arrowDraw = this.m_arrowBottom;
                this.m_arrowDrawPt = new Point(this.computeArrowDrawX(this.m_arrowBottomAlign, this.m_arrowBottom), this.getHeight() - this.m_arrowBottom.getHeight(null));
                break;
            case left:
                location.x = this.m_areaToPointAt.x + this.m_areaToPointAt.width;
                location.y = this.m_areaToPointAt.y + this.computeArrowY(this.m_arrowLeftAlign, this.m_arrowLeft);
                this.m_arrowDraw = this.m_arrowLeft;
                this.m_arrowDrawPt = new Point(0, this.computeArrowDrawY(this.m_arrowLeftAlign, this.m_arrowLeft));
                break;
            case right:
                location.x = this.m_areaToPointAt.x - this.getWidth();
                location.y = this.m_areaToPointAt.y + this.computeArrowY(this.m_arrowRightAlign, this.m_arrowRight);
                this.m_arrowDraw = this.m_arrowRight;
                this.m_arrowDrawPt = new Point(this.getWidth() - this.m_arrowRight.getWidth(null), this.computeArrowDrawY(this.m_arrowRightAlign, this.m_arrowRight));
        }

        // keep the window inside the bounds and shift the arrow to compensate
        if(position != Positioning.bottom && position != Positioning.top)
        {
            if((position == Positioning.left) || (position == Positioning.right))
            {
                // Shifting the window down into the bounds moves the arrow up by the same amount,
                // to keep pointing at the area.
                if(this.m_bounds != null && this.m_bounds.y > location.y)
                {
                    this.m_arrowDrawPt.y = this.m_arrowDrawPt.y - (this.m_bounds.y - location.y);
                    location.y = this.m_bounds.y;
                }
                else if((this.m_bounds != null) && (this.m_bounds.y + this.m_bounds.height < (location.y + this.getHeight())))
                {
                    int overflow = location.y + this.getHeight() - (this.m_bounds.y + this.m_bounds.height);
                    // The upward shift happens only while the moved arrow stays above height minus
                    // margin and padding; otherwise the window still overflows and reposition's
                    // fit test rejects this side.
                    if(this.m_arrowDrawPt.y + overflow < this.getHeight() - this.m_arrowMargin - this.m_arrowPadding)
                    {
                        this.m_arrowDrawPt.y = this.m_arrowDrawPt.y + overflow;
                        location.y = location.y - overflow;
                    }
                }
            }
        }
        else
        {
            // e.g. bounds x 0, location x -30, arrow x 90: the window moves to 0 and the arrow to
            // 60, so its centre stays at screen x 70.
            if((this.m_bounds != null) && (this.m_bounds.x > location.x))
            {
                this.m_arrowDrawPt.x = this.m_arrowDrawPt.x - (this.m_bounds.x - location.x);
                location.x = this.m_bounds.x;
            }
            else if((this.m_bounds != null) && (this.m_bounds.x + this.m_bounds.width < (location.x + this.getWidth())))
            {
                // Right overflow moves the window left and the arrow right by the same amount,
                // keeping the arrow on the same screen x.
                int overflow = location.x + this.getWidth() - (this.m_bounds.x + this.m_bounds.width);
                this.m_arrowDrawPt.x = this.m_arrowDrawPt.x + overflow;
                location.x = location.x - overflow;
            }
        }

        return location;
    }

    /**
     * Returns the window top relative to the area's y so the side arrow's centre lands on the
     * area's vertical centre: top align puts the arrow margin plus padding below the window top,
     * bottom align the same distance above its bottom, anything else centres the window on the
     * area.
     */
    private int computeArrowY(Positioning align, Image arrow)
    {
        return align == Positioning.top ? this.m_areaToPointAt.height / 2 - this.m_arrowMargin - this.m_arrowPadding - arrow.getHeight(null) / 2 : (align == Positioning.bottom ? this.m_areaToPointAt.height / 2 - this.getHeight() + this.m_arrowMargin + this.m_arrowPadding + arrow.getHeight(null) / 2 : this.m_areaToPointAt.height / 2 - this.getHeight() / 2);
    }

    /**
     * Horizontal counterpart of computeArrowY for top and bottom arrows, keyed on left and right
     * alignment.
     */
    private int computeArrowX(Positioning align, Image arrow)
    {
        return align == Positioning.left ? this.m_areaToPointAt.width / 2 - this.m_arrowMargin - this.m_arrowPadding - arrow.getWidth(null) / 2 : (align == Positioning.right ? this.m_areaToPointAt.width / 2 - this.getWidth() + this.m_arrowMargin + this.m_arrowPadding + arrow.getWidth(null) / 2 : this.m_areaToPointAt.width / 2 - this.getWidth() / 2);
    }

    /**
     * Arrow y inside the window, matching the offset computeArrowY assumes for the same alignment.
     */
    private int computeArrowDrawY(Positioning align, Image arrow)
    {
        return align == Positioning.top ? this.m_arrowMargin + this.m_arrowPadding : (align == Positioning.bottom ? this.getHeight() - arrow.getHeight(null) - this.m_arrowMargin - this.m_arrowPadding : this.getHeight() / 2 - arrow.getHeight(null) / 2);
    }

    private int computeArrowDrawX(Positioning align, Image arrow)
    {
        return align == Positioning.left ? this.m_arrowMargin + this.m_arrowPadding : (align == Positioning.right ? this.getWidth() - arrow.getWidth(null) - this.m_arrowMargin - this.m_arrowPadding : this.getWidth() / 2 - arrow.getWidth(null) / 2);
    }

    public void paint(Graphics g)
    {
        if(this.m_opacity != 1.0D)
        {
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(3, this.m_opacity));
        }

        super.paint(g);
    }
}
