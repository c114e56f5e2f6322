package controlP5;

import processing.core.PFont;

/**
 * Stand-in for the ControlP5 library's ControlFont, which no package registry serves: it only
 * holds the font that the sliders draw their text in.
 */
public class ControlFont {

	PFont font;

	public ControlFont(PFont font) {
		this.font = font;
	}
}
