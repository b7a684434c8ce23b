package app.upload;

/**
 * Action defines an interface for executing an action.
 */
public interface Action {

	/**
	 * execute triggers the runtime action.
	 */
	public void execute();

}
