/*
 * Tests the viewer on the sample tour through AppletHost, which runs init and start in a 400 by
 * 300 frame. open and entries are shared with other tests. entries keeps a container's Counters
 * children in their order.
 */
package com.ixnelix.tourweaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixnelix.tourweaver.a.Counters;
import com.ixnelix.tourweaver.host.AppletHost;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import org.junit.Test;

public class ViewerTest {

	// the sample tour, started as the host stand-in starts it
	public static Viewer open() throws Exception {
		return AppletHost.open(new File("example/tour.txt"), 400, 300);
	}

	public static Vector entries(Container container) {
		Vector found = new Vector();
		for (int i = 0; i < container.getComponentCount(); i++)
			if (container.getComponent(i) instanceof Counters)
				found.addElement(container.getComponent(i));
		return found;
	}

	@Test
	public void showsTheSampleTour() throws Exception {
		Viewer viewer = open();
		try {
			// framesReady adds the scene after the hotspots, so the scene is the viewer's last
			// child.
			Scene scene = (Scene) viewer.getComponent(viewer.getComponentCount() - 1);
			BufferedImage view = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			// Painting into an image of the view's size lets the test read pixels without going
			// through the screen.
			scene.paint(view.getGraphics());
			// the farmhouse tile's wall and roof, over the lower tile, at the auto-pan's view
			assertEquals(0xe6c88c, view.getRGB(300, 150) & 0xffffff);
			assertEquals(0xb4281e, view.getRGB(300, 100) & 0xffffff);

			Vector hotspots = entries(viewer);
			assertEquals(2, hotspots.size());
			assertEquals(new Point(92, 136), ((Counters) hotspots.elementAt(0)).getLocation());
			assertEquals(new Point(292, 176), ((Counters) hotspots.elementAt(1)).getLocation());
			assertNotNull(((Counters) hotspots.elementAt(1)).getContent());
			assertEquals(2, entries(viewer.getPopup()).size());
		} finally {
			// This runs even when an assertion fails, so no frame outlives the test.
			viewer.destroy();
			((Frame) viewer.getParent()).dispose();
		}
	}
}
