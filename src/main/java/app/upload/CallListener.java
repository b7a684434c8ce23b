package app.upload;

/** Follows one service call; handed on to the client's ticket and resource handling. */
public interface CallListener {
}
