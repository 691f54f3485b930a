package com.lorromex;

import com.lorromex.common.OsInfo;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

final class WebCamFrameTask 
        implements Runnable 
{

    final byte[] pixels;
    final int width;
    final int height;
    final int timeOffsetMs;
    final long captureTimeMs;
    
    WebCamFrameTask(byte[] pixels, int width, int height, int timeOffsetMs, long captureTimeMs) 
    {
        this.pixels        = pixels;
        this.width         = width;
        this.height        = height;
        this.timeOffsetMs  = timeOffsetMs;
        this.captureTimeMs = captureTimeMs;
    }
    
    @Override
    public void run() 
    {
        DataBufferByte dataBuffer = new DataBufferByte(pixels, pixels.length);

        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        int[] nBits = {8, 8, 8};
        int[] bOffs;

        // Windows frames arrive as BGR, others as RGB; the band offsets reorder bytes without
        // copying.
        if (OsInfo.isWindows()) {
            
            bOffs = Native.bgrBandOrder;
        }
        else {
            
            bOffs = Native.rgbBandOrder;
        }
        
        ComponentColorModel colorModel = new ComponentColorModel(cs, nBits, false, false, Transparency.OPAQUE, 0);

        // Pixels are packed 3 bytes each with no row padding, so a 640x480 frame needs 921,600
        // bytes.
        WritableRaster raster = Raster.createInterleavedRaster(dataBuffer, 
                                                               width, 
                                                               height, 
                                                               width * 3, 
                                                               3, 
                                                               bOffs, 
                                                               null);

        BufferedImage img = new BufferedImage(colorModel, raster, false, null);
        
        long nowMs = System.currentTimeMillis();
        // Adds time spent queued, so the offset reflects when the image is handed on, not when it
        // was captured.
        long elapsedTimeMs = nowMs - captureTimeMs;
        long thisIcui = (int)(timeOffsetMs + elapsedTimeMs);
        
        // Reads the shared listener at run time; if the capture is stopped first, this field is
        // null.
        Native.webCamListener.accept(img, (int)thisIcui);
    }
}
