/*
 * Declares framesReady, which FrameBuilder.finish calls on each added listener.
 */
package com.ixnelix.tourweaver.tagtree;

import java.io.IOException;

public interface Listener {
	public void framesReady() throws IOException;
}
