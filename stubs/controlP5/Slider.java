package controlP5;

import processing.core.PApplet;

/**
 * Stand-in for the ControlP5 library's Slider: a horizontal box whose value stays within its range
 * and is handed to the sketch's public method of the slider's name.
 */
public class Slider {

	PApplet papplet;
	String name;
	float min, max, value;
	int x, y, width, height;
	Label caption;

	Slider(PApplet papplet, String name, float min, float max, float value,
			int x, int y, int width, int height) {
		this.papplet = papplet;
		this.name = name;
		this.min = min;
		this.max = max;
		this.value = PApplet.constrain(value, min, max);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		caption = new Label(name);
	}

	public Label captionLabel() {
		return caption;
	}

	public Slider setCaptionLabel(String text) {
		caption.text = text;
		return this;
	}

	public Slider setValue(float v) {
		value = PApplet.constrain(v, min, max);
		try {
			// Only a public method of this name is reached, and a missing one throws; ControlP5
			// also plugs to a field of that name and skips a missing target.
			papplet.getClass().getMethod(name, float.class).invoke(papplet, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("slider " + name + " reaches no method " + name + "(float)", e);
		}
		return this;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx <= x + width && my >= y && my <= y + height;
	}

	void setValueAt(int mx) {
		setValue(min + (max - min) * (mx - x) / width);
	}

	void draw() {
		papplet.fill(0, 45, 90);
		papplet.rect(x, y, width, height);
		papplet.fill(0, 116, 217);
		papplet.rect(x, y, width * (value - min) / (max - min), height);
		papplet.fill(255);
		papplet.text(PApplet.nf(value, 0, 2), x + 3, y + height / 2 + 4);
		papplet.text(caption.shown(), x + width + 4, y + height / 2 + 4);
	}
}
