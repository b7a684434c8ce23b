package app.upload;

/** The monitor of a call, under the name the callers use: the same as TransferMonitor. */
public interface CallOptions extends TransferMonitor {
}
