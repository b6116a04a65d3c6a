/*
 * Builds chunk files in memory and checks what FrameBuilder gathers from them. chunk and image
 * write the bytes. load runs the load, prepare and finish sequence and counts framesReady calls in
 * told.
 */
package com.ixnelix.tourweaver.tagtree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class FrameBuilderTest {
	ByteArrayOutputStream file = new ByteArrayOutputStream();
	int told = 0;

	// a chunk: its tag, the length of the rest, the words, the header words and the tail
	void chunk(String tag, int header, byte tail[], int... words) throws IOException {
		file.write(tag.getBytes("ISO-8859-1"));
		// The length covers only what follows it: 5 words plus 16 header words give 84.
		file.write(TagNode.intToBytes((words.length + header) * 4 + tail.length));
		for (int i = 0; i < words.length + header; i++)
			file.write(TagNode.intToBytes(i < words.length ? words[i] : 0));
		file.write(tail);
	}

	void image(int sceneNumber, int x, int y, byte bytes[]) throws IOException {
		chunk(TagNode.imageDataTag, 4, bytes, 0, x, y, sceneNumber, bytes.length);
	}

	FrameBuilder load() throws IOException {
		FrameBuilder builder = new FrameBuilder();
		Loadable loadable = builder;
		loadable.addListener(new Listener() {
			public void framesReady() {
				told++;
			}
		});
		loadable.load(new ByteArrayInputStream(file.toByteArray()));
		loadable.prepare();
		loadable.finish();
		return builder;
	}

	@Test
	public void loadsTheFramesOfEachChunk() throws IOException {
		chunk(TagNode.boundsTag, 16, new byte[0], 800, 400, 300, 7, 400);
		chunk(TagNode.offsetsTag, 16, new byte[0], 30, -10, 2);
		chunk(TagNode.marginsTag, 4, new byte[0], 5, 1, 0, 0, 11);
		chunk(TagNode.marginsTag, 4, new byte[0], 6, 2, 0, 0, 12);
		chunk(TagNode.alphaTag, 16, new byte[0], 255);
		chunk(TagNode.bordersTag, 0, new byte[] { 9, 9, 9, 9 }, 1, 2, 3);
		image(12, 40, 50, new byte[] { 1, 2, 3 });
		// Odd-sized tails and an unknown tag check that skipping keeps later chunks aligned, since
		// the image after them must still load.
		chunk("none", 0, new byte[] { 8, 8, 8 }, 4, 4);
		image(99, 60, 70, new byte[] { 4 });

		FrameBuilder builder = load();
		assertEquals(2, builder.count());
		assertEquals(1, told);
		assertArrayEquals(new int[] { 800, 400, 400, 300, 30, -10, 2 }, new int[] { builder.panoramaWidth,
				builder.panoramaHeight, builder.viewWidth, builder.viewHeight, builder.pan, builder.tilt, builder.zoom });
		assertEquals(2, builder.images.size());
		// Expected: image 12 links with scene 6 and layer 2, the values of the margins chunk
		// ending in 12, and takes its place from x 40 and y 50.
		FrameBuilder.Frame linked = (FrameBuilder.Frame) builder.images.elementAt(0);
		assertArrayEquals(new int[] { FrameBuilder.linkedImageType, 6, 2, 40, 50 },
				new int[] { linked.type, linked.scene, linked.layer, linked.x, linked.y });
		assertArrayEquals(new byte[] { 1, 2, 3 }, linked.image);
		FrameBuilder.Frame unlinked = (FrameBuilder.Frame) builder.images.elementAt(1);
		// Image 99 matches no margins chunk, so it stays unlinked with scene and layer -1.
		assertArrayEquals(new int[] { FrameBuilder.unlinkedImageType, -1, -1, 60, 70 },
				new int[] { unlinked.type, unlinked.scene, unlinked.layer, unlinked.x, unlinked.y });
	}

	@Test(expected = IOException.class)
	public void negativeImageLengthFails() throws IOException {
		// An image length of -1 must make the load fail with IOException.
		chunk(TagNode.imageDataTag, 4, new byte[0], 0, 0, 0, 1, -1);
		load();
	}
}
