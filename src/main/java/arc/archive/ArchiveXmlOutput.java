package arc.archive;

import app.upload.SettingsWriter;

/**
 * XML writer (SettingsWriter) subtype that adds no members of its own.
 */
public class ArchiveXmlOutput extends SettingsWriter {
}
