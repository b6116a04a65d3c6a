/*
 * Declares autoPan, the single action that the viewer's start runs.
 */
package com.ixnelix.tourweaver.autopan;

public interface Task {
	public void autoPan();
}
