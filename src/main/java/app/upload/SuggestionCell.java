package app.upload;

import javafx.scene.control.ListCell;
import javafx.scene.input.MouseEvent;

class SuggestionCell extends ListCell {
        final  SuggestionComboHandler owner;

SuggestionCell( final SuggestionComboHandler _owner) {
            super();
            owner = _owner;
        }

public void updateCell(String item, boolean empty) {
            super.updateItem(item, empty );
            if( empty ) {
                setText(null);
            } else {
                // The label is matched by the suffix the handler uses. Pressing it fetches the
                // next page and keeps the popup open instead of selecting the label.
                if( item.contains(" more to be shown.") ) {
                    addEventFilter( MouseEvent.MOUSE_PRESSED, e -> {
                        owner.loadingMore = true;
                        owner.requestSuggestions();
                        owner.comboBox.show();
                        e.consume();
                    } );
                    setText(item);
                } else {
                    setDisable(false);
                    setText(item);
                }
            }
        }

@Override
public void updateItem(Object item, boolean empty) {
            // Items are strings, so this only casts and delegates.
            updateCell( (String)item, empty);
        }
    }
