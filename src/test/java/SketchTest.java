import org.junit.AfterClass;
import org.junit.BeforeClass;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Starts HaloStatic as its main does, once for each test class, and drives it with posted events.
 */
public abstract class SketchTest {

	static HaloStatic sketch;

	@BeforeClass
	public static void start() throws InterruptedException {
		sketch = new HaloStatic();
		PApplet.runSketch(new String[] { "HaloStatic" }, sketch);
		waitFrames(3);
	}

	@AfterClass
	public static void stop() {
		sketch.noLoop();
	}

	static void waitFrames(int frames) throws InterruptedException {
		int end = sketch.frameCount + frames;
		long deadline = System.currentTimeMillis() + 20000;
		while (sketch.frameCount < end) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the sketch stopped drawing");
			}
			Thread.sleep(10);
		}
	}

	static void mouse(int action, int x, int y) {
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(),
				action, 0, x, y, PApplet.LEFT, 1));
	}

	/**
	 * Presses the middle of slider row (0 to 3, top down), drags to px pixels from its left edge
	 * and lets go.
	 */
	static void slide(int row, int px) throws InterruptedException {
		int x = sketch.CSizex - 200, y = 25 + 25 * row;
		mouse(MouseEvent.PRESS, x + 50, y);
		mouse(MouseEvent.DRAG, x + px, y);
		mouse(MouseEvent.RELEASE, x + px, y);
		waitFrames(3);
	}
}
