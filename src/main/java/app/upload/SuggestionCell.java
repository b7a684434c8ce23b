/*
 * List cell for the suggestion combo box popup. A cell whose text contains " more to be shown."
 * becomes a load-more trigger: pressing it asks the handler for the next page and keeps the popup
 * open.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.input.MouseEvent;

class SuggestionCell extends ListCell {
        final  SuggestionComboHandler owner;

        // One filter, added only while the cell shows the label: cells are reused for other items.
        final EventHandler<MouseEvent> loadMore = this::loadMore;

SuggestionCell( final SuggestionComboHandler _owner) {
            super();
            owner = _owner;
        }

public void updateCell(String item, boolean empty) {
            super.updateItem(item, empty );
            // The filter is removed first on every update because a reused cell may have shown the
            // label before. Removing a filter that was never added has no effect.
            removeEventFilter( MouseEvent.MOUSE_PRESSED, loadMore );
            if( empty ) {
                setText(null);
            } else {
                if( item.contains(" more to be shown.") ) {
                    addEventFilter( MouseEvent.MOUSE_PRESSED, loadMore );
                    setText(item);
                } else {
                    setDisable(false);
                    setText(item);
                }
            }
        }

private void loadMore(MouseEvent e) {
            // While set, the popup's scroll filter does not request another page; the response
            // handler clears the flag.
            owner.loadingMore = true;
            owner.requestSuggestions();
            owner.comboBox.show();
            // Consumed so the press does not reach the cell's own mouse handling.
            e.consume();
        }

@Override
public void updateItem(Object item, boolean empty) {
            updateCell( (String)item, empty);
        }
    }
