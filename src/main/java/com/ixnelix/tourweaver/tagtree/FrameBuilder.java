/*
 * Reads a binary file of tagged chunks and collects what they carry. load keeps the stream.
 * prepare reads each 4-byte tag into a TagNode that reads its own body, reporting consumed bytes
 * through skip and results through addFrame. finish closes the stream and tells every listener.
 * Scene then reads the sizes, offsets and images gathered here.
 */
package com.ixnelix.tourweaver.tagtree;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FrameBuilder implements Loadable {

	public static boolean done;

	public static final int primaryBoundsType = 1, secondaryBoundsType = 2,
			offsetsType = 4, linkedImageType = 8, unlinkedImageType = 16;

	// an image frame: its encoded image bytes, scene, layer and place in the panorama
	public static class Frame {
		public byte image[];
		public int type, scene, layer, x, y;
	}

	// the margins nodes, under marginsTag plus their number
	Hashtable frames = new Hashtable();

	public int panoramaWidth, panoramaHeight, viewWidth, viewHeight;
	public int pan, tilt, zoom;
	public Vector images = new Vector();

	int margins = 0, bytesRead = 0;
	InputStream in;
	Vector listeners = new Vector();

	public void load(InputStream in) {
		this.in = in;
	}

	public void prepare() throws IOException {
		byte type[] = new byte[4];

		// The loop stops once fewer than 4 bytes are left, which includes a clean end of stream.
		while (TagNode.readFully(in, type) == type.length) {
			// The tag is copied because type is refilled for the next chunk.
			TagNode node = new TagNode(type.clone());
			node.setBuilder(this);
			int start = bytesRead;
			node.readFrom(in);

			// move on to the chunk's end: what the node did not read
			int rest = node.length - (bytesRead - start - 4);
			if (rest > 0)
				TagNode.readFully(in, new byte[rest]);

			if (new String(type).equals(TagNode.marginsTag))
				frames.put(TagNode.marginsTag + ++margins, node);
		}
	}

	public void finish() throws IOException {
		// Listeners are told on this thread, in the order they were added, after the stream is
		// closed.
		in.close();
		Enumeration e = listeners.elements();
		while (e.hasMoreElements())
			((Listener) e.nextElement()).framesReady();
	}

	public void addListener(Listener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(Listener listener) {
		listeners.removeElement(listener);
	}

	public int count() {
		return margins;
	}

	public void skip(int n) {
		bytesRead += n;
	}

	public void addFrame(byte image[], int type, int scene, int layer, int x,
			int y, int z, int a, int b, int c, int d) {
		// type is a bit set, so one call can fill several groups: primary plus secondary take the
		// panorama size from a and b and the view size from c and d.
		if ((type & primaryBoundsType) != 0) {
			panoramaWidth = a;
			panoramaHeight = b;
		}
		if ((type & secondaryBoundsType) != 0) {
			viewWidth = c;
			viewHeight = d;
		}
		if ((type & offsetsType) != 0) {
			pan = x;
			tilt = y;
			zoom = z;
		}
		if ((type & (linkedImageType | unlinkedImageType)) != 0) {
			Frame frame = new Frame();
			frame.image = image;
			frame.type = type;
			frame.scene = scene;
			frame.layer = layer;
			// An image's place comes from a and b, not from x and y.
			frame.x = a;
			frame.y = b;
			images.addElement(frame);
		}
	}
}
