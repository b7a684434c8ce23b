/*
 * Plain set of five download outcome constants with no behaviour.
 */
package arc.mf.data.mover.transfer.operation;

public enum DownloadCompletionStatus {
    OK, ASSET_NOT_FOUND, CONTENT_MISSING, NO_CONTENT, ASSET_NOT_FOUND_SKIP
}
