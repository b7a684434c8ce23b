package arc.archive;

/**
 * Checked exception with only the implicit no-argument constructor.
 */
public class ArchiveXmlOutput$ExInvalidType extends Exception {
}
