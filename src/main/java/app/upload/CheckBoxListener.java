/*
 * Listens to a TriStateRow check box's selected property: every change clears the indeterminate
 * state and passes the new selection to the row's entry through onBusy.
 */
package app.upload;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class CheckBoxListener implements ChangeListener {

    final TriStateRow row;

    CheckBoxListener(TriStateRow row) {
        this.row = row;
    }

    public void onChanged(ObservableValue observableValue, Boolean before, Boolean now) {
        row.checkBox.setIndeterminate(false);
        row.item.onBusy(now);
    }

    public void changed(ObservableValue observableValue, Object o, Object t1) {
        // Values arrive untyped and are cast, since the property holds Booleans.
        onChanged(observableValue, (Boolean) o, (Boolean) t1);
    }
}
