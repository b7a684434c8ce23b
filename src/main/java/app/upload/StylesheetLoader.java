/*
 * Replaces a scene's stylesheets with one classpath resource by copying it into the settings temp
 * directory and adding the copied file's URI.
 */
package app.upload;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javafx.scene.Scene;

/**
 * The resource name passed to applyStylesheet is looked up through this class's classloader.
 */
public class StylesheetLoader {
    public static void applyStylesheet(Scene scene, String resourceName) {
        URL url = StylesheetLoader.class.getResource(resourceName);
        // A missing resource returns before the clear, so the scene keeps its current stylesheets.
        if (url == null) {
            return;
        }

        // Cleared before the copy, so a failure below leaves the scene with no stylesheets at all.
        scene.getStylesheets().clear();

        try {
            File tmpDir = DataMoverSettings.getTmpDir();
            tmpDir.mkdirs();

            int separator = resourceName.lastIndexOf('/');
            // Keeps the text after the last slash: "/css/dark.css" gives "dark.css", and a name
            // without a slash is used whole, since -1 + 1 is 0.
            String localName = resourceName.substring(separator + 1);
            File file = new File(tmpDir, localName);

            InputStream in = url.openStream();
            try {
                StreamCopy.copyToFile(in, file);
            } finally {
                in.close();
            }

            scene.getStylesheets().add(file.toURI().toString());
        } catch (Throwable t) {
            // ignore
        }
    }
}
