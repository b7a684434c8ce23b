/*
 * Transfer listener that answers each new transfer task by showing that task's page in the main
 * window it was given.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

public class ForwardingListener
	implements TransferListener3
{

	//////////////////////////////// FIELDS ////////////////////////////////////

	final MainWindow mainWindow;

	final DataMoverInstance instance;

	//////////////////////////////// OPERATIONS ////////////////////////////////

	public ForwardingListener(DataMoverInstance instance, MainWindow mainWindow)
	{
		super();
		this.instance = instance;
		this.mainWindow = mainWindow;
	}

	@Override
	public void onTransfer(TransferTask task)
	{
		mainWindow.showPage(task);
	}

}
