/*
 * Checks the sketch's state on start-up: the elevation, index and path 1 deflection that the
 * sliders begin at. It also checks that the i key flips ToggleI and switches the Fresnel factors
 * between two sets, while another key leaves both unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

public class HaloStaticTest extends SketchTest {

	@Test
	public void firstFramesDrawTheSlidersStartingValues() {
		assertEquals(PApplet.radians(37), sketch.ev, 1e-5);
		assertEquals(1.76, sketch.n, 0.01);
		assertEquals(63.5, PApplet.degrees(sketch.DeflectionAngles[1]), 0.1);
	}

	/**
	 * Posts a press whose key code is the upper-case letter, then waits three frames so that the
	 * event has been handled and drawn before the asserts run.
	 */
	static void key(char key) throws InterruptedException {
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(),
				KeyEvent.PRESS, 0, key, Character.toUpperCase(key)));
		waitFrames(3);
	}

	@Test
	public void keyISwitchesTheIncidencePlaneCorrection() throws InterruptedException {
		float[] corrected = sketch.FresnelFactors.clone();
		key('i');
		assertFalse(sketch.ToggleI);
		// uncorrected, path 8 (type "3", r31) meets its face head-on: ((1.76 - 1) / (1.76 + 1))^2
		assertEquals(0.076, sketch.FresnelFactors[8], 0.001);
		assertEquals(0.048, corrected[8], 0.001);
		key('i');
		assertTrue(sketch.ToggleI);
		assertArrayEquals(corrected, sketch.FresnelFactors, 0);
		key('x');
		assertTrue(sketch.ToggleI);
		assertArrayEquals(corrected, sketch.FresnelFactors, 0);
	}
}
