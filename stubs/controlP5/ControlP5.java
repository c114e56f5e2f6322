package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Stand-in for the ControlP5 library, which no package registry serves: it keeps the sketch's
 * sliders, draws them after every draw() and lets the mouse set them.
 */
public class ControlP5 {

	PApplet papplet;
	ControlFont font;
	ArrayList<Slider> sliders = new ArrayList<Slider>();
	Slider active;

	public ControlP5(PApplet papplet) {
		this.papplet = papplet;
		papplet.registerMethod("draw", this);
		papplet.registerMethod("mouseEvent", this);
	}

	public void setControlFont(ControlFont font) {
		this.font = font;
	}

	public Slider addSlider(String name, float min, float max, float value,
			int x, int y, int width, int height) {
		Slider s = new Slider(papplet, name, min, max, value, x, y, width,
				height);
		sliders.add(s);
		return s;
	}

	public void draw() {
		papplet.pushStyle();
		papplet.colorMode(PApplet.RGB, 255);
		papplet.rectMode(PApplet.CORNER);
		papplet.noStroke();
		papplet.textAlign(PApplet.LEFT);
		// With no font set this fails, whereas ControlP5 itself draws in a default font.
		papplet.textFont(font.font);
		for (Slider s : sliders) {
			s.draw();
		}
		papplet.popStyle();
	}

	public void mouseEvent(MouseEvent e) {
		if (e.getAction() == MouseEvent.PRESS) {
			active = null;
			for (Slider s : sliders) {
				if (s.inside(e.getX(), e.getY())) {
					active = s;
				}
			}
		}
		if (active != null
				&& (e.getAction() == MouseEvent.PRESS || e.getAction() == MouseEvent.DRAG)) {
			active.setValueAt(e.getX());
		}
		if (e.getAction() == MouseEvent.RELEASE) {
			active = null;
		}
	}
}
