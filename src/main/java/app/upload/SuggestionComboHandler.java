package app.upload;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;

/**
 * Turns an editable combo box into a paged suggestion list fed by DictionaryService. Released keys
 * reset paging and request terms for the typed text. SuggestionResponseHandler then fills items
 * and appends an "N more to be shown." label based on the cursor in source. Further pages load
 * when that label is pressed in a SuggestionCell, or when downward scrolling in the popup passes
 * the list's height. loadingMore is shared with the cell and the response handler; it stops
 * scroll-triggered requests until a response or a new scroll gesture clears it.
 */
public class SuggestionComboHandler  implements EventHandler {

    private final KeyCombination ctrlAKey = new KeyCodeCombination(KeyCode.A,KeyCombination.CONTROL_DOWN);
    private final KeyCombination metaAKey = new KeyCodeCombination(KeyCode.A,KeyCombination.META_DOWN);
    private final KeyCombination shortcutAKey = new KeyCodeCombination(KeyCode.A,KeyCombination.SHORTCUT_DOWN);
    private final String moreSuffix = " more to be shown.";

    ComboBox comboBox;
    /**
     * Paging cursor: an index of -1 means there is no further page; any other index is the offset
     * sent with the next request.
     */
    ListCursor source;
    /**
     * When false, every response resets selectedIndex to -1.
     */
    boolean preserveSelection = false;
    int selectedIndex;
    /**
     * Item count after the last response, not counting the load-more label. A response that
     * changes it re-shows the popup. Focus gain and Escape set it to 0, so the next non-empty
     * response always re-shows the popup.
     */
    int lastCount = 0;
    /**
     * Downward scroll carried over from earlier gestures; it is zero or negative.
     */
    private double scrollBase = 0.0;
    private double scrollDelta = 0.0;
    ObservableList items = FXCollections.observableArrayList();
    private ListView popupList;
    /**
     * Exact text of the label currently in items, needed to remove it by equality.
     */
    String loadMoreLabel = "Load more ...";
    boolean loadingMore = false ;

    public SuggestionComboHandler( ComboBox cb, ListCursor data ) {
        comboBox = cb;
        source = data;
        comboBox.setEditable(true);

        // This filter sees key presses before the editor does. Tab or Enter with the popup open
        // copies the first item into the editor and closes the popup. The key is consumed, so
        // neither the editor nor focus traversal receives it.
        comboBox.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if( ( event.getCode() == KeyCode.TAB || event.getCode() == KeyCode.ENTER ) && comboBox.isShowing() ) {
                if( !comboBox.getItems().isEmpty() ) {
                    comboBox.getEditor().setText( (String)comboBox.getItems().get(0) );
                }
                comboBox.hide();
                event.consume();
            }
            if( ctrlAKey.match(event) || metaAKey.match(event) || shortcutAKey.match(event) ) {
                comboBox.getEditor().selectAll();
            }
        });

        // Adopts the combo box's own list, so changes made through items, including those made by
        // SuggestionResponseHandler, appear in the popup. The initial empty list is dropped.
        items = comboBox.getItems() ;
        comboBox.setItems(items);
        if( source.getCount() > 0 ) {
            // With 42 known terms the label reads "42 more to be shown."; SuggestionCell matches
            // that suffix to make the label clickable.
            loadMoreLabel = source.getCount() + moreSuffix;
            items.add(loadMoreLabel );
        }

        // handleKey runs on key release, after the editor text has changed, so requests use the
        // new text.
        comboBox.setOnKeyReleased(this);
        comboBox.setOnShowing(event->{
            // The popup's ListView exists only once the skin has built it. It is therefore looked
            // up on first showing, its filters are added once, and the cast expects the default
            // ComboBoxListViewSkin.
            if( popupList == null  ) {
                popupList = (ListView)((ComboBoxListViewSkin)comboBox.getSkin()).getPopupContent();
                // A fixed cell height lets the scroll filter compute the list height as 25 times
                // the item count.
                popupList.setFixedCellSize(25);
                popupList.addEventFilter( ScrollEvent.SCROLL_STARTED, e -> {
                    // A new scroll gesture clears the flag, so scrolling can trigger a load again.
                    loadingMore =false;
                } );

                popupList.addEventFilter( ScrollEvent.SCROLL, e -> {
                    if( !loadingMore ) {
                        if( source.getIndex() != -1 ) {
                            // Downward scrolling gives negative deltas. With 8 items the height is
                            // 200. A carried base of -120 plus a gesture total of -90 gives -210,
                            // and since 210 >= 200 the next page is requested.
                            double delta = e.getTotalDeltaY();
                            scrollDelta = scrollBase + delta ;
                            double height = popupList.getFixedCellSize() * comboBox.getItems().size();
                            if( ( scrollDelta * -1 ) >= height ) {
                                loadingMore = true;
                                requestSuggestions();
                                e.consume();
                            }
                        }
                    }
                } );

                popupList.addEventFilter( ScrollEvent.SCROLL_FINISHED, e->{
                    // The gesture total is carried into the next gesture. A positive (upward)
                    // total is clamped to zero, so scrolling up never pushes the next load further
                    // away.
                    scrollBase = scrollDelta;
                    scrollDelta = 0;
                    if( scrollBase > 0f) {
                        scrollBase =0f;
                    }
                } );
            }
        });

        // Binds both ways, so the typed text is the combo box's value and setting the value
        // changes the text.
        comboBox.valueProperty().bindBidirectional(comboBox.getEditor().textProperty());
        comboBox.focusedProperty().addListener( (e,o,n) -> {
            if( n != null && n.booleanValue() ) {
                // Resetting on focus gain makes the first response after focus re-show the popup.
                lastCount = 0;
            }
        } );

        // Every cell is a SuggestionCell sharing this handler, so the load-more label can trigger
        // requestSuggestions.
        comboBox.setCellFactory( listView -> new SuggestionCell(this) );
    }


    /**
     * Decides for each released key whether to fetch. Select-all and Escape are handled and
     * consumed. Up and Down drop the load-more label, so arrow navigation only reaches terms.
     * Caret and modifier keys do nothing. Any other key, typed characters included, resets paging
     * and requests terms for the current text.
     */
    public void handleKey(KeyEvent e) {

        if( ctrlAKey.match(e) || metaAKey.match(e) || shortcutAKey.match(e) ) {
            comboBox.getEditor().selectAll();
            e.consume();
            return;
        }
        if( e.getCode() == KeyCode.ESCAPE ) {
            lastCount = 0;
            e.consume();
            return;
        }

        if( e.getCode() == KeyCode.UP ) {
            items.remove( loadMoreLabel );
            return;
        }
        if( e.getCode() == KeyCode.DOWN ) {
            if( !comboBox.isShowing() ) {
                // Down also opens the popup when it is closed.
                comboBox.show();
            }
            items.remove( loadMoreLabel );
            return;
        }

        if( e.getCode() == KeyCode.BACK_SPACE ) {
            resetPaging();
        } else if ( e.getCode() == KeyCode.DELETE  ) {
            resetPaging();
        } else if ( e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT ) {
            // Caret movement leaves the text unchanged, so nothing is fetched.
            return;
        } else if ( e.isControlDown() || e.getCode() == KeyCode.HOME || e.getCode() == KeyCode.END || e.getCode() == KeyCode.META
                || e.getCode() == KeyCode.SHORTCUT || e.getCode() == KeyCode.CONTROL || e.getCode() == KeyCode.ENTER
                || e.getCode() == KeyCode.ALT || e.getCode() == KeyCode.SHIFT ||  e.getCode() == KeyCode.COMMAND
                || e.getCode() == KeyCode.TAB ) {
            // Reached for any key with Control held, and for Home, End, modifier, Enter and Tab
            // keys; the list is left as it is.
            return;
        }
        resetPaging();
        requestSuggestions();
    }

    /**
     * Clears the carried scroll and resets the source cursor, so a new query starts without scroll
     * carried over from the previous list.
     */
    private void resetPaging() {
            source.reset();
            scrollBase = 0;
            scrollDelta = 0;
    }

    void requestSuggestions() {
        try {
            // The query is the editor text. The offset is the cursor index when a next page
            // exists, otherwise source.getSize(). The reply goes to a new
            // SuggestionResponseHandler. Any throwable is swallowed, so the list stays as it was.
            DictionaryService.getInstance().requestDictionaryDescription(source.getName(), comboBox.getEditor().getText(), source.getIndex() != -1 ? source.getIndex() : source.getSize(), new SuggestionResponseHandler(this));
        } catch( Throwable x) {
        }
    }

    @Override
    public void handle(Event event) {
        handleKey((KeyEvent) event);
    }
}
