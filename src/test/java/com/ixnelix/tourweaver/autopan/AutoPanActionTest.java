/*
 * Checks that AutoPanAction turns a Scene to the given pan, tilt and zoom. The panorama's pixels
 * encode their own position, so each read names the column and row shown.
 */
package com.ixnelix.tourweaver.autopan;

import static org.junit.Assert.assertEquals;

import com.ixnelix.tourweaver.Scene;
import com.ixnelix.tourweaver.tagtree.FrameBuilder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class AutoPanActionTest {

	// the pixel at (x, y) of the scene's view, as painted
	static int shown(Scene scene, int x, int y) {
		// The image has the same 80 by 30 size as the view set below, and the alpha byte is masked
		// off.
		BufferedImage view = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		scene.paint(view.getGraphics());
		return view.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void turnsTheViewToThePanTiltAndZoom() throws Exception {
		// a panorama of 2 pixels a degree whose colour is its column and row
		BufferedImage panorama = new BufferedImage(720, 360, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 360; y++)
			for (int x = 0; x < 720; x++)
				panorama.setRGB(x, y, x << 12 | y);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(panorama, "png", png);
		FrameBuilder builder = new FrameBuilder();
		// Feeds the builder directly: a 720 by 360 panorama, an 80 by 30 view, offsets of pan 0,
		// tilt 0 and zoom 1, and one image for scene 3.
		builder.addFrame(null, FrameBuilder.primaryBoundsType | FrameBuilder.secondaryBoundsType, 0, 0, 0, 0, 0, 720, 360, 80, 30);
		builder.addFrame(null, FrameBuilder.offsetsType, 0, 0, 0, 0, 1, 0, 0, 0, 0);
		builder.addFrame(png.toByteArray(), FrameBuilder.linkedImageType, 3, 0, 0, 0, 0, 0, 0, 0, 0);
		Scene scene = new Scene(builder, 3);
		// The centre, column 0 and row 180, shows at pixel (40, 15).
		assertEquals(0 << 12 | 180, shown(scene, 40, 15));

		new AutoPanAction(scene, 90.7, 10.7, 2.5, null, 1).autoPan();
		assertEquals(181 << 12 | 158, shown(scene, 40, 15));
		assertEquals(189 << 12 | 162, shown(scene, 60, 25));

		// mode 0 drops the fractions
		new AutoPanAction(scene, 90.7, 10.7, 2.5, null, 0).autoPan();
		// These values match pan 90, tilt 10 and zoom 2: pixel (60, 25) reads 180 + 20 / 2 = 190
		// and 160 + 10 / 2 = 165.
		assertEquals(180 << 12 | 160, shown(scene, 40, 15));
		assertEquals(190 << 12 | 165, shown(scene, 60, 25));

		// pan wraps around the panorama's width
		new AutoPanAction(scene, -0.4, 0, 1, null, 1).autoPan();
		assertEquals(719 << 12 | 180, shown(scene, 40, 15));
	}
}
