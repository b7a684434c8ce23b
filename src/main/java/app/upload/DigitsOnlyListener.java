/*
 * Change listener that keeps BrowserController.pageField numeric by removing every non-digit
 * character from each new value.
 */
package app.upload;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DigitsOnlyListener  implements ChangeListener<String> {

    final BrowserController owner;
    DigitsOnlyListener(BrowserController owner) {
        this.owner = owner;
    }

    public void filterDigits(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        if (!newValue.matches("\\d*")) {
            // Setting the text fires this listener again with the cleaned value, which then
            // matches and stops. For example, "1a2" becomes "12", and an empty string is left as
            // it is.
            owner.pageField.setText(newValue.replaceAll("[^\\d]", ""));
        }
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        filterDigits(observable, oldValue, newValue);
    }

}
