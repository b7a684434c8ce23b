/*
 * Timer task that ends the whole process with exit status zero when it runs, so scheduling it
 * shuts the data mover down after the timer's delay.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

import java.util.TimerTask;

public class ExitTask
	extends TimerTask
{

	//////////////////////////////// FIELDS ////////////////////////////////////

	final DataMoverInstance instance;

	//////////////////////////////// OPERATIONS ////////////////////////////////

	public ExitTask(DataMoverInstance instance)
	{
		super();
		this.instance = instance;
	}

	@Override
	public void run()
	{
		System.exit (0);
	}

}
