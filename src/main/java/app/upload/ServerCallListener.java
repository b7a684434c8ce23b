package app.upload;

/**
 * The listener for server calls - so we can manage connection 
 * closing.
**/
class ServerCallListener implements TransactionListener {
	final ServerCall call;

	ServerCallListener(ServerCall call) {
		this.call = call;
	}
	
  @Override
  public void onBegin(TransactionMarker serverPid) {
		call.serverSession = serverPid;
  }

  @Override
  public void onEnd(TransactionMarker serverPid) {
  	// Closing waits for the transaction end: a call closed mid-transaction drops its connection
  	// only once the transaction finishes.
  	if (call.closed)
  		call.disconnect();
  } 
}
