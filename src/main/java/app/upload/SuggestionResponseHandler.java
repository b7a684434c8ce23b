/*
 * Applies one dictionary response to the owning SuggestionComboHandler. It maps term elements to
 * strings, then appends them for a paged request or replaces the list otherwise. It re-shows the
 * popup when the count changes and stores the next cursor, adding an "N more to be shown." label
 * when terms remain. A response without a dictionary element changes nothing.
 */
package app.upload;

import java.util.List;

class SuggestionResponseHandler implements  ResultHandler {

    final SuggestionComboHandler owner;


    SuggestionResponseHandler( final SuggestionComboHandler _owner) {
        owner = _owner;
    }

@Override
public void onResult(XmlElement result, OutputTarget controller) {
        List newData;

        if (result.hasElement("dictionary")) {
            // The old label is removed first, so new terms follow the earlier ones and only one
            // label remains.
            owner.items.remove(owner.loadMoreLabel);
            newData = result.mapElements("dictionary/term", new TermMapper(this));
            if (newData != null) {
                // The index still holds the offset the request was sent with. If it is not -1 this
                // is a further page and is appended; if it is -1 this is a fresh query and
                // replaces all items.
                if(owner.source.getIndex() != -1) {
                    if(owner.items!= null) {
                        owner.items.addAll(newData);
                    } else {
                        owner.items = owner.comboBox.getItems();
                        owner.items.addAll(newData);
                    }
                } else {
                    owner.items.setAll(newData);
                }
                if(owner.items.size() == 0){
                    owner.comboBox.hide();
                } else if ( owner.items.size() != owner.lastCount ) {
                    // Hiding and showing again reopens the popup for the new count. The label is
                    // not yet added at this point, so lastCount counts terms only.
                    owner.comboBox.hide();
                    owner.comboBox.show();
                }
                owner.lastCount = owner.items.size();
                XmlElement cursor = result.getElement("dictionary/cursor");
                if (cursor != null) {
                    int remaining = cursor.getInt("remaining");
                    // remaining 15 with next 40 stores index 40, count 15 and the label "15 more
                    // to be shown."; remaining 0 stores -1, which ends paging.
                    int next = remaining > 0 ? cursor.getInt("next") : -1;
                    owner.source.setIndex(next);
                    owner.source.setCount(remaining);
                    if (remaining > 0) {
                        owner.loadMoreLabel = remaining + " more to be shown.";
                        owner.items.add(owner.loadMoreLabel);
                    }
                }
                if (!owner.preserveSelection) {
                    owner.selectedIndex = -1;

                }
            } else {
                owner.items.clear();
                owner.comboBox.hide();
            }
            // Clearing the flag lets the popup's scroll filter request pages again.
            owner.loadingMore = false;
        }
    }

@Override
public boolean handleError(Throwable t) {
        return false;
    }

}
