package com.lorromex.common;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageUtils
{
    /**
     * Wraps the given array as the image's buffer without copying, so later writes to either show
     * in both. The array must hold at least width * height ints, each packed as ARGB in the
     * default RGB color model.
     */
    public static BufferedImage fromRgbPixels(int [] pixelData, Dimension imageSize)
    {
        final ColorModel rgbColorModel = ColorModel.getRGBdefault();
        return new BufferedImage (rgbColorModel,
                          Raster.createWritableRaster(
                                  rgbColorModel.createCompatibleSampleModel(imageSize.width, imageSize.height),
                                  new DataBufferInt(pixelData, pixelData.length),
                                  null),
                          false, null);
    }

    /**
     * @param pixelData the pixel data from the image you wish to create.
     * @param imageSize the dimensions of the image you wish to create.
     * @return return the image with the pixel data.
     */
    public static BufferedImage fromArgbPixels(int [] pixelData, Dimension imageSize)
    {
        // Masks give red, green and blue only, with no alpha mask, so the top byte of every pixel
        // is ignored and the image is opaque.
        final ColorModel rgbColorModel = new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF);
        return new BufferedImage (rgbColorModel,
                          Raster.createWritableRaster(
                                  rgbColorModel.createCompatibleSampleModel(imageSize.width, imageSize.height),
                                  new DataBufferInt(pixelData, pixelData.length),
                                  null),
                          false, null);
    }

    public static int [] getPixelData(final BufferedImage image)
    {
        // Throws ClassCastException unless the raster is backed by ints. The returned array is the
        // live buffer, not a copy.
        return ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
    }

    /**
     * Get the pixel data array directly from the image data buffer if it is available, otherwise we will extract the
     * pixel data from the image.
     * <p/>
     * <b>Note:</b>this is very fast if the image is the correct type, otherwise it will be quite slow
     * @param image the image you wish to get the pixel array from
     * @return the pixel data array
     */
    public static int [] getPixelArray(final BufferedImage image)
    {
        int [] pixels;
        // Only an int-backed ARGB image hands back its own buffer. Every other type is converted
        // through getRGB into a fresh default ARGB array.
        if(image.getRaster().getDataBuffer() instanceof DataBufferInt && image.getType() == BufferedImage.TYPE_INT_ARGB)
        {
            return ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        }
        else
        {
            pixels = new int [image.getWidth() * image.getHeight()];
            image.getRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
        }
        return pixels;
    }

    /**
     * Create a copy of the passed in image.
     * @param image the image you wish to copy.
     * @return a copy of the image.
     */
    public static BufferedImage copyImage(final BufferedImage image)
    {
        if(image == null)
        {
            return null;
        }

        // The ARGB branch copies the pixels, while the RGB branch shares the source's buffer with
        // the new image.
        if(image.getType() == BufferedImage.TYPE_INT_ARGB)
        {
            final int [] pixelData = getPixelArray(image);
            final int [] newPixelData = new int [pixelData.length];
            System.arraycopy(pixelData, 0, newPixelData, 0, pixelData.length);
            return fromRgbPixels(newPixelData, new Dimension(image.getWidth(), image.getHeight()));
        }
        else if(image.getType() == BufferedImage.TYPE_INT_RGB)
        {
            return fromArgbPixels(getPixelArray(image), new Dimension(image.getWidth(), image.getHeight()));
        }
        else
        {
            final BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            // Any other type is drawn onto a new ARGB image, which converts it to that format.
            newImage.getGraphics().drawImage(image, 0, 0, null);
            return newImage;
        }
    }

    public static BufferedImage loadGif(String name)
    {
        return loadImageFromPath(name, "GIF", "/com/lorromex/images/");
    }

    public static BufferedImage loadPng(String name)
    {
        return loadImageFromPath(name, "PNG", "/com/lorromex/images/");
    }

    public static BufferedImage loadImageFromPath(String name, String type, String path)
    {
        return readImageResource(type, path + name);
    }

    /**
     * Read the image from the specified resource name.
     * @param type the type of image.
     * @param resource the full path of the image to be loaded.
     * @return a BufferedImage with the contents of the image.
     */
    public static BufferedImage readImageResource(String type, String resource)
    {
        try
        {
            final InputStream resourceStream = ImageUtils.class.getResourceAsStream(resource);
            // Turning the disk cache off makes ImageIO buffer streams in memory, and the setting
            // is global for all ImageIO use.
            ImageIO.setUseCache(false);
            // Only the first reader registered for the suffix is used, and only image index 0 is
            // read.
            final Iterator readers = ImageIO.getImageReadersBySuffix(type);
            if(!readers.hasNext())
            {
                throw new IllegalStateException("No readers found for type " + type);
            }
            final ImageReader reader = (ImageReader)readers.next();
            reader.setInput(ImageIO.createImageInputStream(resourceStream));

            return reader.read(0);
        }
        catch(Exception e)
        {
            // Every failure, including a missing resource or an unknown type, comes out as
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("Failed to read " + type + " from resource: " + resource, e);
        }
    }

    public static BufferedImage readImageStream(String type, InputStream imageStream)
    {
        try
        {
            ImageIO.setUseCache(false);
            final Iterator readers = ImageIO.getImageReadersBySuffix(type);
            if(!readers.hasNext())
            {
                throw new IllegalStateException("No readers found for type " + type);
            }
            final ImageReader reader = (ImageReader)readers.next();
            reader.setInput(ImageIO.createImageInputStream(imageStream));

            return reader.read(0);
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("Failed to read " + type + " from stream.", e);
        }
    }

    public static Image colorize(Image image, Color color)
    {
        final ColorTransparencyFilter filter = new ColorTransparencyFilter(color);
        final FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(source);
    }

    public static Dimension getPaddedSize(Image image, int radius)
    {
        // Adds 2 * radius of space on each side so the blur can spread. For example, a 100x50
        // image with radius 5 becomes 120x70.
        return new Dimension(image.getWidth(null) + (4 * radius), image.getHeight(null) + (4 * radius));
    }

    public static Point getOffsetPoint(Point current, int offsetSize)
    {
        // Moves a point up and left by the 2 * offsetSize margin that getPaddedSize adds, so the
        // shadow lines up with the original image.
        return new Point(current.x - offsetSize * 2, current.y - offsetSize * 2);
    }

    public static BufferedImage createShadow(Image image, int radius)
    {
        Dimension imageSize = getPaddedSize(image, radius);
        final BufferedImage shadowBuffer = new BufferedImage(imageSize.width, imageSize.height, BufferedImage.TYPE_INT_ARGB);

        final Graphics2D g = shadowBuffer.createGraphics();

        g.drawImage(image, radius * 2, radius * 2, null);

        // SrcIn keeps the alpha already drawn and replaces the colour, which turns the image's
        // silhouette black.
        g.setComposite(AlphaComposite.SrcIn);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, shadowBuffer.getWidth(), shadowBuffer.getHeight());
        g.dispose();

        // The Gaussian blur is split into two passes, a horizontal pass followed by a vertical
        // one, which together act as a 2D blur.
        final BufferedImage blurredShadowBuffer = createBlurKernel(radius, true).filter(shadowBuffer, null);
        return createBlurKernel(radius, false).filter(blurredShadowBuffer, null);
    }

    public static ConvolveOp createBlurKernel(int radius, boolean horizontal)
    {
        if(radius < 1)
        {
            throw new IllegalArgumentException("Radius must be >= 1");
        }

        // Kernel width is 2 * radius + 1 taps, and sigma is radius / 3. For radius 3 that gives 7
        // taps with sigma 1.
        final int size = radius * 2 + 1;
        final float [] data = new float[size];

        final float sigma = radius / 3.0f;
        final float twoSigmaSquare = 2.0f * sigma * sigma;
        final float sigmaRoot = (float)Math.sqrt(twoSigmaSquare * Math.PI);

        float totalDivider = 0;

        for(int i = -radius; i <= radius; i++)
        {
            final float distance = i * i;
            final int index = i + radius;
            data[index] = (float)Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
            totalDivider += data[index];
        }

        // The weights are normalised to sum to 1, so the overall brightness and alpha are kept and
        // the sigmaRoot factor cancels out.
        for(int i = 0; i < data.length; i++)
        {
        	data[i] /= totalDivider;
        }

        Kernel kernel = null;
        if(horizontal)
        {
            kernel = new Kernel(size, 1, data);
        }
        else
        {
            kernel = new Kernel(1, size, data);
        }

        // EDGE_NO_OP copies edge pixels that the kernel cannot cover without blurring them. The
        // padding keeps the shadow clear of these edges.
        return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
    }

    public static BufferedImage cropImage(final BufferedImage image, final int x, final int y, final int width, final int height)
    {
        // The image must be int-backed. Note that an ARGB source is passed as rgbImage=true.
        final int [] imageData = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        return cropPixels(imageData, image.getWidth(), x, y, width, height, image.getType() == BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Create a cropped version of the passed in pixel array.
     * @param image the pixel data.
     * @param imageWidth the width of the pixel data.
     * @param x the x offset from which we should start copying - relative to the pixel data passed in.
     * @param y the y offset from which we should start copying - relative to the pixel data passed in.
     * @param width - the width of the cropped image.
     * @param height the height of the cropped image.
     * @param rgbImage is this an rgb image or an argb image.
     * @return the cropped image contructed from the passed in param.
     */
    public static BufferedImage cropPixels(final int [] image, final int imageWidth, final int x, final int y, final int width, final int height, boolean rgbImage)
    {
        final int [] croppedImage = new int [width * height];

        int croppedImageIndex = 0;
        for(int lineIndex = 0; lineIndex < height; lineIndex++)
        {
            // The caller must keep the crop rectangle inside the source, because no bounds are
            // checked here.
            int imageIndex = (y + lineIndex) * imageWidth + x;
            for(int columnIndex = 0; columnIndex < width; columnIndex++)
            {
                croppedImage[croppedImageIndex] = image[imageIndex];
                croppedImageIndex++;
                imageIndex++;
            }
        }

        return rgbImage ? fromRgbPixels(croppedImage, new Dimension(width, height)) : fromArgbPixels(croppedImage, new Dimension(width, height));
    }

    public static ZoomState getScaledFit(BufferedImage image, int panelWidth, int panelHeight)
    {
        return computeFitRect(image.getWidth(), image.getHeight(), panelWidth, panelHeight, false);
    }

    public static ZoomState computeFitRect(
        final int imageWidth,
        final int imageHeight,
        final int panelWidth,
        final int panelHeight,
        final boolean doNotEnlarge)
    {
        final float imageRatio = imageWidth * 1f / imageHeight;
        final float widthScale = panelWidth * 1f / imageWidth;
        final float heightScale = panelHeight * 1f / imageHeight;
        int scaledWidth;
        int scaledHeight;
        float scaleFactor = 1f;

        // With doNotEnlarge set, an image that already fits is kept at its natural size. The
        // height test is strict, so an image exactly as tall as the panel falls through to
        // scaling.
        if(doNotEnlarge && imageWidth <= panelWidth && imageHeight < panelHeight)
        {
            scaledWidth = imageWidth;
            scaledHeight = imageHeight;
        }
        else if(heightScale < 1.0 || widthScale < 1.0)
        {
            // using the int value for the comparison to avoid rounding issues.
            if((int)(heightScale * 1000) < (int)(widthScale * 1000))
            {
                // multiple the image width by the height scale factor to use full height
                scaledWidth = (int)(imageWidth * heightScale);
                // keep the sizes even
                if(scaledWidth == panelWidth - 1 || scaledWidth % 2 != 0)
                {
                    scaledWidth++;
                }
                scaledHeight = (int)(scaledWidth / imageRatio);
                if(scaledHeight == panelHeight - 1 || scaledHeight % 2 != 0)
                {
                    scaledHeight++;
                }
                scaleFactor = heightScale;
            }
            else
            {
                scaledHeight = (int)(imageHeight * widthScale);
                // keep the sizes even
                if(scaledHeight == panelHeight - 1 || scaledHeight % 2 != 0)
                {
                    scaledHeight++;
                }
                scaledWidth = (int)(scaledHeight * imageRatio);
                if(scaledWidth == panelWidth - 1 || scaledWidth % 2 != 0)
                {
                    scaledWidth++;
                }
                scaleFactor = widthScale;
            }
        }
        else
        {
            scaledWidth = imageWidth;
            scaledHeight = imageHeight;
        }

        // Centres the result. A scaled size larger than the panel gives a negative offset.
        final int x = (panelWidth - scaledWidth) / 2;
        final int y = (panelHeight - scaledHeight) / 2;

        final ZoomState zoomState = new ZoomState();
        zoomState.bounds = new Rectangle(x, y, scaledWidth, scaledHeight);
        zoomState.scale = scaleFactor;

        return zoomState;
    }

    public static void drawArrow(Graphics2D g, int width, Point start, Point end)
    {
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        g.drawLine(start.x, start.y, end.x, end.y);

        final int deltaX = end.x - start.x;
        final int deltaY = end.y - start.y;
        // Each arrowhead point lies 15 px back from end along the shaft and 15 px to one side of
        // it. The math divides by the distance, so start must not equal end.
        final double frac = 15.0 / start.distance(end);

        final Point point1 =
            new Point(start.x + (int)(((1 - frac) * deltaX + frac * deltaY)),
                start.y + (int)((1 - frac) * deltaY - frac * deltaX));

        final Point point2 =
            new Point(start.x + (int)(((1 - frac) * deltaX - frac * deltaY)),
                start.y + (int)((1 - frac) * deltaY + frac * deltaX));

        final int xPoints [] = new int [] {end.x, point1.x, point2.x};
        final int yPoints [] = new int [] {end.y, point1.y, point2.y};

        g.drawPolygon(xPoints, yPoints, 3);
        g.fillPolygon(xPoints, yPoints, 3);
    }

    public static BufferedImage resize(BufferedImage image, Dimension size)
    {
        return resizeWithHints(image, size, false, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /**
     * Draws the image scaled to the given size into a new image.
     * @param hint
     *            use RenderingHints.VALUE_INTERPOLATION_BILINEAR as the default.
     */
    public static BufferedImage resizeWithHints(BufferedImage image, Dimension size, boolean toRGB, Object hint)
    {
        // Unless toRGB is set, the output keeps the source image's type, or ARGB when that type is custom.
        final BufferedImage imgUtils = new BufferedImage((int)size.getWidth(), (int)size.getHeight(), toRGB ? BufferedImage.TYPE_INT_RGB : (image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType()));

        // Paint scaled version of image to new image
        final Graphics2D g2 = imgUtils.createGraphics();
        // before painting image change rendering hint

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g2.drawImage(image, 0, 0, (int)size.getWidth(), (int)size.getHeight(), null);

        return imgUtils;
    }
}
