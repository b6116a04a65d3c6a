package com.ixnelix.tourweaver.tagtree;

import java.io.IOException;
import java.io.InputStream;

public abstract interface Loadable {
	public abstract void load(InputStream in);

	public abstract void prepare() throws IOException;

	public abstract void finish() throws IOException;

	public abstract void addListener(Listener listener);

	public abstract void removeListener(Listener listener);
}
