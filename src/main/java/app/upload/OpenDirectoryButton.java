/*
 * An open-directory icon button; the sized version caps only its height, at size plus 8.
 */
package app.upload;

public class OpenDirectoryButton extends IconButton {

	public OpenDirectoryButton() {
		super(new OpenDirectoryIcon());
	}
	
	public OpenDirectoryButton(int size) {
		super(new OpenDirectoryIcon(size));
		setMaxHeight(size + 8); 
	}
}
