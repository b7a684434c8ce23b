/*
 * Launch handler that routes activation to the static bringToFront of DataMoverInstance and passes
 * each launch argument to its invitation handler.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

public class InstanceCallbacks
	implements LaunchHandler
{

	//////////////////////////////// FIELDS ////////////////////////////////////

	final DataMoverInstance instance;

	//////////////////////////////// OPERATIONS ////////////////////////////////

	public InstanceCallbacks(DataMoverInstance instance)
	{
		super();
		this.instance = instance;
	}

	@Override
	public void onActivate()
	{
		// Activation runs DataMoverInstance.bringToFront.
		DataMoverInstance.bringToFront();
	}

	@Override
	public void onLaunch(java.lang.String argument)
	{
		// The argument is handed on exactly as received.
		DataMoverInstance.handleInvitation(argument);
	}

}
