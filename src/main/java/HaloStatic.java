/*
 * Draws a static two-dimensional picture of a hexagonal prism cross-section and the bundles of
 * light that leave it along many refraction and reflection paths. setup sets defaults, loads
 * images and creates four ControlP5 sliders whose names match the handler methods refrindex,
 * elevation, deltas and exponent, so moving a slider rewrites n0, ev, delta or exponentV. Each
 * draw call recomputes per-path tables from those fields: deflection angle, fraction of the face,
 * Fresnel weight, exit face, length, colour and label, all held in parallel arrays. DrawColumns
 * then renders one translucent quadrilateral per path. Pressing 'i' flips ToggleI, which decides
 * whether the Fresnel angles get the elevation correction on the next frame.
 */
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.Slider;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

/**
 * Processing sketch: PApplet calls setup once and draw every frame, and all model state lives in
 * fields so draw and DrawColumns share it without parameters.
 */
public class HaloStatic extends PApplet {

	/**
	 * Owns the four sliders; it is created in setup with this sketch as the target of their
	 * callbacks.
	 */
	ControlP5 controlP5;

	PImage im_0, im_10, im_20, im_30, im_40, im_50, im_60, im_70, im_80,
			im_90, im_100, im_110, im_120, im_130, im_140, im_150, im_160,
			im_170, im_180;
	PImage im_P3d, im_P2d, im_Grad;

	/**
	 * Window width and height; besides sizing the window they anchor the slider panel, the text
	 * labels and the prism image on the right.
	 */
	public int CSizex = 750;
	public int CSizey = 485;

	/**
	 * Model parameters and drawing offsets; ev and delta hold radians once the slider handlers
	 * have converted them, n0 is the base refractive index and exponentV the opacity exponent used
	 * in DrawColumns.
	 */
	public float exponentV, delta, Exposure, A1, A2, A3, b, n0, ddelta, R,
			yRDn, theta, ev, dpsi, psiScale, YOffset, Scale, XOffset,
			LineLength, divergence, yLinScale, sign, LengthE, Length0, nc,
			dndcol, ca, thetaPHmin, thetaPHmax, theta90PHmax, thetaL1,
			thetaL1max, thetaL1min, thetaL2min, thetaL2max, theta375, theta1;

	float textX, textY;
	/**
	 * Per-frame working values; n holds the effective index and vx, vy the scaled direction of the
	 * current exit face in DrawColumns.
	 */
	float vx, vy, n, nRays, nRays1, nRays2, Nb, Nbs, bi, alphaV, Rm, Tm, cosi,
			cosr, dcol;
	/**
	 * phi11/phi11p, phi31/phi31p and phi41/phi41p pair an outside angle with its refracted inside
	 * angle, the ...2 forms are the inside and outside angles at the next face, x, y, xp and f are
	 * scratch terms reused by each geometric-factor block, and the r values are reflectances.
	 */
	float sqrt3, tan31p, tan11p, cos11, cos31, cos41, tan41p, cos11p, cos31p,
			phiTIR, phi11, phi12, phi21, phi22, phi31, phi32, phi41, phi42,
			phi03, phiy3, phiz3, phi11p, phi12p, phi21p, phi22p, phi31p, phi32p,
			phi41p, phi42p, phi03p, phiy3p, phiz3p, f, x, y, xp, r11, r12, r31,
			r32, r41, r42;
	/**
	 * Loop counters and the colour index col, which draw resets to 0 every frame.
	 */
	int k, j, i, thetai, coli, nii, col;
	/**
	 * Cosine terms and the inside elevation used only inside the ToggleI correction in draw.
	 */
	float sinec, sinecp, evp;

	public PFont font;
	public PFont CP5font;

	/**
	 * When true, draw corrects the Fresnel angles for elevation; keyPressed toggles it with 'i'.
	 */
	public boolean ToggleI = true;

	/**
	 * Parallel per-path tables indexed by path number; draw fills entries 0 to 46 each frame and
	 * DrawColumns reads entries 1 to 46. Deflection angles are in radians.
	 */
	public float[] DeflectionAngles = new float[50];
	/**
	 * Fraction of the exit face a bundle covers; DrawColumns doubles it along a side of length 1,
	 * so 0.5 spans the whole side.
	 */
	public float[] GeometricFactors = new float[50];
	/**
	 * Product of Fresnel transmissions and reflections along a path, used as the bundle's opacity
	 * before the exponent is applied.
	 */
	public float[] FresnelFactors = new float[50];
	/**
	 * Hexagon side where the bundle leaves; DrawColumns uses corners ExitFace-2 and ExitFace-1, so
	 * values 3 to 8 select the six sides.
	 */
	public int[] ExitFace = new int[50];
	/**
	 * 1 marks a path with net refraction; its label gets the (c) suffix when drawn.
	 */
	public int[] Dispersed = new int[50];
	public String[] TypeStr = new String[50];
	/**
	 * Bundle length in model units before Scale, set as a multiple of LengthE.
	 */
	public float[] Lengths = new float[50];
	/**
	 * Sign applied to the vertical part of the outgoing direction, mirroring a path about the
	 * horizontal axis; setup sets indices 0 to 47 to 1 and draw sets the -1 cases.
	 */
	public float[] LeftRight = new float[50];
	/**
	 * Red, green and blue per path in the 0 to 1 range; entries draw never sets stay 0, which
	 * draws black.
	 */
	public float[][] RGBs = new float[3][50];


	/**
	 * Runs once: sizes the window, sets model defaults, loads images and builds the sliders. ev is
	 * given in degrees here and handed to its slider; the elevation handler is where slider values
	 * become radians.
	 */
	public void setup() {
		size(CSizex, CSizey);
		background(0.1f, 0.1f, 0.1f, 1.0f);
		smooth();


		ddelta = 0.0052888766f;

		// Default base index, the same value as the refractive-index slider's initial 1.53.
		n0 = 1.53f;
		// Index step per colour step, 1/300; refractiveindex adds dndcol*col.
		dndcol = 0.01f / 3.0f;
		// Bundle length before the foreshortening applied in draw as LengthE = cos(ev)*Length0.
		Length0 = 4.0f;
		sign = 1.0f;

		exponentV = 0.5f;
		ev = 37.0f;
		divergence = 0.0f;
		delta = 0.0f;
		ca = 1.0f;
		// Screen position of the prism centre and pixels per model unit: a model point (px, py) is
		// drawn at (XOffset + Scale*px, YOffset + Scale*py).
		YOffset = 230;
		XOffset = 250;
		Scale = 50;

		// Maps an angle span of PI onto the 250 pixels between the two horizontal margins, about
		// 79.6 pixels per radian.
		psiScale = (CSizex - 2 * XOffset) / PI;

		// Default every mirror sign to +1; draw overrides only the paths drawn mirrored.
		for (k = 0; k < 48; k++) {
			LeftRight[k] = 1.0f;
		}

		// loadImage reads from the sketch's data location and yields null for a file it cannot
		// load.
		im_0 = loadImage("0.png");
		im_10 = loadImage("10.png");
		im_20 = loadImage("20.png");
		im_30 = loadImage("30.png");
		im_40 = loadImage("40.png");
		im_50 = loadImage("50.png");
		im_60 = loadImage("60.png");
		im_70 = loadImage("70.png");
		im_80 = loadImage("80.png");
		im_90 = loadImage("90.png");
		im_100 = loadImage("100.png");
		im_110 = loadImage("110.png");
		im_120 = loadImage("120.png");
		im_130 = loadImage("130.png");
		im_140 = loadImage("140.png");
		im_150 = loadImage("150.png");
		im_160 = loadImage("160.png");
		im_170 = loadImage("170.png");
		im_180 = loadImage("180.png");
		im_P2d = loadImage("Prism2d.png");
		im_P3d = loadImage("Prism3d.png");
		im_Grad = loadImage("GradientS.png");

		// ControlP5 binds each slider by name to the public method of the same name on this
		// sketch, so refrindex, elevation, deltas and exponent act as the callbacks.
		controlP5 = new ControlP5(this);
		font = createFont("Arial", 12);
		textFont(font);

		// Slider captions use the same 12-point Arial as the sketch text.
		controlP5.setControlFont(new ControlFont(font));

		Slider R1;
		// addSlider arguments are name, min, max, default, x, y, width, height; the four sliders
		// stack 25 pixels apart inside the grey panel drawn by draw.
		R1 = controlP5.addSlider("refrindex", 1.0f, 1.8f, 1.53f, CSizex - 200,
				15, 100, 20);
		// Keeps captions in the case given rather than ControlP5's upper-case default.
		R1.captionLabel().toUpperCase(false);
		R1.setCaptionLabel("refractve index");
		R1.setValue(n0);

		Slider R2;
		// Elevation slider spans 0 to 50 degrees.
		R2 = controlP5.addSlider("elevation", 0.0f, 50.0f, 0.0f,
				CSizex - 200, 40, 100, 20);
		R2.captionLabel().toUpperCase(false);
		R2.setCaptionLabel("elevation");
		R2.setValue(ev);

		Slider R4;
		// Prism orientation spans 0.01 to 30 degrees and starts at its minimum.
		R4 = controlP5.addSlider("deltas", 0.01f, 30.0f, 0.0f, CSizex - 200,
				65, 100, 20);
		R4.captionLabel().toUpperCase(false);
		R4.setCaptionLabel("prism orientation");
		R4.setValue(0.01f);

		Slider R10;
		// Visibility exponent in 0..1; 0 makes every bundle fully opaque and 1 uses 0.9 times the
		// Fresnel weight directly as opacity.
		R10 = controlP5.addSlider("exponent", 0.0f, 1.0f, 0.0f,
				CSizex - 200, 90, 100, 20);
		R10.captionLabel().toUpperCase(false);
		R10.setCaptionLabel("visibility");
		R10.setValue(exponentV);
	}

	/**
	 * Stores the base index unchanged; draw picks it up on the next frame.
	 */
	public void refrindex(float R0) {
		n0 = R0;
	}

	/**
	 * Converts degrees to radians, e.g. 37 becomes about 0.6458.
	 */
	public void elevation(float R1) {
		ev = R1 * PI / 180.0f;
	}

	/**
	 * Same conversion for the prism rotation; 30 degrees gives about 0.5236.
	 */
	public void deltas(float R2) {
		delta = R2 * PI / 180.0f;
	}

	public void exponent(float R3) {
		exponentV = R3;
	}

	/**
	 * Runs every frame and rebuilds all tables from the current slider fields. Order matters:
	 * Snell's-law angles come first, then deflection angles and geometric factors from the
	 * uncorrected angles, then the optional elevation correction, which feeds only the Fresnel
	 * reflectances, then per-path metadata, and finally DrawColumns.
	 */
	public void draw() {


		// Colour channels and alpha run 0..1 for every fill and stroke below.
		colorMode(RGB, 1f, 1f, 1f, 1f);
		ellipseMode(CENTER);
		rectMode(CORNER);
		background(1f, 1f, 1f, 1f);

		frame.setTitle("SIMULATE STATIC PRISM");

		noStroke();
		fill(0.5f, 0.5f, 0.5f, 0.5f);
		// Translucent panel behind the four sliders, covering their rows from 15 to 110 pixels.
		rect(CSizex - 205, 10, 200, 105);

		image(im_P2d, CSizex - 150, 130);
		text("(c) denotes paths with net refraction. Columns appear with rainbow coloring.",
				10, 10);
		text("paths without (c) may become bluish via total internal reflection.",
				10, 20);
		text("annotation: Path type & azimuth [derees], coloring according to plots.",
				10, 30);

		text("Alex Sample", CSizex - 90, CSizey - 10);


		// Colour index 0 makes refractiveindex return n0 unchanged.
		col = 0;

		nc = refractiveindex();

		// effective index for the projection onto the basal plane (Bravais)
		n = nc * sqrt(1 - pow(sin(ev), 2.0f) / pow(nc, 2.0f))
				/ sqrt(1 - pow(sin(ev), 2.0f));


		// Critical angle for the effective index n computed just above. Example: nc 1.53 and ev 37
		// degrees give n = 1.53*sqrt(1 - 0.3622/2.3409)/sqrt(1 - 0.3622) ≈ 1.761, so phiTIR ≈ 34.6
		// degrees; at ev 0, n stays 1.53 and phiTIR ≈ 40.8 degrees.
		phiTIR = asin(1 / n);

		// theta is the prism rotation in radians.
		theta = delta;

		// Incidence angles at three faces whose normals sit 60 degrees apart, so rotating by theta
		// lowers phi11 and raises phi41.
		phi11 = PI / 3 - theta;
		phi31 = theta;
		phi41 = PI / 3 + theta;

		// Snell's law into the prism with the effective index: with theta near 0 and n 1.53, phi11
		// = 60 degrees gives phi11p ≈ 34.5 degrees, phi31 ≈ 0 gives phi31p ≈ 0, and phi41 gives
		// about 34.5 degrees.
		phi11p = asin(sin(phi11) / n);
		phi31p = asin(sin(phi31) / n);
		phi41p = asin(sin(phi41) / n);

		// The next face is tilted 60 degrees from the entry face, so the inside angle there is 60
		// degrees minus the refracted angle: 60 - 34.5 = 25.5 degrees in the example.
		phi12p = PI / 3 - phi11p;
		phi32p = PI / 3 - phi31p;
		phi42p = PI / 3 - phi41p;

		// Snell's law back out: 1.53*sin(25.5°) ≈ 0.659 gives phi12 ≈ 41.2 degrees. When n*sin
		// exceeds 1 (inside angle past phiTIR) asin yields NaN; the reflectance step tests phiTIR
		// first so r12, r32 and r42 avoid it.
		phi12 = asin(n * sin(phi12p));
		phi32 = asin(n * sin(phi32p));
		phi42 = asin(n * sin(phi42p));

		// Outgoing direction of each path in radians from the screen's +x axis, with DrawColumns
		// mirroring the vertical part by LeftRight. Entries depending only on 2*theta turn at
		// twice the prism rotation; phi12, phi32 and phi42 terms carry the refraction out of a
		// face. Some subtract whole turns, e.g. entry 16 is 7*PI/3 + 2*theta - 2*PI = PI/3 +
		// 2*theta.
		DeflectionAngles[0] = 0;
		DeflectionAngles[1] = phi12 - theta;
		DeflectionAngles[2] = PI / 3 + 2 * theta;
		DeflectionAngles[3] = phi32 + theta - PI / 3;
		DeflectionAngles[4] = phi42 + theta;
		DeflectionAngles[5] = PI / 3 + 2 * theta;
		DeflectionAngles[6] = PI / 3 - 2 * theta;
		DeflectionAngles[7] = PI - 2 * theta;
		DeflectionAngles[8] = PI - 2 * theta;
		DeflectionAngles[9] = PI + theta - phi42;
		DeflectionAngles[10] = theta - 2 * PI / 3 - phi32;
		DeflectionAngles[11] = PI + 2 * theta;
		DeflectionAngles[12] = PI / 3 - 2 * theta;
		DeflectionAngles[13] = PI + 2 * theta;
		DeflectionAngles[14] = 5 * PI / 3 - 2 * theta;
		DeflectionAngles[15] = 2 * theta - PI;
		DeflectionAngles[16] = 7 * PI / 3 + 2 * theta - 2 * PI;
		DeflectionAngles[17] = 5 * PI / 3 + 2 * theta;
		DeflectionAngles[18] = PI / 3 + 2 * theta;
		DeflectionAngles[19] = PI - theta - phi12;
		DeflectionAngles[20] = 4 * PI / 3 - theta + phi12;
		DeflectionAngles[21] = 4 * PI / 3 + theta + phi42;
		DeflectionAngles[22] = PI + theta + phi32;
		DeflectionAngles[23] = 3 * PI + 2 * theta - 2 * PI;
		DeflectionAngles[24] = 11 * PI / 3 + 2 * theta - 2 * PI;
		DeflectionAngles[25] = 13 * PI / 3 + 2 * theta - 4 * PI;
		DeflectionAngles[26] = 2 * PI / 3 + theta + phi42;
		DeflectionAngles[27] = 2 * PI / 3 - theta + phi12;
		DeflectionAngles[28] = -PI / 3 - theta - phi12;
		DeflectionAngles[29] = 5 * PI + 2 * theta - 4 * PI;
		DeflectionAngles[30] = 17 * PI / 3 + 2 * theta - 4 * PI;
		DeflectionAngles[31] = 19 * PI / 3 + 2 * theta - 6 * PI;
		DeflectionAngles[32] = 7 * PI + 2 * theta - 6 * PI;
		DeflectionAngles[33] = 23 * PI / 3 + 2 * theta - 6 * PI;
		DeflectionAngles[34] = 25 * PI / 3 + 2 * theta - 8 * PI;
		DeflectionAngles[35] = 4 * PI / 3;
		DeflectionAngles[36] = 4 * PI / 3;
		DeflectionAngles[37] = 4 * PI / 3;
		DeflectionAngles[38] = 5 * PI / 3 - 2 * theta;
		DeflectionAngles[39] = 5 * PI / 3 + 2 * theta;
		DeflectionAngles[40] = 2 * PI / 3 - theta + phi12;
		DeflectionAngles[41] = 2 * PI / 3 + theta + phi42;
		DeflectionAngles[42] = PI / 3 + theta + phi32;
		DeflectionAngles[43] = 4 * PI / 3;
		DeflectionAngles[44] = 4 * PI / 3;
		DeflectionAngles[45] = 4 * PI / 3;
		DeflectionAngles[46] = 4 * PI / 3;
		DeflectionAngles[47] = PI / 3 + 2 * theta;
		DeflectionAngles[48] = PI - 2 * theta;
		DeflectionAngles[49] = PI / 3 - 2 * theta;

		// sqrt(3) and the inside tangents drive every geometric factor below; they are taken
		// before the ToggleI block rewrites the phi values.
		sqrt3 = sqrt(3);
		tan31p = tan(phi31p);
		tan11p = tan(phi11p);
		tan41p = tan(phi41p);

		// Cosines of the uncorrected outside angles, saved because the ToggleI block overwrites
		// phi11, phi31 and phi41.
		cos11 = cos(phi11);
		cos31 = cos(phi31);
		cos41 = cos(phi41);

		cos11p = cos(phi11p);
		cos31p = cos(phi31p);

		// fraction of the illuminated face feeding each ray path
		f = (1 - sqrt3 * tan31p) / 2;
		// Each block below clamps intermediate edges x and y and the final width to at least 0, so
		// a path impossible at this rotation gets factor 0 and is drawn with no width and no
		// label. Here theta near 0 gives tan31p ≈ 0 and f = 0.5, the whole face.
		GeometricFactors[0] = max((float) 0.0, f);

		// Worked case with phi11p ≈ 34.5 degrees: sqrt3*tan11p ≈ 1.189, x ≈ 0.095, y clamps to 0,
		// f ≈ 0.905 and the factor is about 0.453.
		x = (-1 + sqrt3 * tan11p) / 2;
		x = max((float) 0.0, x);
		y = 1 - sqrt3 * tan11p;
		y = max((float) 0.0, y);
		f = 1 - x - y;
		f = min(1, f);
		GeometricFactors[1] = f / 2;

		// Entries 2, 6 and 8 are fixed half-face factors independent of the rotation.
		GeometricFactors[2] = 0.5f;

		f = sqrt3 * tan31p / 2;
		GeometricFactors[3] = max((float) 0.0, f);

		x = (-1 + sqrt3 * tan41p) / 2;
		x = max((float) 0.0, x);
		f = 1 - x;
		f = f / 2;
		GeometricFactors[4] = max((float) 0.0, f);

		x = (-1 + sqrt3 * tan41p) / 2;
		x = max((float) 0.0, x);
		f = x / 2;
		GeometricFactors[5] = max((float) 0.0, f);

		GeometricFactors[6] = 0.5f;

		// With the same 1.189: x = 1.5*0.189 ≈ 0.284, y = (3.568 - 1)/2 ≈ 1.28 clamped to 1,
		// factor (1 - 0.284)/2 ≈ 0.358.
		x = 1.5f * (-1 + sqrt3 * tan11p);
		x = max((float) 0.0, x);
		x = min(1, x);
		y = (-1 + 3 * sqrt3 * tan11p) / 2;
		y = max((float) 0.0, y);
		y = min(1, y);
		f = y - x;
		f = f / 2;
		GeometricFactors[7] = max((float) 0.0, f);

		GeometricFactors[8] = 0.5f;

		x = (-1 + sqrt3 * tan41p) / 2;
		x = max((float) 0.0, x);
		y = (5 - 3 * sqrt3 * tan41p) / 2;
		y = max((float) 0.0, y);
		f = 1 - x - y;
		f = min(1, f);
		f = f / 2;
		GeometricFactors[9] = f;

		x = 1.0f - sqrt3 * tan31p;
		x = max((float) 0.0, x);
		GeometricFactors[10] = x / 2;

		x = 1.5f * (-1 + sqrt3 * tan41p);
		x = max((float) 0.0, x);
		x = min(1, x);
		y = (-1 + 3 * sqrt3 * tan41p) / 2;
		y = max((float) 0.0, y);
		y = min(1, y);
		f = y - x;
		f = f / 2;
		GeometricFactors[11] = max((float) 0.0, f);

		// x is not clamped here; a negative result is removed by the max on the factor.
		x = (sqrt3 * tan11p - 1) / 2;
		f = x / 2;
		GeometricFactors[12] = max((float) 0.0, f);

		// Entries 13 and 14 take the overlap between a lower edge x and an upper edge y, with y
		// also capped by sqrt3*tan and by 1.
		x = (-1 + 3 * sqrt3 * tan31p) / 2;
		x = max((float) 0.0, x);
		y = (-1 + 5 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		xp = sqrt3 * tan31p;
		y = min(y, xp);
		y = min(1, y);
		f = y - x;
		f = max((float) 0.0, f);
		GeometricFactors[13] = f / 2;

		x = (-1 + 3 * sqrt3 * tan11p) / 2;
		x = max((float) 0.0, x);
		y = (-1 + 5 * sqrt3 * tan11p) / 2;
		y = max((float) 0.0, y);
		xp = sqrt3 * tan11p;
		y = min(y, xp);
		y = min(1, y);
		f = y - x;
		f = max((float) 0.0, f);
		GeometricFactors[14] = f / 2;

		f = (1 - 2 * sqrt3 * tan31p) / 2;
		GeometricFactors[15] = max((float) 0.0, f);

		// Entries 16, 17, 23-25 and 29-34 share one band in s = sqrt3*tan31p: from (-1 + m*s)/2 up
		// to min(s, (-1 + (m+2)*s)/2), with m = 7, 5, 9, 11, 13, 15 and on to 25. The band is open
		// for s between 1/(m+2) and 1/(m-2), so larger m needs smaller s; e.g. entry 17 (m = 5) at
		// s = 0.15 gives 0.025, factor 0.0125.
		x = sqrt3 * tan31p;
		xp = (-1 + 9 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 7 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[16] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 7 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 5 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max(f, (float) 0.0);
		GeometricFactors[17] = f / 2;

		x = 1.5f * (-1 + sqrt3 * tan31p);
		x = max((float) 0.0, x);
		x = min(1, x);
		y = (-1 + 3 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		y = min(1, y);
		f = y - x;
		f = f / 2;
		GeometricFactors[18] = max((float) 0.0, f);

		x = (-1 + sqrt3 * tan11p) / 2;
		x = max((float) 0.0, x);
		x = min(1, x);
		y = (5 - 3 * sqrt3 * tan11p) / 2;
		y = max((float) 0.0, y);
		y = min(1, y);
		f = 1 - x - y;
		GeometricFactors[19] = f / 2;

		x = 2.0f * (-1 + sqrt3 * tan11p);
		x = max((float) 0.0, x);
		y = -1.5f * (-1 + sqrt3 * tan11p);
		y = max((float) 0.0, y);
		f = 1 - x - y;
		f = f / 2;
		GeometricFactors[20] = max((float) 0.0, f);

		x = 2.0f * (-1 + sqrt3 * tan41p);
		x = max((float) 0.0, x);
		y = -1.5f * (-1 + sqrt3 * tan41p);
		y = max((float) 0.0, y);
		f = 1 - x - y;
		f = f / 2;
		GeometricFactors[21] = max((float) 0.0, f);

		x = 2.0f * (-1 + sqrt3 * tan31p);
		x = max((float) 0.0, x);
		y = -1.5f * (-1 + sqrt3 * tan31p);
		y = max((float) 0.0, y);
		f = 1 - x - y;
		f = f / 2;
		GeometricFactors[22] = max((float) 0.0, f);

		x = sqrt3 * tan31p;
		xp = (-1 + 11 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 9 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[23] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 13 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 11 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[24] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 15 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 13 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[25] = f / 2;

		xp = (-1 + sqrt3 * tan41p) / 2;
		xp = max((float) 0.0, xp);
		xp = min(1, xp);
		x = -2 + sqrt3 * tan41p;
		x = max((float) 0.0, x);
		x = min(1, x);
		f = xp - x;
		f = f / 2;
		GeometricFactors[26] = max((float) 0.0, f);

		xp = (-1 + sqrt3 * tan11p) / 2;
		xp = max((float) 0.0, xp);
		xp = min(1, xp);
		x = -2 + sqrt3 * tan11p;
		x = max((float) 0.0, x);
		x = min(1, x);
		f = xp - x;
		f = f / 2;
		GeometricFactors[27] = max((float) 0.0, f);

		x = 1.0f - sqrt3 * tan11p;
		x = max((float) 0.0, x);
		f = x / 2;
		GeometricFactors[28] = max((float) 0.0, f);

		x = sqrt3 * tan31p;
		xp = (-1 + 17 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 15 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[29] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 19 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 17 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[30] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 21 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 19 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[31] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 23 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 21 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[32] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 25 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 23 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[33] = f / 2;

		x = sqrt3 * tan31p;
		xp = (-1 + 27 * sqrt3 * tan31p) / 2;
		x = min(x, xp);
		x = max((float) 0.0, x);
		y = (-1 + 25 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		GeometricFactors[34] = f / 2;




		// Entries 35-37 use one band per face: from 1.5*(1-s) to 2.5*(1-s), each clamped to 0..1,
		// with s from tan11p, tan31p and tan41p.
		x = 1.5f * (1 - sqrt3 * tan11p);
		x = min(1, x);
		x = max((float) 0.0, x);
		y = 2.5f * (1 - sqrt3 * tan11p);
		y = min(1, y);
		y = max((float) 0.0, y);
		f = y - x;
		f = max((float) 0.0, f);
		GeometricFactors[35] = f / 2;

		x = 1.5f * (1 - sqrt3 * tan31p);
		x = min(1, x);
		x = max((float) 0.0, x);
		y = 2.5f * (1 - sqrt3 * tan31p);
		y = min(1, y);
		y = max((float) 0.0, y);
		f = y - x;
		f = max((float) 0.0, f);
		GeometricFactors[36] = f / 2;

		x = 1.5f * (1 - sqrt3 * tan41p);
		x = min(1, x);
		x = max((float) 0.0, x);
		y = 2.5f * (1 - sqrt3 * tan41p);
		y = min(1, y);
		y = max((float) 0.0, y);
		f = y - x;
		f = max((float) 0.0, f);
		GeometricFactors[37] = f / 2;

		// These paths reuse a factor computed above: 38 from 27, 39 from 26, and later 45 from 17
		// and 46 from 16.
		GeometricFactors[38] = GeometricFactors[27];

		GeometricFactors[39] = GeometricFactors[26];


		// Lower edge is the larger of 1-s and 1-2s after clamping at 0, upper edge 1.5*(1-s);
		// entries 40-42 repeat this for the three faces.
		x = 1.0f - sqrt3 * tan11p;
		x = max((float) 0.0, x);
		xp = 1.0f - 2 * sqrt3 * tan11p;
		xp = max((float) 0.0, xp);
		x = max(x, xp);
		x = min(1, x);
		y = 1.5f * (1 - sqrt3 * tan11p);
		y = max((float) 0.0, y);
		y = min(1, y);
		f = y - x;
		f = max((float) 0.0, f);
		f = min(1, f);
		GeometricFactors[40] = f / 2;

		x = 1.0f - sqrt3 * tan41p;
		x = max((float) 0.0, x);
		xp = 1.0f - 2 * sqrt3 * tan41p;
		xp = max((float) 0.0, xp);
		x = max(x, xp);
		x = min(1, x);
		y = 1.5f * (1 - sqrt3 * tan41p);
		y = max((float) 0.0, y);
		y = min(1, y);
		f = y - x;
		f = max((float) 0.0, f);
		f = min(1, f);
		GeometricFactors[41] = f / 2;

		x = 1.0f - sqrt3 * tan31p;
		x = max((float) 0.0, x);
		xp = 1.0f - 2 * sqrt3 * tan31p;
		xp = max((float) 0.0, xp);
		x = max(x, xp);
		x = min(1, x);
		y = 1.5f * (1 - sqrt3 * tan31p);
		y = max((float) 0.0, y);
		y = min(1, y);
		f = y - x;
		f = max((float) 0.0, f);
		f = min(1, f);
		GeometricFactors[42] = f / 2;

		// Entries 43 and 44 take the width between 1-s and (3-5s)/2, clamped to 0..1.
		x = 1.0f - sqrt3 * tan11p;
		x = max((float) 0.0, x);
		y = (3 - 5 * sqrt3 * tan11p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		f = min(1, f);
		GeometricFactors[43] = f / 2;

		x = 1.0f - sqrt3 * tan31p;
		x = max((float) 0.0, x);
		y = (3 - 5 * sqrt3 * tan31p) / 2;
		y = max((float) 0.0, y);
		f = x - y;
		f = max((float) 0.0, f);
		f = min(1, f);
		GeometricFactors[44] = f / 2;

		GeometricFactors[45] = GeometricFactors[17];
		GeometricFactors[46] = GeometricFactors[16];


		// correct the incidence angles for the tilted plane of incidence
		if (ToggleI) {

			// Turns each in-plane angle into the true incidence angle of a ray tilted by the
			// elevation: cos(true) = cos(in-plane)*cos(elevation). Outside the elevation is ev,
			// inside it is evp from Snell's law with nc; ev 37 degrees gives evp =
			// asin(0.6018/1.53) ≈ 23.2 degrees.
			sinec = sin(PI / 2 - ev);
			evp = asin(sin(ev) / nc);
			sinecp = sin(PI / 2 - evp);
			// Only the phi11, phi31 and phi41 pairs are corrected; phi12, phi32 and phi42 keep
			// their in-plane values.
			phi11p = acos(cos(phi11p) * sinecp);
			phi11 = acos(cos11 * sinec);
			phi31p = acos(cos(phi31p) * sinecp);
			phi31 = acos(cos31 * sinec);
			phi41p = acos(cos(phi41p) * sinecp);
			phi41 = acos(cos41 * sinec);


		}

		// unpolarized Fresnel reflectances
		r11 = (pow(sin(phi11 - phi11p), 2.0f) / pow(sin(phi11 + phi11p), 2.0f) + pow(
				tan(phi11 - phi11p), 2.0f)
				/ pow(tan(phi11 + phi11p), 2.0f)) / 2.0f;
		// r11 above is the mean of the s and p reflectances: with phi11 = 60 and phi11p ≈ 34.5
		// degrees, Rs ≈ 0.186 and Rp ≈ 0.0014, so r11 ≈ 0.094. r31 and r41 use the same formula
		// for their faces.
		r31 = (pow(abs(sin(phi31 - phi31p)), 2.0f)
				/ pow(abs(sin(phi31 + phi31p)), 2.0f) + pow(abs(tan(phi31
				- phi31p)), 2.0f)
				/ pow(abs(tan(phi31 + phi31p)), 2.0f)) / 2.0f;
		r41 = (pow(sin(phi41 - phi41p), 2.0f) / pow(sin(phi41 + phi41p), 2.0f) + pow(
				tan(phi41 - phi41p), 2.0f)
				/ pow(tan(phi41 + phi41p), 2.0f)) / 2.0f;

		// NaN at normal incidence
		if (r31 != r31) {
			// At normal incidence both ratios are 0/0, giving NaN, the one float value not equal
			// to itself; the reflectance is then set to 0.
			r31 = 0.0f;
		}
		// Past the critical angle the exit face reflects everything, so r32 is 1 and the NaN angle
		// is never used; r12 and r42 follow the same rule.
		if (phi32p > phiTIR) {
			r32 = 1.0f;
		} else {
			r32 = (pow(sin(phi32 - phi32p), 2.0f) / pow(sin(phi32 + phi32p), 2.0f) + pow(
					tan(phi32 - phi32p), 2.0f)
					/ pow(tan(phi32 + phi32p), 2.0f)) / 2.0f;
		}
		if (phi12p > phiTIR) {
			r12 = 1.0f;
		} else {
			r12 = (pow(sin(phi12 - phi12p), 2.0f) / pow(sin(phi12 + phi12p), 2.0f) + pow(
					tan(phi12 - phi12p), 2.0f)
					/ pow(tan(phi12 + phi12p), 2.0f)) / 2.0f;
		}
		if (phi42p > phiTIR) {
			r42 = 1.0f;
		} else {
			r42 = (pow(sin(phi42 - phi42p), 2.0f) / pow(sin(phi42 + phi42p), 2.0f) + pow(
					tan(phi42 - phi42p), 2.0f)
					/ pow(tan(phi42 + phi42p), 2.0f)) / 2.0f;
		}


		// Each path weight multiplies one (1 - r) per transmission and one r per internal
		// reflection. Path 1 enters and leaves once: (1 - r11)*(1 - r12) ≈ 0.906*0.949 ≈ 0.86 near
		// theta 0.
		FresnelFactors[0] = pow((1 - (r31)), 2.0f);
		FresnelFactors[1] = (1 - (r11)) * (1 - (r12));
		FresnelFactors[2] = r11;
		FresnelFactors[3] = (1 - (r31)) * (1 - (r32));
		FresnelFactors[4] = (1 - (r41)) * (1 - (r42));
		FresnelFactors[5] = pow((1 - (r41)), 2.0f);
		FresnelFactors[6] = r41;
		FresnelFactors[7] = pow((1 - (r11)), 2.0f) * (r12);
		FresnelFactors[8] = r31;
		FresnelFactors[9] = (1 - (r41)) * (r42) * (1 - (r42));
		FresnelFactors[10] = (1 - (r31)) * (r31) * (1 - (r32));
		FresnelFactors[11] = pow((1 - (r41)), 2.0f) * (r42);
		FresnelFactors[12] = pow((1 - (r11)), 2.0f);
		FresnelFactors[13] = pow((1 - (r31)), 2.0f) * pow((r32), 2.0f) * 1.0f;
		FresnelFactors[14] = pow((1 - (r11)), 2.0f) * pow((r12), 2.0f) * 1.0f;
		FresnelFactors[15] = pow((1 - (r31)), 2.0f) * (r31);
		FresnelFactors[16] = (1 - (r31)) * (r32) * 1.0f * (1 - (r31));
		FresnelFactors[17] = (1 - (r31)) * (r32) * 1.0f * (1 - (r31));
		FresnelFactors[18] = pow((1 - (r31)), 2.0f) * (r32);
		FresnelFactors[19] = (1 - (r11)) * (r12) * (1 - (r12));
		FresnelFactors[20] = (1 - (r11)) * (r12) * (r11) * (1 - (r12));
		FresnelFactors[21] = (1 - (r41)) * (r42) * (r41) * (1 - (r42));
		FresnelFactors[22] = (1 - (r31)) * (r32) * (r31) * (1 - (r32));
		// Paths 23-25 and 29-34 reuse path 16's weight.
		FresnelFactors[23] = FresnelFactors[16];
		FresnelFactors[24] = FresnelFactors[16];
		FresnelFactors[25] = FresnelFactors[16];
		FresnelFactors[29] = FresnelFactors[16];
		FresnelFactors[30] = FresnelFactors[16];
		FresnelFactors[31] = FresnelFactors[16];
		FresnelFactors[32] = FresnelFactors[16];
		FresnelFactors[33] = FresnelFactors[16];
		FresnelFactors[34] = FresnelFactors[16];
		FresnelFactors[26] = (1 - (r41)) * (r41) * (1 - (r42));
		FresnelFactors[27] = (1 - (r11)) * (r11) * (1 - (r12));
		FresnelFactors[28] = (1 - (r11)) * (r11) * (1 - (r12));
		FresnelFactors[35] = (1 - (r11)) * (r12) * (r11) * (1 - (r11));
		FresnelFactors[36] = (1 - (r31)) * (r32) * (r31) * (1 - (r31));
		FresnelFactors[37] = (1 - (r41)) * (r42) * (r41) * (1 - (r41));
		FresnelFactors[38] = (1 - (r11)) * (r11) * (r12) * (1 - (r11));
		FresnelFactors[39] = (1 - (r41)) * (r41) * (r42) * (1 - (r41));
		FresnelFactors[40] = (1 - (r11)) * (r12) * 1.0f * (1 - (r12));
		FresnelFactors[41] = (1 - (r41)) * (r42) * 1.0f * (1 - (r42));
		FresnelFactors[42] = (1 - (r31)) * (r32) * 1.0f * (1 - (r32));
		FresnelFactors[43] = (1 - (r11)) * (r11) * (r12) * (1 - (r11));
		FresnelFactors[44] = (1 - (r31)) * (r31) * (r32) * (1 - (r31));
		FresnelFactors[45] = (1 - (r31)) * (r32) * 1.0f * (r31) * (1 - (r31));
		FresnelFactors[46] = (1 - (r31)) * (r32) * 1.0f * (r31) * (1 - (r31));





		// Bundle and shadow lengths shrink with cos(ev): Length0 4 at 37 degrees gives about 3.19,
		// i.e. about 160 pixels at Scale 50.
		LengthE = cos(ev) * Length0;

		// Per-path metadata follows: exit face, length, label, colour, mirror sign and dispersion
		// flag. Labels are rebuilt every frame, which keeps the (c) suffix appended by DrawColumns
		// from piling up.
		ExitFace[0] = 5;
		Lengths[0] = LengthE;
		TypeStr[0] = "T";
		Dispersed[0] = 0;

		ExitFace[1] = 5;
		Lengths[1] = 0.9f * LengthE;
		TypeStr[1] = "37";
		RGBs[0][1] = 1;
		RGBs[1][1] = 0;
		RGBs[2][1] = 0;
		LeftRight[1] = -1;
		Dispersed[1] = 1;

		ExitFace[2] = 3;
		Lengths[2] = LengthE;
		TypeStr[2] = "3";
		Dispersed[2] = 0;

		ExitFace[3] = 6;
		Lengths[3] = 0.9f * LengthE;
		TypeStr[3] = "37";
		RGBs[0][3] = 1;
		RGBs[1][3] = 0;
		RGBs[2][3] = 0;
		Dispersed[3] = 1;

		ExitFace[4] = 5;
		Lengths[4] = 0.9f * LengthE;
		TypeStr[4] = "37";
		RGBs[0][4] = 1;
		RGBs[1][4] = 0;
		RGBs[2][4] = 0;
		Dispersed[4] = 1;

		ExitFace[5] = 5;
		Lengths[5] = 0.95f * LengthE;
		TypeStr[5] = "387";
		RGBs[0][5] = 1;
		RGBs[1][5] = 0.5f;
		RGBs[2][5] = 0;
		Dispersed[5] = 0;

		ExitFace[6] = 7;
		Lengths[6] = LengthE;
		TypeStr[6] = "3";
		LeftRight[6] = -1;
		Dispersed[6] = 0;

		ExitFace[7] = 7;
		Lengths[7] = 0.6f * LengthE;
		TypeStr[7] = "375";
		RGBs[0][7] = (float) (0.18);
		RGBs[1][7] = (float) (0.87);
		RGBs[2][7] = (float) (0.78);
		LeftRight[7] = (float) (-1.0);
		Dispersed[7] = 0;

		ExitFace[8] = 8;
		Lengths[8] = LengthE;
		TypeStr[8] = "3";
		LeftRight[8] = -1;
		Dispersed[8] = 0;

		ExitFace[9] = 8;
		Lengths[9] = 0.6f * LengthE;
		TypeStr[9] = "374";
		RGBs[0][9] = (float) (0.0);
		RGBs[1][9] = (float) (0.5);
		RGBs[2][9] = (float) (0.0);
		LeftRight[9] = (float) (1.0);
		Dispersed[9] = 1;

		ExitFace[10] = 7;
		Lengths[10] = 0.6f * LengthE;
		TypeStr[10] = "364";
		RGBs[0][10] = (float) (0.0);
		RGBs[1][10] = (float) (0.3);
		RGBs[2][10] = (float) (0.0);
		Dispersed[10] = 1;

		ExitFace[11] = 3;
		Lengths[11] = 0.6f * LengthE;
		TypeStr[11] = "375";
		RGBs[0][11] = (float) (0.18);
		RGBs[1][11] = (float) (0.87);
		RGBs[2][11] = (float) (0.78);
		LeftRight[11] = (float) (1.0);
		Dispersed[11] = 0;

		ExitFace[12] = 5;
		Lengths[12] = 0.95f * LengthE;
		TypeStr[12] = "387";
		RGBs[0][12] = 1;
		RGBs[1][12] = (float) (0.5);
		RGBs[2][12] = (float) (0.0);
		LeftRight[12] = -1;
		Dispersed[12] = 0;

		ExitFace[13] = 8;
		Lengths[13] = 0.6f * LengthE;
		TypeStr[13] = "35673";
		RGBs[0][13] = (float) (0.14);
		RGBs[1][13] = (float) (0.62);
		RGBs[2][13] = (float) (0.86);
		Dispersed[13] = 0;
		LeftRight[13] = (float) (1.0);

		ExitFace[14] = 3;
		Lengths[14] = 0.6f * LengthE;
		TypeStr[14] = "35673";
		RGBs[0][14] = (float) (0.14);
		RGBs[1][14] = (float) (0.62);
		RGBs[2][14] = (float) (0.86);
		Dispersed[14] = 0;
		LeftRight[14] = (float) (-1.0);

		ExitFace[15] = 8;
		Lengths[15] = 0.7f * LengthE;
		TypeStr[15] = "363";
		Dispersed[15] = 0;
		LeftRight[15] = (float) (1.0);

		ExitFace[16] = 4;
		Lengths[16] = 0.5f * LengthE;
		TypeStr[16] = "RT3";
		RGBs[0][16] = (float) (0.21);
		RGBs[1][16] = (float) (0.77);
		RGBs[2][16] = (float) (0.97);
		Dispersed[16] = 0;

		ExitFace[17] = 6;
		Lengths[17] = 0.55f * LengthE;
		TypeStr[17] = "RT2";
		RGBs[0][17] = (float) (0.21);
		RGBs[1][17] = (float) (0.77);
		RGBs[2][17] = (float) (0.97);
		LeftRight[17] = (float) (1.0);
		Dispersed[17] = 0;

		ExitFace[18] = 4;
		Lengths[18] = 0.6f * LengthE;
		TypeStr[18] = "375";
		RGBs[0][18] = (float) (0.18);
		RGBs[1][18] = (float) (0.87);
		RGBs[2][18] = (float) (0.78);
		Dispersed[18] = 0;

		ExitFace[19] = 8;
		Lengths[19] = 0.6f * LengthE;
		TypeStr[19] = "374";
		RGBs[0][19] = (float) (0.0);
		RGBs[1][19] = (float) (0.5);
		RGBs[2][19] = (float) (0.0);
		LeftRight[19] = (float) (-1.0);
		Dispersed[19] = 1;

		ExitFace[20] = 3;
		Lengths[20] = 0.6f * LengthE;
		TypeStr[20] = "3573";
		RGBs[0][20] = (float) (1.0);
		RGBs[1][20] = (float) (0.0);
		RGBs[2][20] = (float) (0.5);
		LeftRight[20] = (float) (-1.0);
		Dispersed[20] = 1;

		ExitFace[21] = 7;
		Lengths[21] = 0.6f * LengthE;
		TypeStr[21] = "3573";
		RGBs[0][21] = (float) (1.0);
		RGBs[1][21] = (float) (0.0);
		RGBs[2][21] = (float) (0.5);
		LeftRight[21] = (float) (1.0);
		Dispersed[21] = 1;

		ExitFace[22] = 8;
		Lengths[22] = 0.6f * LengthE;
		TypeStr[22] = "3573";
		RGBs[0][22] = (float) (1.0);
		RGBs[1][22] = (float) (0.0);
		RGBs[2][22] = (float) (0.5);
		LeftRight[22] = (float) (1.0);
		Dispersed[22] = 1;

		ExitFace[23] = 8;
		Lengths[23] = 0.45f * LengthE;
		TypeStr[23] = "RT4";
		RGBs[0][23] = (float) (0.21);
		RGBs[1][23] = (float) (0.77);
		RGBs[2][23] = (float) (0.97);
		LeftRight[23] = (float) (1.0);
		Dispersed[23] = 0;

		ExitFace[24] = 6;
		Lengths[24] = 0.4f * LengthE;
		TypeStr[24] = "RT5";
		RGBs[0][24] = (float) (0.21);
		RGBs[1][24] = (float) (0.77);
		RGBs[2][24] = (float) (0.97);
		LeftRight[24] = (float) (1.0);
		Dispersed[24] = 0;

		ExitFace[25] = 4;
		Lengths[25] = 0.35f * LengthE;
		TypeStr[25] = "RT6";
		RGBs[0][25] = (float) (0.21);
		RGBs[1][25] = (float) (0.77);
		RGBs[2][25] = (float) (0.97);
		Dispersed[25] = 0;
		LeftRight[25] = (float) (1.0);

		ExitFace[26] = 3;
		Lengths[26] = 0.6f * LengthE;
		TypeStr[26] = "3875";
		RGBs[0][26] = (float) (0.95);
		RGBs[1][26] = (float) (0.86);
		RGBs[2][26] = (float) (0.26);
		Dispersed[26] = 1;

		ExitFace[27] = 7;
		Lengths[27] = 0.6f * LengthE;
		TypeStr[27] = "3875";
		RGBs[0][27] = (float) (0.95);
		RGBs[1][27] = (float) (0.86);
		RGBs[2][27] = (float) (0.26);
		LeftRight[27] = (float) (-1.0);
		Dispersed[27] = 1;

		ExitFace[28] = 4;
		Lengths[28] = 0.6f * LengthE;
		TypeStr[28] = "364";
		RGBs[0][28] = (float) (0.0);
		RGBs[1][28] = (float) (0.5);
		RGBs[2][28] = (float) (0.0);
		LeftRight[28] = (float) (-1.0);
		Dispersed[28] = 1;

		ExitFace[29] = 8;
		Lengths[29] = 0.3f * LengthE;
		TypeStr[29] = "RT7";
		RGBs[0][29] = (float) (0.21);
		RGBs[1][29] = (float) (0.77);
		RGBs[2][29] = (float) (0.97);
		Dispersed[29] = 0;
		LeftRight[29] = (float) (1.0);

		ExitFace[30] = 6;
		Lengths[30] = 0.25f * LengthE;
		TypeStr[30] = "RT8";
		RGBs[0][30] = (float) (0.21);
		RGBs[1][30] = (float) (0.77);
		RGBs[2][30] = (float) (0.97);
		LeftRight[30] = (float) (1.0);
		Dispersed[30] = 0;

		ExitFace[31] = 4;
		Lengths[31] = 0.2f * LengthE;
		TypeStr[31] = "RT9";
		RGBs[0][31] = (float) (0.21);
		RGBs[1][31] = (float) (0.77);
		RGBs[2][31] = (float) (0.97);
		Dispersed[31] = 0;

		ExitFace[32] = 8;
		Lengths[32] = 0.15f * LengthE;
		TypeStr[32] = "RT10";
		RGBs[0][32] = (float) (0.21);
		RGBs[1][32] = (float) (0.77);
		RGBs[2][32] = (float) (0.97);
		Dispersed[32] = 0;

		ExitFace[33] = 6;
		Lengths[33] = 0.1f * LengthE;
		TypeStr[33] = "RT11";
		RGBs[0][33] = (float) (0.21);
		RGBs[1][33] = (float) (0.77);
		RGBs[2][33] = (float) (0.97);
		LeftRight[33] = (float) (1.0);
		Dispersed[33] = 0;

		ExitFace[34] = 4;
		Lengths[34] = 0.05f * LengthE;
		TypeStr[34] = "RT12";
		RGBs[0][34] = (float) (0.21);
		RGBs[1][34] = (float) (0.77);
		RGBs[2][34] = (float) (0.97);
		Dispersed[34] = 0;

		// Like paths 0, 2, 6, 8 and 15, paths 35 to 38 and 43 to 46 set no colour and draw black;
		// path 39 sets only red.
		ExitFace[35] = 4;
		Lengths[35] = 0.6f * LengthE;
		TypeStr[35] = "3574";
		Dispersed[35] = 0;
		LeftRight[35] = (float) (-1.0);

		ExitFace[36] = 7;
		Lengths[36] = 0.6f * LengthE;
		TypeStr[36] = "3574";
		LeftRight[36] = (float) (1.0);
		Dispersed[36] = 0;

		ExitFace[37] = 6;
		Lengths[37] = 0.6f * LengthE;
		TypeStr[37] = "3574";
		LeftRight[37] = (float) (1.0);
		Dispersed[37] = 0;

		ExitFace[38] = 3;
		Lengths[38] = 0.4f * LengthE;
		TypeStr[38] = "38753";
		LeftRight[38] = (float) (-1.0);
		Dispersed[38] = 0;

		ExitFace[39] = 7;
		Lengths[39] = 0.4f * LengthE;
		TypeStr[39] = "38753";
		LeftRight[39] = (float) (1.0);
		Dispersed[39] = 0;
		RGBs[0][39] = 1;

		ExitFace[40] = 7;
		Lengths[40] = 0.6f * LengthE;
		TypeStr[40] = "3567";
		RGBs[0][40] = (float) (0.95);
		RGBs[1][40] = (float) (0.86);
		RGBs[2][40] = (float) (0.26);
		LeftRight[40] = (float) (-1.0);
		Dispersed[40] = 1;

		ExitFace[41] = 3;
		Lengths[41] = 0.6f * LengthE;
		TypeStr[41] = "3567";
		RGBs[0][41] = (float) (0.95);
		RGBs[1][41] = (float) (0.86);
		RGBs[2][41] = (float) (0.26);
		Dispersed[41] = 1;

		ExitFace[42] = 4;
		Lengths[42] = 0.6f * LengthE;
		TypeStr[42] = "3567";
		RGBs[0][42] = (float) (0.95);
		RGBs[1][42] = (float) (0.86);
		RGBs[2][42] = (float) (0.26);
		Dispersed[42] = 1;

		ExitFace[43] = 8;
		Lengths[43] = 0.6f * LengthE;
		TypeStr[43] = "3684";
		Dispersed[43] = 0;

		ExitFace[44] = 3;
		Lengths[44] = 0.6f * LengthE;
		TypeStr[44] = "3684";
		Dispersed[44] = 0;
		LeftRight[44] = (float) (-1.0);

		ExitFace[45] = 3;
		Lengths[45] = (0.3f) * LengthE;
		TypeStr[45] = "RT2r";
		Dispersed[45] = 0;
		LeftRight[45] = (float) (-1.0);

		ExitFace[46] = 7;
		Lengths[46] = (0.3f) * LengthE;
		TypeStr[46] = "RT3r";
		Dispersed[46] = 0;
		LeftRight[46] = (float) (1.0);


		// Every table DrawColumns reads has been filled for this frame.
		DrawColumns();
		if (!ToggleI) {
			fill(0f, 0f, 0f, 1.0f);
			// Drawn after the columns so it sits on top, and only while the correction is off.
			text("no incidence plane correction for Fresnel coefs.", 150, 60);
		}
	}

	/**
	 * col is 0 in draw, so this returns n0; each colour step adds dndcol = 1/300.
	 */
	public float refractiveindex() {
		return n0 + dndcol * col;
	}

	public float signum(float R2) {
		if (R2 > 0f) {
			return 1.0f;
		} else if (R2 < 0f) {
			return -1.0f;
		} else {
			return 0.0f;
		}
	}

	// Marsaglia polar method
	public float randomNormal() {
		// ra starts at 2 so the loop runs at least once; points outside the unit disc are redrawn,
		// about pi/4 of tries being kept. Only the deviate from r1 is returned.
		float r1 = 1, r2 = 1;
		float ra = 2;
		while (ra >= 1) {
			r1 = random(-1f, 1f);
			r2 = random(-1f, 1f);
			ra = r1 * r1 + r2 * r2;
		}
		return r1 * sqrt((-2.0f * log(ra)) / ra);
	}

	// hexagon corner j for prism rotation psi
	public float Px(int j, float psi) {
		// Corners lie on the unit circle 60 degrees apart, so j and j+6 coincide; psi 0 puts
		// corner 2 at (0, 1) and corner 3 at (0.866, 0.5), with y growing downward on screen.
		return -sin(psi - (j - 2) * PI / 3);
	}

	public float Py(int j, float psi) {
		return cos(psi - (j - 2) * PI / 3);
	}

	/**
	 * Folds a signed angle into 0..PI by magnitude for |th| up to 2*PI: -2.2 becomes 2.2, and
	 * 4*PI/3 ≈ 4.19 becomes 2*PI - 4.19 ≈ 2.09, printed as 120.0 degrees.
	 */
	public float DeflectionAngleReflection(float th) {
		float b;
		b = abs(th);
		if (b >= PI) {
			b = 2f * PI - b;
		}
		return b;
	}

	/**
	 * Draws the shadow band, then the prism hexagon, then one quad plus label for each path 1 to
	 * 46, so later shapes sit on top of earlier ones. Reads delta, LengthE and the tables filled
	 * by draw.
	 */
	public void DrawColumns() {


		// Shadow: corners 5 to 2 and the same corners shifted right by LengthE, closing a band
		// behind the prism.
		beginShape();
		// Stroke alpha 0 hides the outline.
		stroke(0, 0, 1, 0);
		fill(0.5f, 0.5f, 0.5f, 0.2f);
		vertex(XOffset + Scale * Px(5, delta), YOffset + Scale * Py(5, delta));
		vertex(XOffset + Scale * Px(4, delta), YOffset + Scale * Py(4, delta));
		vertex(XOffset + Scale * Px(3, delta), YOffset + Scale * Py(3, delta));
		vertex(XOffset + Scale * Px(2, delta), YOffset + Scale * Py(2, delta));
		vertex(XOffset + Scale * (Px(2, delta) + LengthE),
				YOffset + Scale * Py(2, delta));
		vertex(XOffset + Scale * (Px(3, delta) + LengthE),
				YOffset + Scale * Py(3, delta));
		vertex(XOffset + Scale * (Px(4, delta) + LengthE),
				YOffset + Scale * Py(4, delta));
		vertex(XOffset + Scale * (Px(5, delta) + LengthE),
				YOffset + Scale * Py(5, delta));
		endShape();

		text("shadow", XOffset + 15 + Scale * (Px(5, delta) + LengthE),
				YOffset + 10 + Scale * Py(5, delta));

		stroke(0, 0, 0, 0.5f);

		beginShape();
		stroke(0, 0, 0, 1);
		fill(0f, 0.5f, 1f, 0.5f);
		strokeWeight(1);
		// Seven vertices for six sides: corner 7 repeats corner 1 and closes the outline.
		for (nii = 1; nii <= 7; nii++) {
			vertex(XOffset + Scale * Px(nii, delta), YOffset + Scale
					* Py(nii, delta));
		}
		endShape();

		for (k = 1; k < 47; k++) {




			// Exit face f uses corners f-2 and f-1 as the start and end of its side.
			nii = ExitFace[k] - 2;
			// Unit side direction times 2; each side of a hexagon on the unit circle has length 1,
			// so a factor of 0.5 moves along a full side.
			vx = 2.0f * (Px(nii + 1, delta) - Px(nii, delta))
					/ sqrt(pow(Px(nii + 1, delta) - Px(nii, delta), 2.0f)
							+ pow(Py(nii + 1, delta) - Py(nii, delta), 2.0f));
			vy = 2.0f * (Py(nii + 1, delta) - Py(nii, delta))
					/ sqrt(pow(Px(nii + 1, delta) - Px(nii, delta), 2.0f)
							+ pow(Py(nii + 1, delta) - Py(nii, delta), 2.0f));

			// outgoing ray bundle
			beginShape();
			stroke(0, 0, 1, 0);
			// Opacity is pow(0.9*FF, exponentV): FF 0.86 at exponent 0.5 gives sqrt(0.774) ≈ 0.88,
			// and exponent 0 gives 1 for any weight.
			fill(RGBs[0][k], RGBs[1][k], RGBs[2][k],
					pow(0.9f * FresnelFactors[k], exponentV));
			// Quad corners: side start, the point 2*GF along the side, that point moved Lengths
			// along the deflection direction, and the side start moved the same way; LeftRight
			// mirrors the vertical part.
			vertex(XOffset + Scale * Px(nii, delta), YOffset + Scale
					* Py(nii, delta));
			vertex(XOffset + Scale
					* (Px(nii, delta) + vx * GeometricFactors[k]), YOffset
					+ Scale * (Py(nii, delta) + vy * GeometricFactors[k]));
			vertex(XOffset
					+ Scale
					* (Px(nii, delta) + vx * GeometricFactors[k] + Lengths[k]
							* cos(DeflectionAngles[k])),
					YOffset
							+ Scale
							* (Py(nii, delta) + vy * GeometricFactors[k]
									+ Lengths[k] * LeftRight[k]
									* sin(DeflectionAngles[k])));
			vertex(XOffset
					+ Scale
					* (Px(nii, delta) + Lengths[k] * cos(DeflectionAngles[k])),
					YOffset
							+ Scale
							* (Py(nii, delta) + Lengths[k] * LeftRight[k]
									* sin(DeflectionAngles[k])));
			endShape();

			// Only paths that carry light are labelled; a zero geometric or Fresnel factor skips
			// the text.
			if ((GeometricFactors[k] * FresnelFactors[k]) > 0) {
				textX = XOffset
						+ Scale
						* (Px(nii, delta) + vx * GeometricFactors[k] + Lengths[k]
								* cos(DeflectionAngles[k]));
				textY = YOffset
						+ Scale
						* (Py(nii, delta) + vy * GeometricFactors[k]
								+ Lengths[k] * LeftRight[k]
								* sin(DeflectionAngles[k]));
				if (Dispersed[k] == 1) {
					TypeStr[k] = TypeStr[k] + "(c)";
				}
				fill(RGBs[0][k], RGBs[1][k],
						RGBs[2][k], 1.0f);
				text(TypeStr[k], textX, textY + 10);
				fill(RGBs[0][k], RGBs[1][k],
						RGBs[2][k], 0.5f);
				// Second line shows the folded deflection angle in degrees with one decimal, at
				// half opacity.
				text(nf(abs(DeflectionAngleReflection(DeflectionAngles[k]))
						* 180.0f / PI, 0, 1), textX, textY + 20);
			}


		}

	}

	/**
	 * Other keys are ignored; the new setting takes effect on the next draw.
	 */
	public void keyPressed() {
		if (key == 'i') {
			ToggleI = !ToggleI;
		}
	}

	/**
	 * Launches the sketch by class name through PApplet.main, passing any command-line arguments
	 * after the name.
	 */
	public static void main(String[] args) {
		String[] appletArgs = new String[] { "HaloStatic" };
		if (args != null) {
			PApplet.main(concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
