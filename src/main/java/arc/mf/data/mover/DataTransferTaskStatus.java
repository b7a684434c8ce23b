/*
 * States a data transfer task moves through, from READY to an end state.
 */
package arc.mf.data.mover;

public enum DataTransferTaskStatus {
	READY, STARTING, RUNNING, COMPLETED, STOPPED, ERROR
}
