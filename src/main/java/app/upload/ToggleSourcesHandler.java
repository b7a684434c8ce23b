/*
 * Click handler on the expand/collapse control of an upload view with several sources. The
 * toggle's filter visibility is its only state. When the filter is visible, a click collapses the
 * list to the first source; otherwise it expands the list to one row per source. Rows are rebuilt
 * through buildSourceRow on every click instead of being reused.
 */
package app.upload;

import java.util.Iterator;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

class ToggleSourcesHandler implements EventHandler {
    final ToggleableFilterPane toggle;
    final VBox sourceBox;
    final List sources;
    final UploadView view;
    ToggleSourcesHandler(UploadView view,ToggleableFilterPane toggle,VBox sourceBox,List sources) {
        this.view = view;
        this.toggle = toggle;
        this.sourceBox = sourceBox;
        this.sources = sources;
    }
    public void handleClick(@SuppressWarnings("exports") MouseEvent evt) {
        if (toggle.isFilterVisible()) {
            // collapse
            sourceBox.getChildren().clear();
            // sources must not be empty here. UploadView installs this handler only in its
            // multi-source branch.
            sourceBox.getChildren().add(view.buildSourceRow((String)sources.get(0)));
            toggle.hideFilter();
        } else {
            sourceBox.getChildren().clear();
            Iterator it = sources.iterator();
            while(it.hasNext()) {
                String p = (String)it.next();
                sourceBox.getChildren().add(view.buildSourceRow(p));
            }
            toggle.showFilter();
        }
    }

    @Override
    public void handle(Event event) {
        handleClick((MouseEvent)event);
    }
}
