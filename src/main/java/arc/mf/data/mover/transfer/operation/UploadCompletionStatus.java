/*
 * Plain set of three upload outcome constants with no behaviour.
 */
package arc.mf.data.mover.transfer.operation;

public enum UploadCompletionStatus {

    OK, UNCHANGED, NOT_FOUND
}
