/*
 * Contract for something loaded from an InputStream, with prepare and finish steps that may throw
 * IOException, and attachable listeners.
 */
package com.ixnelix.tourweaver.tagtree;

import java.io.IOException;
import java.io.InputStream;

public interface Loadable {
	public void load(InputStream in);

	public void prepare() throws IOException;

	public void finish() throws IOException;

	public void addListener(Listener listener);

	public void removeListener(Listener listener);
}
