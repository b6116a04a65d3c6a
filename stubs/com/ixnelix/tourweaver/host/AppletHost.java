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

	// usage: AppletHost description [width height]
	public static void main(String args[]) throws MalformedURLException {
		final Viewer viewer = new Viewer();
		final Frame frame = new Frame(args[0]);
		viewer.setStub(new AppletHost(new File(args[0])));
		viewer.setPreferredSize(new Dimension(args.length > 2 ? Integer.parseInt(args[1]) : 400,
				args.length > 2 ? Integer.parseInt(args[2]) : 300));
		frame.add(viewer);
		viewer.init();
		frame.pack();
		frame.setVisible(true);
		viewer.start();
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
