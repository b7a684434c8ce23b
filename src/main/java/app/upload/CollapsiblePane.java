/*
 * A VBox with a clickable header row above a content region that slides open and shut. Clicking
 * the header or its chevron button flips the expanded flag and drives an ExpandCollapseAnimator.
 * The animator moves the content's max height between zero and the height the content had at
 * construction. The pane's own max height is bound to the content's max height plus the header
 * height, so the pane grows and shrinks with the animation.
 */
package app.upload;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class CollapsiblePane extends VBox {

    private HBox header = new HBox(10);
    private Region content;
    private IconButton toggleButton;

    private boolean expanded = false;

    private double contentHeight;
    private ExpandCollapseAnimator animator;

    public CollapsiblePane( Pane headerItems, Region content ) {
        setSpacing(5);
        // Header items are capped at 24 pixels high.
        headerItems.setMaxHeight(24);
        layout(headerItems, content);
    }

    private void layout( Pane headerItems , Region content ) {
        this.content = content;

        // The content's max height at construction becomes the expanded height for every
        // animation. Callers must set it to a real height first, because the default computed-size
        // marker is not a height.
        contentHeight = this.content.getMaxHeight();

        this.content.setMaxHeight(0);

        HBox.setHgrow(header, Priority.ALWAYS);
        header.setAlignment(Pos.CENTER_LEFT);
        header.setCursor(Cursor.HAND);

        toggleButton = new IconButton( new ChevronIcon( 12 ,7  ) );
        animator = new ExpandCollapseAnimator( this.content, contentHeight, toggleButton );

        header.setOnMouseClicked( event -> {
            if(expanded) {
                collapse();
            } else {
                expand();
            }
            event.consume();
        });

        // The chevron sits inside the header, so its click is consumed here; otherwise it would
        // bubble up to the header and toggle a second time.
        toggleButton.setOnMouseClicked( event -> {
            if(expanded) {
                collapse();
            } else {
                expand();
            }
            event.consume();
        });

        header.getChildren().addAll( headerItems, toggleButton );
        this.maxHeightProperty().bind( this.content.maxHeightProperty().add(header.heightProperty()) );

        // While hidden and unmanaged, the collapsed content takes no layout space. expand() and
        // collapse() switch both flags together with the animation.
        this.content.setVisible(false);
        this.content.setManaged(false);
        this.content.setMaxHeight(0);
        this.expanded = false ;

        this.getChildren().addAll(header, this.content);
    }

    private void expand() {
        expanded = true;
        animator.expand();
        content.setVisible(true);
        content.setManaged(true);
    }

    private void collapse() {
        expanded = false;
        animator.collapse();
        content.setVisible(false);
        content.setManaged(false);
    }

}
