package app.upload;

/**
 * Listener added to keep-alive calls: marks the session connected when a
 * result arrives and disconnected when an error occurs.
**/
class ClientCallListener implements ResultHandler {
  final KeepAliveTask task;
	
  ClientCallListener(KeepAliveTask task) {
  	this.task = task;
  }

  @Override
  public void onResult(XmlElement result, OutputTarget sink) {
  	task.session.markConnected();
  }
  
  @Override
  public boolean handleError(Throwable t) {
  	task.session.onDisconnected();
  	// Returning true reports the error as handled; ServerCall.notifyError passes this value back
  	// to its caller.
  	return true;
  }
}
