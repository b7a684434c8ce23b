/*
 * Callback that gets the base name and the file a RollingFileOutputStream is leaving when it
 * switches files.
 */
package app.upload;

import java.io.File;

public interface RolloverHandler {
	public void onRollover(String baseName, File currentFile);
}
