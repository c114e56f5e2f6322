/*
 * Moves each of the sketch's four sliders with posted mouse events, then checks the fields they
 * set and the deflection, Fresnel and geometric factors read afterwards. The sketch is started
 * once for the whole class, so any row a test does not move keeps the value an earlier test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.core.PApplet;

/**
 * Slider rows: 0 refractive index 1 to 1.8, 1 elevation 0 to 50, 2 orientation 0.01 to 30, 3
 * visibility 0 to 1; each pixel of the 100-pixel box is a hundredth of the range.
 */
public class SliderTest extends SketchTest {

	/**
	 * The arguments are pixel offsets for rows 0 to 2, in that order; an index of 39 gives 1 + 0.8
	 * * 39 / 100 = 1.312.
	 */
	static void set(int index, int elevation, int orientation) throws InterruptedException {
		slide(0, index);
		slide(1, elevation);
		slide(2, orientation);
	}

	@Test
	public void refractiveIndexSliderSetsN0AndTheDeflection() throws InterruptedException {
		set(39, 0, 0);
		assertEquals(1.312, sketch.n0, 1e-5);
		// 60 degree prism at 60 degrees incidence: 60 + 24.86 - 60
		assertEquals(24.86, PApplet.degrees(sketch.DeflectionAngles[1]), 0.02);
	}

	@Test
	public void elevationSliderSetsEvInRadiansAndTheLength() throws InterruptedException {
		slide(1, 74);
		assertEquals(PApplet.radians(37), sketch.ev, 1e-5);
		assertEquals(4 * Math.cos(Math.toRadians(37)), sketch.LengthE, 1e-4);
	}

	@Test
	public void orientationSliderTurnsThePrism() throws InterruptedException {
		// 50 pixels over the range 0.01 to 30 give 0.01 + 29.99 * 0.5 = 15.005 degrees.
		slide(2, 50);
		assertEquals(15.005, PApplet.degrees(sketch.delta), 1e-3);
		assertEquals(90.01, PApplet.degrees(sketch.DeflectionAngles[2]), 1e-3);
	}

	@Test
	public void visibilitySliderSetsTheExponentWithinItsRange() throws InterruptedException {
		slide(3, 30);
		assertEquals(0.3, sketch.exponentV, 1e-6);
		// The press lands inside the box and only the drag goes past it, so 150 and -50 pixels are
		// clamped to the range ends, 1 and 0.
		slide(3, 150);
		assertEquals(1.0, sketch.exponentV, 0);
		slide(3, -50);
		assertEquals(0.0, sketch.exponentV, 0);
	}

	@Test
	public void totalInternalReflectionDarkensPath3() throws InterruptedException {
		set(66, 0, 0);
		assertEquals(0, sketch.FresnelFactors[3], 0);
		set(39, 0, 83);
		assertTrue(sketch.FresnelFactors[3] > 0.5);
	}

	@Test
	public void everyVisibleBundleLeavesItsExitFaceOutward() throws InterruptedException {
		for (int index : new int[] { 39, 66 }) {
			for (int elevation : new int[] { 0, 74 }) {
				for (int orientation : new int[] { 0, 50, 83 }) {
					set(index, elevation, orientation);
					for (int k = 1; k <= 46; k++) {
						if (sketch.GeometricFactors[k] * sketch.FresnelFactors[k] > 0) {
							// c and c + 1 come from the exit face number less 2. The summed
							// coordinates must have a positive dot product with the bundle's
							// direction, whose sine is mirrored by LeftRight.
							int c = sketch.ExitFace[k] - 2;
							float mx = sketch.Px(c, sketch.delta) + sketch.Px(c + 1, sketch.delta);
							float my = sketch.Py(c, sketch.delta) + sketch.Py(c + 1, sketch.delta);
							float a = sketch.DeflectionAngles[k];
							assertTrue("path " + k + " at " + index + "/" + elevation + "/" + orientation,
									mx * PApplet.cos(a) + my * sketch.LeftRight[k] * PApplet.sin(a) > 0);
						}
					}
				}
			}
		}
	}

	@Test
	public void path10TakesItsWidthFromItsOwnEntryFace() throws InterruptedException {
		set(39, 0, 73);
		assertEquals(0.2431, sketch.GeometricFactors[10], 0.002);
	}
}
