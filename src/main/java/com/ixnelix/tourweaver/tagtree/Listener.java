package com.ixnelix.tourweaver.tagtree;

import java.io.IOException;

public abstract interface Listener {
	public abstract void framesReady() throws IOException;
}
