/*
 * A help icon button; the sized version makes the button 4 pixels larger than the icon, so size 14
 * gives 18.
 */
package app.upload;

public class HelpButton extends IconButton {

	public HelpButton() {
		super(new HelpIcon());
	}
	
	public HelpButton(int size) {
		super(new HelpIcon(size), size + 4);
	}
}
