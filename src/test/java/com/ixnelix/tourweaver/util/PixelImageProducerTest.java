/*
 * Checks that an image built on a PixelImageProducer shows its pixel array and, after setPixels,
 * the new array.
 */
package com.ixnelix.tourweaver.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import org.junit.Test;

public class PixelImageProducerTest
{

    static int[] grab(Image image) throws Exception
    {
        // PixelGrabber fills a 2 by 2 array row by row. The mask drops alpha so the values compare
        // as plain RGB.
        int pixels[] = new int[4];
        new PixelGrabber(image, 0, 0, 2, 2, pixels, 0, 2).grabPixels();
        for(int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    @Test
    public void imageShowsThePixelsAndTheirReplacement() throws Exception
    {
        int before[] = { 0xff0000, 0x00ff00, 0x0000ff, 0x123456 };
        int after[] = { 0x010203, 0x040506, 0x070809, 0x0a0b0c };
        PixelImageProducer producer = new PixelImageProducer(new Dimension(2, 2), before);
        Image image = Toolkit.getDefaultToolkit().createImage(producer);
        assertArrayEquals(before, grab(image));

        BufferedImage shown = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // Drawing once first means the replacement must reach an image that has already been
        // produced.
        shown.getGraphics().drawImage(image, 0, 0, null);
        producer.setPixels(after);
        shown.getGraphics().drawImage(image, 0, 0, null);
        assertEquals(0x0a0b0c, shown.getRGB(1, 1) & 0xffffff);
        assertArrayEquals(after, grab(image));
    }
}
