package controlP5;

/**
 * Stand-in for the ControlP5 library's caption label: a slider's caption text, shown upper-cased
 * unless toUpperCase(false) was called.
 */
public class Label {

	String text;
	boolean upperCase = true;

	Label(String text) {
		this.text = text;
	}

	public Label toUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
		return this;
	}

	String shown() {
		return upperCase ? text.toUpperCase() : text;
	}
}
