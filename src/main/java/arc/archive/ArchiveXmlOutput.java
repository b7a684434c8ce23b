package arc.archive;

import app.upload.SettingsWriter;

/**
 * XML writer (SettingsWriter) subtype that adds no members of its own.
 */
public class ArchiveXmlOutput extends SettingsWriter {

    /**
     * Checked exception with only the implicit no-argument constructor.
     */
    public static class ExInvalidType extends Exception {
    }
}
