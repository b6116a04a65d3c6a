/*
 * Stand-in for the browser that loads the viewer applet: a Frame for the page,
 * an AppletStub for the applet's parameters and document base, and the
 * init/start/stop/destroy calls. Not the real host; it only lets the viewer run.
 */
package com.ixnelix.tourweaver.host;

import com.ixnelix.tourweaver.Viewer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AppletHost implements AppletStub {
	URL documentBase;
	String tour;

	// the document base is the description's folder, the parameter "tour" its name
	public AppletHost(File description) throws MalformedURLException {
		documentBase = description.getAbsoluteFile().getParentFile().toURI().toURL();
		tour = description.getName();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return documentBase;
	}

	public String getParameter(String name) {
		return "tour".equals(name) ? tour : null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	// opens the description in a frame, sized as an applet tag would size the applet, and starts the viewer
	public static Viewer open(File description, int width, int height) throws MalformedURLException {
		Viewer viewer = new Viewer();
		Frame frame = new Frame(description.getPath());
		viewer.setStub(new AppletHost(description));
		viewer.setPreferredSize(new Dimension(width, height));
		frame.add(viewer);
		viewer.init();
		frame.pack();
		frame.setVisible(true);
		viewer.start();
		return viewer;
	}

	// usage: AppletHost description [width height]
	public static void main(String args[]) throws MalformedURLException {
		final Viewer viewer = open(new File(args[0]), args.length > 2 ? Integer.parseInt(args[1]) : 400,
				args.length > 2 ? Integer.parseInt(args[2]) : 300);
		final Frame frame = (Frame) viewer.getParent();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				viewer.stop();
				viewer.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
	}
}
