/*
 * Builds a scene's flat panorama once and then shows a window of it. The constructor copies the
 * sizes from a FrameBuilder, picks that scene's image frames, and sorts them by layer. It decodes
 * the frames, draws them into one RGB image and keeps that image's pixels as the panorama array.
 * autoPanScene samples that array into the view array, hands it to the PixelImageProducer and
 * repaints. paint draws the image made from that producer, so every change of view goes through
 * autoPanScene.
 */
package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.tagtree.FrameBuilder;
import com.ixnelix.tourweaver.util.PixelImageProducer;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;

/*
 * The panorama view of one scene. A plain flat stand-in for a panorama
 * renderer: pan and tilt move a window over the flat panorama, zoom scales it.
 */
public class Scene extends Component {
	int panoramaWidth, panoramaHeight, viewWidth, viewHeight;
	int panorama[];
	int view[];
	PixelImageProducer producer;
	Image image;

	public Scene(FrameBuilder builder, int number) throws IOException {
		panoramaWidth = builder.panoramaWidth;
		panoramaHeight = builder.panoramaHeight;
		viewWidth = builder.viewWidth;
		viewHeight = builder.viewHeight;

		// this scene's image frames, lower layer first, in their order within a layer
		Vector frames = new Vector();
		for (int i = 0; i < builder.images.size(); i++) {
			FrameBuilder.Frame frame = (FrameBuilder.Frame) builder.images.elementAt(i);
			if (frame.scene != number)
				continue;
			// This insertion keeps arrival order among equal layers: frames that arrive with
			// layers 2, 1, 2 end up ordered 1, 2, 2, with the first 2 still before the second.
			int at = frames.size();
			while (at > 0 && ((FrameBuilder.Frame) frames.elementAt(at - 1)).layer > frame.layer)
				at--;
			frames.insertElementAt(frame, at);
		}

		// Areas that no frame covers keep the new image's initial black. Frames drawn later paint
		// over earlier ones, so higher layers end up on top.
		BufferedImage tiles = new BufferedImage(panoramaWidth, panoramaHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = tiles.getGraphics();
		for (int i = 0; i < frames.size(); i++) {
			FrameBuilder.Frame frame = (FrameBuilder.Frame) frames.elementAt(i);
			g.drawImage(ImageIO.read(new ByteArrayInputStream(frame.image)), frame.x, frame.y, null);
		}
		g.dispose();
		// The copy is row-major: the pixel at (x, y) sits at y * panoramaWidth + x, which is the
		// indexing autoPanScene relies on.
		panorama = tiles.getRGB(0, 0, panoramaWidth, panoramaHeight, null, 0, panoramaWidth);

		view = new int[viewWidth * viewHeight];
		producer = new PixelImageProducer(new Dimension(viewWidth, viewHeight), view);
		image = createImage(producer);
		// This call comes last because it writes into view and calls producer, both set just
		// above. The builder's pan, tilt and zoom are whole numbers here.
		autoPanScene(builder.pan, builder.tilt, builder.zoom);
	}

	// 360 degrees of pan span the panorama's width, 180 of tilt its height
	public void autoPanScene(double pan, double tilt, double zoom) {
		// Example: a 720 by 360 panorama with pan 90.7, tilt 10.7 and zoom 2.5 gives the centre
		// (181.4, 158.6). In an 80 by 30 view, pixel (60, 25) reads column floor(181.4 + 20 / 2.5)
		// = 189 and row floor(158.6 + 10 / 2.5) = 162.
		double centreX = pan * panoramaWidth / 360;
		double centreY = panoramaHeight / 2.0 - tilt * panoramaHeight / 180;

		for (int j = 0; j < viewHeight; j++) {
			// Each view pixel steps 1 / zoom panorama pixels, so a larger zoom shows a smaller
			// area.
			int y = (int) Math.floor(centreY + (j - viewHeight / 2) / zoom);
			for (int i = 0; i < viewWidth; i++) {
				int x = (int) Math.floor(centreX + (i - viewWidth / 2) / zoom) % panoramaWidth;
				// Java's % keeps the sign, so a column left of 0 wraps to the right edge: pan -0.4
				// on 720 columns gives floor(-0.8) = -1, which is stored as 719.
				if (x < 0)
					x += panoramaWidth;
				// Rows above or below the panorama do not wrap; they show 0.
				view[j * viewWidth + i] = y < 0 || y >= panoramaHeight ? 0 : panorama[y * panoramaWidth + x];
			}
		}
		producer.setPixels(view);
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(viewWidth, viewHeight);
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}
}
