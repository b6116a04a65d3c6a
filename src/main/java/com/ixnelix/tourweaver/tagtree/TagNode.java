/*
 * Reads one tagged binary record from a stream into a tree node: the four-byte tag in data picks a
 * reader that decodes little-endian ints into the attributes table and reports to the FrameBuilder
 * through addFrame and skip. A length of -1 makes readFrom first take a length word, and
 * headerSize sets the trailing words to consume after the typed fields. setBuilder must run before
 * readFrom, and a set FrameBuilder.done cuts read loops and tree walks short.
 */
package com.ixnelix.tourweaver.tagtree;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TagNode {

	/**
	 * Only a one-char input is changed, its char XOR-ed with 0x19; others pass through as arrays.
	 */
	private static char[] decodeChars(String inp) {
		char[] ascii = inp.toCharArray();

		if (ascii.length < 2 && ascii.length != 0)
			ascii[0] = (char) (ascii[0] ^ 0x19);
		return ascii;
	}

	/**
	 * XORs each char in place with a key picked by index mod 5, so indexes 0 and 5 both use 0x35,
	 * and interns the result; an empty array gives the empty string.
	 */
	private static String decodeString(char src[]) {
		if (src.length > 0) {
			for (int i = 0; i < src.length; i++) {

				switch (i % 5) {
				case 0: {
					src[i] = (char) (src[i] ^ 0x35);
					break;
				}
				case 1: {
					src[i] = (char) (src[i] ^ 0x1F);
					break;
				}
				case 2: {
					src[i] = (char) (src[i] ^ 0x78);
					break;
				}
				case 3: {
					src[i] = (char) (src[i] ^ 0x31);
					break;
				}
				default: {
					src[i] = (char) (src[i] ^ 0x19);
					break;
				}
				}
			}
			return (new String(src)).intern();
		}
		return "";
	}

	/**
	 * Index 0 is the NullPointerException text in readFrom; index 1 is printed for an image with
	 * no scene number.
	 */
	private static String messages[] = {
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))
	};

	/**
	 * Built once at class load; tags are matched against the node's tag text, and keys index the
	 * attributes table.
	 */
	static String
			preambleLead = decodeString(decodeChars("")),
			preambleMid = decodeString(decodeChars("")),
			preambleTail = decodeString(decodeChars("")),
			boundsTag = decodeString(decodeChars("Wq\034B")),
			boundsXKey = decodeString(decodeChars("Wp\015_}FG")),
			boundsYKey = decodeString(decodeChars("Wp\015_}FF")),
			boundsSpareKey = decodeString(decodeChars("")),
			boundsPrimaryKey = decodeString(decodeChars("Wp\015_}FO\012XtTm\001")),
			boundsSecondaryKey = decodeString(decodeChars("Wp\015_}FL\035Rv[{\031C`")),
			boundsTrailer = decodeString(decodeChars("")),
			offsetsTag = decodeString(decodeChars("Zy\036B")),
			offsetsXKey = decodeString(decodeChars("")), offsetsSpareKey = decodeString(decodeChars("")),
			offsetsYKey = decodeString(decodeChars("")),
			offsetsZKey = decodeString(decodeChars("")),
			marginsTag = decodeString(decodeChars("Xm\037_")),
			sceneKey = decodeString(decodeChars("F|\035_|")),
			layerKey = decodeString(decodeChars("Y~\001Tk")),
			marginsSpareKey = decodeString(decodeChars("")),
			marginsExtraKey = decodeString(decodeChars("")),
			sceneNumberKey = decodeString(decodeChars("F|\035_|{j\025S|G")),
			marginsTrailer = decodeString(decodeChars("")),
			alphaTag = decodeString(decodeChars("Ts\010Y")),
			alphaKey = decodeString(decodeChars("")),
			bordersTag = decodeString(decodeChars("Wm\034C")),
			bordersLeadKey = decodeString(decodeChars("")),
			bordersMidKey = decodeString(decodeChars("")),
			bordersTailKey = decodeString(decodeChars("")),
			bordersTrailer = decodeString(decodeChars("")),
			imageDataTag = decodeString(decodeChars("\\r\037U")),
			imageLeadKey = decodeString(decodeChars("")),
			imageMidKey = decodeString(decodeChars("")),
			imageTailKey = decodeString(decodeChars("")),
			imageLengthKey = decodeString(decodeChars("")),
			imageBytesKey = decodeString(decodeChars("")),
			imageTrailer = decodeString(decodeChars(""));

	/**
	 * length stays -1 until it is read from the stream; headerSize counts extra 4-byte words after
	 * the typed fields.
	 */
	int length = -1, headerSize = 0;
	byte data[] = null;
	Vector children = new Vector();
	Hashtable attributes = new Hashtable();
	TagNode parent = null;
	/**
	 * Reused by every word read of this node; each value is decoded before the next read
	 * overwrites it.
	 */
	private byte scratch[] = new byte[4];

	FrameBuilder builder;

	public TagNode(byte data[]) {
		this(-1, data);
	}

	/**
	 * Takes the first four chars, each cast to a byte; a shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	public TagNode(String data) {
		this(new byte[] { (byte) data.charAt(0), (byte) data.charAt(1),
				(byte) data.charAt(2), (byte) data.charAt(3) });
	}

	public TagNode(int length, byte data[]) {
		this.length = length;
		this.data = data;

		setHeaderSize();
	}

	/**
	 * Releases children depth first, then drops links and tag; if FrameBuilder.done gets set it
	 * returns at once, leaving this node's fields set. Afterwards attributes() returns null.
	 */
	public void release() {
		Enumeration iEnum = children.elements();

		while (iEnum.hasMoreElements()) {
			TagNode tn = (TagNode) iEnum.nextElement();
			tn.release();
			if (FrameBuilder.done)
				return;
		}

		parent = null;
		attributes = null;
		children.removeAllElements();
		data = null;
		builder = null;
	}

	/**
	 * Bounds, offsets and alpha tags get 16 words, margins 4, and any other tag 0; the tag becomes
	 * text through the default charset.
	 */
	private void setHeaderSize() {
		String type = new String(data);

		if (type.equals(boundsTag) || type.equals(offsetsTag) || type.equals(alphaTag))
			headerSize = 16;
		else if (type.equals(marginsTag))
			headerSize = 4;
	}

	public TagNode getParent() {
		return parent;
	}

	/**
	 * The parent link feeds findByName; removeChild leaves it set.
	 */
	public synchronized void addChild(TagNode childNode) {
		children.addElement(childNode);
		childNode.parent = this;
	}

	public Enumeration children() {
		return children.elements();
	}

	public void removeChild(TagNode childNode) {
		children.removeElement(childNode);
	}

	public Hashtable attributes() {
		return attributes;
	}

	public static byte[] intToBytes(int a) {
		return new byte[] { (byte) (0xff & a), (byte) (0xff & a >>> 8),
				(byte) (0xff & a >>> 16), (byte) (0xff & a >>> 24) };
	}

	/**
	 * Low bytes are masked to stop sign spread; shifting the top byte by 24 drops its sign bits.
	 * {1, 2, 0, 0} gives 513.
	 */
	public static int bytesToInt(byte[] a) {
		return a[0] & 0xff | a[1] << 8 & 0xff00 | a[2] << 16 & 0xff0000
				| a[3] << 24;
	}

	public void readFrom(InputStream inputStream)
			throws IOException
	{
		int rd = 0, attLength = 0;
		if (data == null)
			throw new NullPointerException(messages[0]);
		// If no bytes arrive, length stays -1.
		if (length == -1) {
			rd = readFully(inputStream, scratch);
			if (rd != 0) {
				length = bytesToInt(scratch);
				builder.skip(4);
			}
		}

		String type = new String(data);
		if (type.equals(boundsTag))
		{
			readBounds(inputStream);
		} else if (type.equals(offsetsTag))
		{
			readOffsets(inputStream);
		} else if (type.equals(marginsTag))
		{
			readMargins(inputStream);
		} else if (type.equals(alphaTag))
		{
			readAlpha(inputStream);
		}
		else if (type.equals(bordersTag))
		{
			readBorders(inputStream);
		} else if (type.equals(imageDataTag))
		{
			readImageData(inputStream);
		}

		// attLength stays 0, so this reads headerSize words: 64 bytes after bounds, offsets or
		// alpha fields, and 16 after margins fields.
		for (int i = attLength; i < headerSize; i++)
			// skip the remaining header words
			{
				readFully(inputStream, scratch);
				builder.skip(4);
				if (FrameBuilder.done)
					break;
			}
	}

	/**
	 * Checks this node, then each ancestor, returning the first whose tag text equals name, or
	 * null past the root; a set FrameBuilder.done returns the ancestor reached.
	 */
	public TagNode findByName(String name) {

		TagNode tn = this;
		String tagName;

		for (;;) {
			tagName = new String(tn.data);
			if (tagName.equals(name)) {
				break;
			}

			tn = tn.parent;
			if (tn == null || FrameBuilder.done)
				break;
		}
		return tn;
	}

	/**
	 * Words arrive as primary, secondary, y, spare, x; unboxing then throws NullPointerException
	 * for any of the four non-spare words that yielded zero bytes. skip(20) covers the five words.
	 */
	private void readBounds(InputStream inputStream) throws IOException {
		int readed;
		readed = readFully(inputStream, scratch);
		if (readed != 0)
			attributes.put(boundsPrimaryKey,
					new Integer(bytesToInt(scratch)));
		readed = readFully(inputStream, scratch);
		if (readed != 0)
			attributes.put(boundsSecondaryKey,
					new Integer(bytesToInt(scratch)));
		readed = readFully(inputStream, scratch);
		if (readed != 0)
			attributes.put(boundsYKey, new Integer(bytesToInt(scratch)));
		readed = readFully(inputStream, scratch);
		if (readed != 0)
			attributes.put(boundsSpareKey, new Integer(bytesToInt(scratch)));
		readed = readFully(inputStream, scratch);
		if (readed != 0)
			attributes.put(boundsXKey, new Integer(bytesToInt(scratch)));

		int primary = ((Integer) attributes.get(boundsPrimaryKey)).intValue();

		int secondary = ((Integer) attributes.get(boundsSecondaryKey)).intValue();

		int x = ((Integer) attributes.get(boundsXKey)).intValue();

		int y = ((Integer) attributes.get(boundsYKey)).intValue();
		builder.addFrame(null, FrameBuilder.primaryBoundsType | FrameBuilder.secondaryBoundsType, 0, 0,
				0, 0, 0, primary, secondary, x, y);
		builder.skip(20);
	}

	private void readOffsets(InputStream inputStream) throws IOException {
		int x = 0, y = 0, z = 0;

		int rd = readFully(inputStream, scratch);

		if (rd != 0) {
			x = bytesToInt(scratch);
			attributes.put(offsetsXKey, new Integer(x));
		}

		rd = readFully(inputStream, scratch);

		if (rd != 0) {
			y = bytesToInt(scratch);
			attributes.put(offsetsYKey, new Integer(y));
		}

		rd = readFully(inputStream, scratch);

		// A missing z word still adds the frame with z 0 and skips 12, only without an offsetsZKey
		// entry.
		if (rd == 0) {
			builder.addFrame(null, FrameBuilder.offsetsType, 0, 0, x, y, z, 0, 0, 0, 0);
			builder.skip(12);
			return;
		}

		z = bytesToInt(scratch);

		attributes.put(offsetsZKey, new Integer(z));
		builder.addFrame(null, FrameBuilder.offsetsType, 0, 0, x, y, z, 0, 0, 0, 0);
		builder.skip(12);
	}

	/**
	 * Stores five words and adds no frame; readImageData later matches the scene number stored
	 * here.
	 */
	private void readMargins(InputStream inputStream) throws IOException {
		int rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(sceneKey,
					new Integer(TagNode.bytesToInt(scratch)));
		rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(layerKey,
					new Integer(TagNode.bytesToInt(scratch)));
		rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(marginsSpareKey,
					new Integer(TagNode.bytesToInt(scratch)));
		rd = readFully(inputStream, scratch);

		if (rd != 0)
			attributes.put(marginsExtraKey,
					new Integer(TagNode.bytesToInt(scratch)));
		rd = readFully(inputStream, scratch);

		if (rd != 0)
			attributes.put(sceneNumberKey,
					new Integer(TagNode.bytesToInt(scratch)));
		builder.skip(20);
	}

	private void readAlpha(InputStream inputStream) throws IOException {
		int rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(alphaKey, new Integer(
					TagNode.bytesToInt(scratch)));
		builder.skip(4);
	}

	private void readBorders(InputStream inputStream) throws IOException {
		int rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(bordersLeadKey, new Integer(bytesToInt(scratch)));
		rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(bordersMidKey, new Integer(bytesToInt(scratch)));
		rd = readFully(inputStream, scratch);
		if (rd != 0)
			attributes.put(bordersTailKey, new Integer(bytesToInt(scratch)));
		builder.skip(12);
	}

	private void readImageData(InputStream inputStream) throws IOException {

		// This first header word is dropped; the next four give offsetX, offsetY, the scene number
		// and the image length.
		int rd = readFully(inputStream, scratch);

		int sceneNo = -1, offsetX = 0, offsetY = 0;

		rd = readFully(inputStream, scratch);

		if (rd != 0)
			offsetX = bytesToInt(scratch);

		rd = readFully(inputStream, scratch);

		if (rd != 0)
			offsetY = bytesToInt(scratch);

		rd = readFully(inputStream, scratch);

		if (rd != 0)
			sceneNo = bytesToInt(scratch);

		rd = readFully(inputStream, scratch);

		if (rd != 0)
			attributes.put(imageLengthKey, new Integer(bytesToInt(scratch)));

		// skip the next four header words
		for (int i = 0; i < 4; i++) {
			readFully(inputStream, scratch);
			if (FrameBuilder.done)
				break;
		}
		// Throws NullPointerException if the length word yielded no bytes; a negative length makes
		// readBytes throw IOException.
		int len = ((Integer) attributes.get(imageLengthKey)).intValue();

		byte[] barr = readBytes(inputStream, len);
		rd = barr.length;

		if (rd != 0)
			attributes.put(imageBytesKey, barr);
		// 36 covers the nine header words read above.
		builder.skip(36 + barr.length);

		// look up the margins tag whose scene number matches this image
		int scene = -1;
		int layer = -1;
		// Expects builder.frames to hold margins nodes under marginsTag plus 1 through count(),
		// each with scene number, scene and layer keys; a missing entry or key throws
		// NullPointerException.
		for (int i = 1; i <= builder.count(); i++) {

			TagNode tn = (TagNode) builder.frames.get(marginsTag
					+ new Integer(i).toString());
			int ptn = ((Integer) tn.attributes().get(sceneNumberKey))
					.intValue();

			if (ptn == sceneNo) {
				scene = ((Integer) tn.attributes().get(
						sceneKey)).intValue();
				layer = ((Integer) tn.attributes().get(
						layerKey)).intValue();
				break;
			}
		}
		// A scene number of -1, whether read or left by a zero-byte read, prints messages[1] and
		// adds no frame.
		if (sceneNo == -1)

		{
			System.out.println(messages[1]);
			return;
		}

		// With no matching margins node, scene and layer stay -1 and the frame is unlinked; a
		// match with scene -1 but another layer reaches the last, linked call.
		if (scene != -1) {
			builder.addFrame(barr, FrameBuilder.linkedImageType, scene, layer, 0, 0, 0, offsetX, offsetY,
					0, 0);
			return;
		}

		if (layer == -1) {
			builder.addFrame(barr, FrameBuilder.unlinkedImageType, scene, layer, 0, 0, 0, offsetX, offsetY,
					0, 0);
			return;
		}

		builder.addFrame(barr, FrameBuilder.linkedImageType, scene, layer, 0, 0, 0, offsetX, offsetY, 0,
				0);
	}

	/**
	 * Returns up to len bytes, stopping at end of stream or on FrameBuilder.done, so the result
	 * may be short. A len of 20000 reads 8192, 8192, then 3616 if each request fills.
	 */
	private static byte[] readBytes(InputStream inputStream, int len)
			throws IOException {
		if (len < 0)
			throw new IOException("Invalid image length: " + len);
		byte chunk[] = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, chunk.length));
		int remaining = len;
		while (inputStream != null && remaining > 0) {
			int read = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read == -1)
				break;
			out.write(chunk, 0, read);
			remaining -= read;
			if (FrameBuilder.done)
				break;
		}
		return out.toByteArray();
	}

	/**
	 * Synchronized on the TagNode class, so reads from all nodes run one at a time. Returns the
	 * count filled, 0 at immediate end of stream; callers test only for 0, so a 1 to 3 byte read
	 * is decoded with scratch bytes left from before.
	 */
	public synchronized static int readFully(InputStream inputStream,
			byte buf[]) throws IOException {

		// block until EOF or buffer is filled up
		int bytesRead = 0;
		while (inputStream != null && buf != null && bytesRead < buf.length) {
			int read = inputStream.read(buf, bytesRead, buf.length
					- bytesRead);

			if (read == -1)
				break;

			bytesRead += read;
			if (FrameBuilder.done)
				break;
		}
		return bytesRead;
	}

	public void setBuilder(FrameBuilder builder) {
		this.builder = builder;
	}

}
