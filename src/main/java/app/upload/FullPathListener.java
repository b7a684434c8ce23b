/*
 * Listens to a boolean toggle. When it turns on, the listener sets the UploadPanel's upload path
 * to the file named in the panel's path field; when it turns off, the path is set to null. In both
 * cases the tooltip is updated to match. The old and new values are cast to Boolean, so the
 * listener must be attached to a Boolean property.
 */
package app.upload;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tooltip;

class FullPathListener implements ChangeListener {

	final Tooltip tooltip;
	final UploadPanel owner;

	FullPathListener(UploadPanel owner, Tooltip tooltip) {
		this.owner = owner;
		this.tooltip = tooltip;
	}

	public void onPathToggle(ObservableValue value, Boolean oldState, Boolean newState) {
		owner.rememberPath = newState;
		if (owner.rememberPath) {
			File f = new File(owner.pathField.getText());
			owner.setUploadPath(f);
			tooltip.setText(
					"The upload will include information on the full path " + owner.uploadPath);
		} else {
			owner.setUploadPath((File) null);
			tooltip.setText(
					"Whether the original path context for uploaded files should be requested from the client.");
		}
	}

	@Override
	public void changed(ObservableValue value, Object oldState, Object newState) {
		onPathToggle(value, (Boolean) oldState, (Boolean) newState);
		return;
	}

}
