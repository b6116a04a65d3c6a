/*
 * Serves a held int pixel array to AWT image consumers as one complete frame, using a held color
 * model and size. A PixelGrabber gets the frame at once and is not kept. Any other consumer
 * becomes the single stored consumer, and setPixels or redeliver later push the whole frame to it
 * again, each followed by SINGLEFRAMEDONE. A consumer must be added through addConsumer or
 * startProduction before setPixels can reach it.
 */
package com.ixnelix.tourweaver.util;

import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;

public class PixelImageProducer
    implements ImageProducer
{

    /**
     * Keeps the array by reference, so later writes by the caller show up on the next delivery; it
     * is read row by row with the width as the row stride.
     */
    public PixelImageProducer(Dimension dimension, ColorModel colormodel, int pixels[])
    {
        size = dimension;
        colorModel = colormodel;
        this.pixels = pixels;
    }

    public PixelImageProducer(Dimension dimension, int pixels[])
    {
        // The masks give 24-bit RGB with no alpha: red in bits 16-23, green in 8-15, blue in 0-7,
        // so 0x336699 reads as red 0x33, green 0x66, blue 0x99.
        this(dimension, new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff), pixels);
    }

    public void addConsumer(ImageConsumer imageconsumer)
    {
        boolean flag = Options.flag;
        if(!flag)
        {
            // a PixelGrabber gets the whole image at once and is not kept
            if(imageconsumer instanceof PixelGrabber)
            {
                imageconsumer.setColorModel(colorModel);
                imageconsumer.setDimensions(size.width, size.height);
                imageconsumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
                try
                {
                    // Offset 0 and scan size width put pixel (x, y) at index y * width + x; with
                    // width 4, pixel (1, 2) is index 9.
                    imageconsumer.setPixels(0, 0, size.width, size.height, colorModel, pixels, 0, size.width);
                    imageconsumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                return;
            }
            // Replaces any consumer added earlier; only the latest one receives later frames.
            consumer = imageconsumer;
            consumer.setColorModel(colorModel);
            consumer.setDimensions(size.width, size.height);
        }
        imageconsumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        redeliver();
    }

    public ImageConsumer getConsumer()
    {
        return consumer;
    }

    /**
     * Answers true for any consumer, whether added, removed or never seen.
     */
    public boolean isConsumer(ImageConsumer imageconsumer)
    {
        return true;
    }

    public void removeConsumer(ImageConsumer imageconsumer)
    {
        if(consumer == imageconsumer)
            consumer = null;
    }

    public void requestTopDownLeftRightResend(ImageConsumer imageconsumer)
    {
    }

    public void setColorModel(ColorModel colormodel)
    {
        colorModel = colormodel;
    }

    /**
     * The array is stored before the push, so it is kept even when delivery fails; any exception,
     * including the one raised when no consumer is stored, is discarded without being reported.
     */
    public void setPixels(int pixels[])
    {
        try
        {
            this.pixels = pixels;
            consumer.setPixels(0, 0, size.width, size.height, colorModel, pixels, 0, size.width);
            consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }
        catch(Exception exception) { }
    }

    public void startProduction(ImageConsumer imageconsumer)
    {
        addConsumer(imageconsumer);
    }

    public int[] getPixels()
    {
        return pixels;
    }

    public void redeliver()
    {
        ImageConsumer imageconsumer = consumer;
        // With Options.flag clear, no stored consumer means nothing is sent, and a failed pixel
        // push skips the completion notice.
        if(!Options.flag)
        {
            if(imageconsumer == null)
                return;
            try
            {
                consumer.setPixels(0, 0, size.width, size.height, colorModel, pixels, 0, size.width);
                imageconsumer = consumer;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                return;
            }
        }
        try
        {
            imageconsumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    Dimension size;
    ColorModel colorModel;
    ImageConsumer consumer;
    int pixels[];
}
