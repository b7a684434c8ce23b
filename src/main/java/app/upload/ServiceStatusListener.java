/*
 * Callbacks from ServiceStatusMonitor: abort on cancel, each polled status, and completion on
 * stop.
 */
package app.upload;

import arc.mf.client.ServiceStatus;

public interface ServiceStatusListener {

    public void onAbort();

    public void onStatus(ServiceStatus serviceStatus);

    public void onComplete();
}
