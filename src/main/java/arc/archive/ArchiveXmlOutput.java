package arc.archive;

import app.upload.XmlOutput;

/**
 * XmlOutput subtype that adds no members of its own.
 */
public class ArchiveXmlOutput extends XmlOutput {
}
