/*
 * Displays a scaled-to-fit image with a webcam overlay, a drop shadow, a captured mouse cursor and
 * an optional border, painting through an off-screen buffer. setImage draws the source image onto
 * a hatched background in m_image and records the scale and offset; setFrame scales the webcam
 * frame to its area. showFrame, setFrame and setCapturedMouse then call refreshOffScreen, which
 * composites m_image, the overlay and the mouse into m_offScreen; paint copies that buffer to the
 * screen. m_needsFullDraw chooses between redrawing everything and only erasing the previous
 * mouse.
 */
package com.lorromex;

import com.lorromex.common.Log;
import com.lorromex.common.ZoomState;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.SortedMap;
import java.util.TreeMap;

public class PlayImageContainer extends Panel
{
   public PlayImageContainer()
   {
      m_drawMouse = new MouseRenderer();

      WebCamAreaMouseHandler listener = new WebCamAreaMouseHandler(this);
      addMouseListener(listener);
      addMouseMotionListener(listener);
      addComponentListener(new ResizeListener(this));
   }

   public void setBorderColor(Color borderColor)
   {
      m_borderColor = borderColor;
   }

   /**
    * Panel-sized canvas holding the background and the fitted source image; refreshOffScreen
    * copies from it.
    */
   public BufferedImage m_image;
   protected BufferedImage m_backgroundImage;
   /**
    * Size of the last source image; webcam area coordinates are measured in it.
    */
   protected Dimension m_origSize;
   protected BufferedImage m_imageFullSizeWC;
   /**
    * Webcam frame scaled to the current panel size of the webcam area; null hides the overlay.
    */
   protected BufferedImage m_imageWC;
   /**
    * Webcam rectangle in source-image pixels, kept inside m_origSize by setImage.
    */
   protected Rectangle m_wcRealArea;
   /**
    * Where and how large the webcam was last drawn; null forces the shadow to be redrawn.
    */
   protected Rectangle m_wcLastDrawArea = null;
   protected BufferedImage m_imageWCDropShaddow;
   protected int m_wcMaxWidth = 0;
   protected long m_lastFramePos;
   /**
    * Latest mouse frame to draw; its image must be a MouseRecord.
    */
   protected TimedFrame m_capturedMouse;

   public BufferedImage getImage()
   {
      return m_image;
   }

   public void redrawLater()
   {
      EventQueue.invokeLater(new PlayImageRunnable(this));
   }

   protected BufferedImage m_offScreen;
   protected MouseRenderer m_drawMouse;
   public void setDecorator(ImageSink decorator)
   {
      m_decorator = decorator;
   }

   public void setWcMaxWidth(int wcMaxWidth)
   {
      m_wcMaxWidth = wcMaxWidth;
   }

   public void setWcRealArea(Rectangle area)
   {
      m_wcRealArea = new Rectangle(area);
   }

   RegionListener m_webCamAreaListener;
   public void setWebCamAreaListener(RegionListener l)
   {
       m_webCamAreaListener = l;
   }

   SizeChangeListener m_resizeListener;
   public void setResizeListener(SizeChangeListener resizeListener)
   {
      m_resizeListener = resizeListener;
   }


   protected boolean m_showWebCam = true;

   public void setCursorVisible(boolean visible)
   {
      m_drawMouse.setCursorVisible(visible);
   }

   public void setClickVisible(boolean visible)
   {
      m_drawMouse.setClickVisible(visible);
   }

   /**
    * Pausing shows or hides the resize arrow, so the buffer is rebuilt and painted at once.
    */
   public void setPaused(boolean paused)
   {
      m_paused = paused;
      refreshOffScreen();
      paint(getGraphics());
   }

   public FrameListener createRenderer()
   {
      return new FrameSinkAdapter(this);
   }

   public FrameListener createOverlayRenderer()
   {
      return new PlayImageAdapter(this);
   }

   public FrameListener createSmoothRenderer()
   {
      return new PlayImageListener(this);
   }

   /**
    * Source-to-panel scale, with the panel offset of the fitted image in the next two fields, all
    * set by setImage.
    */
   protected float m_scale = 1.0F;
   protected int m_scaleX;
   protected int m_scaleY;
   /**
    * When true, the next refreshOffScreen repaints everything; otherwise only the areas the old
    * mouse covered are restored.
    */
   protected boolean m_needsFullDraw; 

   public void setFrame(TimedFrame frame)
   {
      try
      {
         // Clearing the overlay forces a full draw so its old pixels are painted over.
         if (frame == null || frame.getImage() == null) //Nothing to display
         {
            m_imageFullSizeWC = null;
            m_imageWC = null;
            m_needsFullDraw = true;
            refreshOffScreen();
            paint(getGraphics());
            return;
         }

         m_imageFullSizeWC = (BufferedImage) frame.getImage();
         Dimension oldSize = null;
         if (m_imageWC != null)
         {
            oldSize = new Dimension(m_imageWC.getWidth(),m_imageWC.getHeight());
         }
         // Scaled once per frame to the panel size of the area, so refreshOffScreen can draw it
         // directly.
         m_imageWC = FrameImageWriter.scaleImageWithHint(
               m_imageFullSizeWC,
               getScaledWcArea().getSize(),
               false,
               RenderingHints.VALUE_INTERPOLATION_BICUBIC
            );
         //wc size may change due to rounding so make sure we do a full draw
         if (oldSize != null && (oldSize.width != m_imageWC.getWidth() || oldSize.height != m_imageWC.getHeight()))
         {
            m_needsFullDraw = true;
         }

         refreshOffScreen();
      }
      catch (Exception e)
      {
         Log.error(e);
         return;
      }

      paint(getGraphics());
   }

   public void showFrame(TimedFrame frame)
   {
      try
      {
         m_lastFramePos = frame.getPosition();

         setImage((BufferedImage)frame.getImage());

         refreshOffScreen();
      }
      catch (Exception e)
      {
         Log.error(e);
         return;
      }

      paint(getGraphics());
   }

   public void setCapturedMouse(TimedFrame frame)
   {
      try
      {
         m_capturedMouse = frame;
         refreshOffScreen();
      }
      catch (Exception e)
      {
         Log.error(e);
         return;
      }

      paint(getGraphics());
   }

   /**
    * Skips the background clear Component.update would do, since the buffer covers the whole
    * panel.
    */
   public void update(Graphics g)
   {
      paint(g);
   }

   private boolean m_paused;
   private TimedFrame m_lastDrawnMouse;

   public void paint(Graphics g)
   {
      if (g == null)
         return;

      if (m_offScreen == null || m_offScreen.getWidth(null) != getWidth()
        || m_offScreen.getHeight(null) != getHeight())
      {
         refreshOffScreen();
      }

      if (m_decorator != null)
      {
         try
         {
            // The second argument is true when the buffer was not refreshed since the last paint.
            m_decorator.accept(m_offScreen, !m_updatedOffScreen);
         }
         catch (Exception e)
         {
            Log.error("Failed to decorate the PIC.", e);
         }
      }


      {
         g.drawImage(m_offScreen, 0, 0, null);
      }

      // The border goes on the screen graphics only, so it never enters the buffer.
      if (m_borderColor != null)
      {
         g.setColor(m_borderColor);
         g.drawRect(0,0,getWidth()-1,getHeight()-1);
      }

      m_updatedOffScreen = false;
   }

   private Object m_renderHint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;

   /**
    * Fits the image into the panel and redraws m_image, then keeps the webcam area inside the new
    * source size.
    */
   public synchronized void setImage(BufferedImage image)
   {
      if (image == null)
         return;

      Dimension oldSize = m_origSize;

      // The source size is recorded even while the panel has no size, so a later call can detect a
      // size change.
      m_origSize = new Dimension(image.getWidth(), image.getHeight());

      if (getWidth() <= 0 || getHeight() <= 0)
         return;

      // m_image is created only when missing; the size check below decides whether the background
      // is rebuilt.
      if (m_image == null)
         m_image = (BufferedImage)createImage(getWidth(), getHeight());

      if (m_image == null)
      {
         Log.warn("Failed to create image!");
         return;
      }

      ZoomState zoomState = com.lorromex.common.ImageUtils.getScaledFit(image, getWidth(), getHeight());
      m_scale = zoomState.scale;
      int drawWidth = zoomState.bounds.width;
      int drawHeight = zoomState.bounds.height;
      int drawX = zoomState.bounds.x;
      int drawY = zoomState.bounds.y;

      Graphics2D g = (Graphics2D)m_image.getGraphics();

      if (m_backgroundImage == null || m_backgroundImage.getWidth() != m_image.getWidth() || m_backgroundImage.getHeight() != m_image.getHeight())
      {
         g.setColor(Color.GRAY.darker());
         g.fillRect(0, 0, m_image.getWidth(null), m_image.getHeight(null));

         Composite oldC = g.getComposite();
         g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.1f));

         g.setColor(Color.BLACK);
         // Lines run from (i,0) to (0,i) every 10 pixels up to width plus height, so the diagonals
         // reach the far corner. Example: 100 by 50 draws i = 10 to 140.
         for (int i = 10; i < (m_image.getWidth()+m_image.getHeight()); i=i+10)
         {
            g.drawLine(i, 0, 0, i);
         }
         g.setComposite(oldC);


         m_backgroundImage = com.lorromex.common.ImageUtils.copyImage(m_image);
      }
      else
      {
         g.drawImage(m_backgroundImage, 0, 0, null);
      }

      if (m_resizer != null)
      {
         image = m_resizer.resize(image, drawWidth, drawHeight);
      }


      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
              m_renderHint);

      // Scaling in drawImage happens only when the image size differs from the fitted size.
      if (drawWidth != image.getWidth() || drawHeight != image.getHeight())
         g.drawImage(image, drawX, drawY, drawWidth, drawHeight, null);
      else
         g.drawImage(image, drawX, drawY, null);

      g.dispose();

      m_scaleX = drawX;
      m_scaleY = drawY;


      m_needsFullDraw = true;


      if (m_wcRealArea != null)
      {
         Rectangle wcStart = new Rectangle(m_wcRealArea);
         // After a source size change, the area moves with the corner it was nearest. Example: at
         // old size 800x600 the area (470,350,320,240) is nearest SE, so at 1024x768 it moves by
         // (224,168) to (694,518).
         if (oldSize != null && !oldSize.equals(m_origSize))
         {
            String corner = nearestCorner(oldSize);
            adjustWcArea(corner,m_origSize,oldSize);
         }

         // The area is then pushed back inside the image; the last two checks put x or y at 0 when
         // the area is larger than the image.
         if (m_wcRealArea.x + m_wcRealArea.width > m_origSize.width)
            m_wcRealArea.x = m_origSize.width - m_wcRealArea.width;

         if (m_wcRealArea.y + m_wcRealArea.height > m_origSize.height)
            m_wcRealArea.y = m_origSize.height - m_wcRealArea.height;

         if (m_wcRealArea.x < 0)
            m_wcRealArea.x = 0;

         if (m_wcRealArea.y < 0)
            m_wcRealArea.y = 0;

         if (m_webCamAreaListener != null && !wcStart.equals(m_wcRealArea))
         {
            m_webCamAreaListener.onDirtyRegion(m_wcRealArea);
         }
      }
   }

   private ImageResizer m_resizer;

   /**
    * When set, paints over m_image after each copy of it into the buffer.
    */
   private Painter m_listener;

   private boolean m_updatedOffScreen;
   private ImageSink m_decorator;
   private Color m_borderColor;

   /**
    * Composites m_image, the webcam overlay and the mouse into a panel-sized buffer. It does
    * nothing until m_image exists and the panel has a size.
    */
   public synchronized void refreshOffScreen()
   {
      if (m_image == null)
         return;

      if (getWidth() <= 0 || getHeight() <= 0)
         return;

      if (m_offScreen == null || m_offScreen.getWidth(null) != getWidth()
            || m_offScreen.getHeight(null) != getHeight())
      {
         m_offScreen = (BufferedImage) createImage(getWidth(), getHeight());
      }

      if (m_offScreen == null)
         return;

      m_updatedOffScreen = true;
      
      Graphics2D g = (Graphics2D)m_offScreen.getGraphics();

      if (!m_needsFullDraw)
      {
         // Partial draw: only the two rectangles MouseRenderer reports for the previous mouse are
         // restored from m_image. They are offset because mouse bounds are relative to the fitted
         // image.
         if (m_lastDrawnMouse != null)
         {
            //Erase any pixels colored by the mouse before in off screen
            Rectangle clearArea = m_drawMouse.getDrawnBounds(m_lastDrawnMouse, 0);
            if (clearArea != null)
            {
               g.setClip(clearArea.x + m_scaleX, clearArea.y + m_scaleY, clearArea.width, clearArea.height);
               g.drawImage(m_image, 0, 0, null);
               if (m_listener != null)
                  m_listener.paint(g);
            }

            clearArea = m_drawMouse.getCursorBounds(m_lastDrawnMouse);
            if (clearArea != null)
            {
               //Erase any pixels colored by the mouse before in off screen
               g.setClip(clearArea.x + m_scaleX, clearArea.y + m_scaleY, clearArea.width, clearArea.height);
               g.drawImage(m_image, 0, 0, null);
               if (m_listener != null)
                  m_listener.paint(g);
            }
         }
     }
      else
      {
         g.drawImage(m_image, 0, 0, null);
         if (m_listener != null)
            m_listener.paint(g);
      }

      // Later drawing is clipped to the fitted image, with one extra pixel added when scaled to
      // cover truncation. Example: width 1000 at scale 0.5 gives 501.
      g.setClip(
         m_scaleX,
         m_scaleY,
         (int)((float)m_origSize.width * m_scale) + (m_scale == 1.0f ? 0 : 1),
         (int)((float)m_origSize.height * m_scale) + (m_scale == 1.0f ? 0 : 1)
      );

      if (m_showWebCam && m_imageWC != null)
      {
         Rectangle renderArea = getScaledWcArea();

         // The shadow depends on the overlay size, so a new size rebuilds it and forces it to be
         // drawn.
         if (m_imageWCDropShaddow == null || !m_wcLastDrawArea.getSize().equals(renderArea.getSize()))
         {
            m_imageWCDropShaddow = com.lorromex.common.ImageUtils.createShadow(m_imageWC,10);
            m_wcLastDrawArea = null; //Force refresh since drop shaddow has changed
         }

         //Only need to draw shaddow if we had a full draw or WC area moved
         if (m_needsFullDraw || m_wcLastDrawArea == null)
         {
            Point dropShaddowOffset = com.lorromex.common.ImageUtils.getOffsetPoint(renderArea.getLocation(), 10);
            g.drawImage(m_imageWCDropShaddow, dropShaddowOffset.x, dropShaddowOffset.y, null);
         }

         // The overlay itself is drawn on every refresh, since mouse erasing may have painted over
         // it.
         g.drawImage(m_imageWC, renderArea.x, renderArea.y, null);

         m_wcLastDrawArea = new Rectangle(renderArea.x,renderArea.y,m_imageWC.getWidth(),m_imageWC.getHeight());

         //Draw resize arrow over the WC
         if (m_paused || getCursor().getType() != Cursor.DEFAULT_CURSOR)
         {
            // A 20-pixel red triangle in the overlay's lower right, shown while paused or when the
            // cursor is not the default.
            g.setColor(Color.RED);
            g.fillPolygon(
                  new int[] {renderArea.x + renderArea.width, renderArea.x + renderArea.width, renderArea.x + renderArea.width - 20},
                  new int[] {renderArea.y + renderArea.height-20, renderArea.y + renderArea.height,renderArea.y + renderArea.height},
                  3
               );
         }
      }

      if (m_capturedMouse != null)
      {
         // The mouse is drawn relative to the fitted image and scaled like it. The drawn frame is
         // kept so the next partial draw can erase it.
         g.translate(m_scaleX,m_scaleY);
         m_lastDrawnMouse = m_capturedMouse.withCursor(((MouseRecord)m_capturedMouse.getImage()).scale(m_scale),m_capturedMouse.getPosition());
         m_drawMouse.draw(g,m_lastDrawnMouse);
      }

      m_needsFullDraw = false;

      g.dispose();
   }

   /**
    * Maps the webcam area to panel pixels. Example: (470,350,320,240) at scale 0.5 with offset
    * (10,0) gives (245,175,160,120).
    */
   protected Rectangle getScaledWcArea()
   {
      if (m_wcRealArea == null)
      {
         return new Rectangle();
      }

      Rectangle r = new Rectangle();

      r.x = roundScale(m_wcRealArea.x * m_scale) + m_scaleX;
      r.y = roundScale(m_wcRealArea.y * m_scale) + m_scaleY;

      r.width = roundScale(m_wcRealArea.width * m_scale);
      r.height = roundScale(m_wcRealArea.height * m_scale);

      return r;
   }

   /**
    * Converts to an int, rounding up when the fraction is above 0.25.
    */
   private int roundScale(float n)
   {
      // Works on hundredths truncated toward zero. Example: 12.5 gives 1250, so 12 plus one makes
      // 13; 12.25 gives 1225 and stays 12.
      int rounded = (int) (n * 100);
      int r = rounded / 100;
      if (rounded % 100 > 25)
         r++;

      return r;
   }

   /**
    * Returns the corner at which a rectangle of the given size at the origin and the webcam area
    * are closest. On equal distances the later put replaces the earlier entry.
    */
   private String nearestCorner(Dimension size)
   {
      Rectangle oldRect = m_wcRealArea;
      Rectangle r = new Rectangle(size);

      SortedMap map = new TreeMap();
      map.put(new Point(r.x,r.y).distance(oldRect.x,oldRect.y),"NW");
      map.put(new Point(r.x + r.width, r.y).distance(oldRect.x + oldRect.width,oldRect.y),"NE");
      map.put(new Point(r.x, r.y + r.height).distance(oldRect.x,oldRect.y + oldRect.height),"SW");
      map.put(new Point(r.x + r.width, r.y + r.height).distance(oldRect.x + oldRect.width,oldRect.y + oldRect.height),"SE");

      return (String)map.get(map.firstKey());
   }

   /**
    * Shifts the area by the size change on the axes its corner anchors, then trims any width and
    * height that overflow the new size.
    */
   private void adjustWcArea(String corner,Dimension newSize,Dimension oldSize)
   {
      int deltaX = newSize.width - oldSize.width;
      int deltaY = newSize.height - oldSize.height;
      
      if (corner.equals("NW"))
      {
         //Do nothing
      }
      else if (corner.equals("NE"))
      {
         m_wcRealArea.x += deltaX;
      }
      else if (corner.equals("SW"))
      {
         m_wcRealArea.y += deltaY;
      }
      else //SE corner
      {
         m_wcRealArea.x += deltaX;         
         m_wcRealArea.y += deltaY;
      }

      if (m_wcRealArea.x + m_wcRealArea.width > newSize.width)
         m_wcRealArea.width = newSize.width - m_wcRealArea.x;

      if (m_wcRealArea.y + m_wcRealArea.height > newSize.height)
         m_wcRealArea.height = newSize.height - m_wcRealArea.y;

   }


}
