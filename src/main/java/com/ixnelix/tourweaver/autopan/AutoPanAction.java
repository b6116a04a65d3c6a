/*
 * Holds a scene and one pan, tilt and zoom target, applied by autoPan. The static flag shared by
 * all instances flips in the no-argument constructor when Counters.count is nonzero; while it is
 * set, the full constructor increments Counters.count.
 */
package com.ixnelix.tourweaver.autopan;

import com.ixnelix.tourweaver.Scene;
import com.ixnelix.tourweaver.a.Counters;

public class AutoPanAction implements Task {
	double pan, tilt, zoom;
	Scene scene;
	String sceneName;
	int mode;
	public static boolean flag;

	public AutoPanAction() {
		pan = 0;
		tilt = 0;
		zoom = 0;

		scene = null;
		sceneName = null;
		mode = 0;

		if (Counters.count != 0)
			flag = !flag;
	}

	public AutoPanAction(Scene sc, double p, double t, double z, String sn,
			int mode) {
		pan = 0;
		tilt = 0;
		zoom = 0;

		scene = null;
		sceneName = null;
		this.mode = 0;

		pan = p;
		tilt = t;
		zoom = z;
		scene = sc;
		sceneName = sn;
		this.mode = mode;

		if (flag)
			Counters.count++;
	}

	public void autoPan() {
		// Ints are passed only with flag clear and mode 0.
		if (!flag) {
			if (mode == 0) {
				scene.autoPanScene((int) pan, (int) tilt, (int) zoom);
				return;
			}
		}

		scene.autoPanScene(pan, tilt, zoom);
	}
}
