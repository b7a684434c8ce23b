/*
 * A minus icon button; the sized version is 4 pixels larger than its icon.
 */
package app.upload;

public class MinusButton extends IconButton {

	public MinusButton() {
		super(new MinusIcon());
	}
	
	public MinusButton(int size) {
		super(new MinusIcon(size), size + 4);
	}
}
