/*
 * Table row model that exposes one error text as an observable property.
 */
package arc.mf.data.mover;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

public class TaskErrorEntry {
	private StringProperty error;
	
   	public ObservableValue errorProperty() {
		return error;
	}
}
