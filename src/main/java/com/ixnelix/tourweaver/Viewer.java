/*
 * Applet that builds the tour from a tag-tree description loaded relative to the page. init parses
 * the description and places a hover-watched Counters at each hotspot's x and y. It fills the
 * shared Popup with the item entries, then feeds the binary data file to a FrameBuilder. The
 * builder's finish call reaches framesReady, which adds the Scene. An autopan tag becomes a Task
 * that start runs, and destroy releases the hover handler.
 */
package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.a.Content;
import com.ixnelix.tourweaver.a.Counters;
import com.ixnelix.tourweaver.a.Host;
import com.ixnelix.tourweaver.a.HoverHandler;
import com.ixnelix.tourweaver.a.Popup;
import com.ixnelix.tourweaver.autopan.AutoPanAction;
import com.ixnelix.tourweaver.autopan.Task;
import com.ixnelix.tourweaver.tagtree.FrameBuilder;
import com.ixnelix.tourweaver.tagtree.Listener;
import com.ixnelix.tourweaver.tagtree.Loadable;
import com.ixnelix.tourweaver.util.TagNode;
import com.ixnelix.tourweaver.util.TagParser;
import java.applet.Applet;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

// the applet: reads the tour description named by the parameter "tour" and shows its scene
public class Viewer extends Applet implements Host, Listener {
	HoverHandler hoverHandler;
	Popup popup = new Popup();
	FrameBuilder builder;
	int sceneNumber;
	Scene scene;
	Task task;

	public void init() {
		// With no layout manager, the hotspots and the scene keep the bounds set on them.
		setLayout(null);
		// The handler must exist before entry() runs, since every entry attaches itself to it.
		hoverHandler = new HoverHandler();
		try {
			TagParser parser = new TagParser();
			parser.parse(new URL(getDocumentBase(), getParameter("tour")).openStream());
			TagNode root = parser.getRoot();

			Vector hotspots = root.findChildren("hotspot");
			for (int i = 0; i < hotspots.size(); i++) {
				TagNode node = (TagNode) hotspots.elementAt(i);
				Counters hotspot = entry(node);
				Dimension size = hotspot.getPreferredSize();
				// A missing or non-numeric x or y makes parseInt throw NumberFormatException,
				// which the IOException catch below does not take.
				hotspot.setBounds(Integer.parseInt(value(node, "x")), Integer.parseInt(value(node, "y")),
						size.width, size.height);
				// Hotspots are added before the scene, and AWT paints earlier children above later
				// ones, so the hotspots show over the scene.
				add(hotspot);
			}
			Vector items = root.findChildren("item");
			for (int i = 0; i < items.size(); i++)
				entry((TagNode) items.elementAt(i)).attachTo(popup);

			// the scene is made when the frames are ready, under the hotspots
			sceneNumber = Integer.parseInt(value(root, "scene"));
			builder = new FrameBuilder();
			Loadable loadable = builder;
			loadable.addListener(this);
			loadable.load(new URL(getDocumentBase(), value(root, "data")).openStream());
			loadable.prepare();
			// finish calls framesReady on this thread, so scene is already set when the autopan
			// task below is built with it.
			loadable.finish();

			Vector autopan = root.findChildren("autopan");
			if (autopan.size() > 0) {
				TagNode node = (TagNode) autopan.elementAt(0);
				// Only the first autopan tag counts, and the scene number is passed in as the raw
				// tag text.
				task = new AutoPanAction(scene, Double.parseDouble(value(node, "pan")),
						Double.parseDouble(value(node, "tilt")), Double.parseDouble(value(node, "zoom")),
						value(root, "scene"), Integer.parseInt(value(node, "mode")));
			}
		} catch (IOException e) {
			// On a read failure init stops here, keeping whatever components it had already added.
			e.printStackTrace();
		}
	}

	// a hotspot or menu entry with the node's text, bound to the viewer and watched by the hover handler
	Counters entry(TagNode node) {
		Counters counters = new Counters();
		String text = value(node, "text");
		// Without a text child the entry has no content and sizes itself 16 by 16.
		if (text != null)
			counters.setContent(new Content(text));
		counters.bind(this);
		hoverHandler.attach(counters);
		return counters;
	}

	static String value(TagNode node, String name) {
		Vector found = node.findChildren(name);
		// Only the first child of that name is used; when there is none the result is null.
		return found.size() == 0 ? null : ((TagNode) found.elementAt(0)).getValue();
	}

	public void framesReady() throws IOException {
		// The scene is built from the builder's finished frames, and sceneNumber comes from the
		// description parsed earlier in init.
		scene = new Scene(builder, sceneNumber);
		Dimension size = scene.getPreferredSize();
		scene.setBounds(0, 0, size.width, size.height);
		add(scene);
	}

	public Popup getPopup() {
		return popup;
	}

	public void start() {
		// Without an autopan tag, task stays null and start does nothing.
		if (task != null)
			task.autoPan();
	}

	public void destroy() {
		hoverHandler.release();
	}
}
