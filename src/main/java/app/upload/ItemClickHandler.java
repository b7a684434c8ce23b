/*
 * Handles clicks on a path button in the BrowserController's breadcrumb box. A primary click
 * navigates to the ProgressGroup stored as the button's user data and moves the selection to that
 * button. A double click also trims the trail that follows it.
 */
package app.upload;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class ItemClickHandler implements EventHandler<MouseEvent> {

    final SelectableButton row;
    final BrowserController owner;

    ItemClickHandler(BrowserController owner, SelectableButton row) {
        this.owner = owner;
        this.row = row;
    }

    public void handleClick(MouseEvent evt) {

        // A single click on the already selected button does nothing. A second click still passes
        // this check, so the trail can be trimmed.
        if (owner.currentPathButton.equals(row) && evt.getClickCount() < 2 ) {
            return;
        }

        // Every path button is expected to carry a ProgressGroup as its user data; the cast
        // depends on it.
        ProgressGroup up = (ProgressGroup) row.getUserData();
        if (evt.getButton().equals(MouseButton.PRIMARY)) {
            owner.navigateTo(up);
            owner.currentPathButton.deselect();
            owner.currentPathButton = row;
            row.select();
            
            // A double click drops every path entry after this one
            if (evt.getClickCount() == 2) {
                // Nodes are collected first and removed after the loop, because the loop iterates
                // the same children list. For example, with buttons A, B, C and D, a double click
                // on B removes C and D.
                boolean found = false;
                List<Node> remove = new ArrayList<>();
                for (Node n : owner.pathBox.getChildren()) {
                    if (found) {
                        remove.add(n);
                    } else if (n.equals(row)) {
                        found = true;
                    }
                }
                owner.pathBox.getChildren().removeAll(remove);
            }
        }
    }

    @Override
    public void handle(MouseEvent evt) {
        handleClick(evt);
    }
}
