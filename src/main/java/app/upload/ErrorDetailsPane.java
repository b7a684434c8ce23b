/*
 * Horizontal row pairing an error message label with a details link that is visible only while a
 * non-null Throwable is set. Clicking the link hands the pane to DetailsClickHandler, which opens
 * that Throwable.
 */
package app.upload;

import javafx.scene.layout.HBox;

public class ErrorDetailsPane extends HBox {
    private ErrorLabel message;
    private FixedSizePane detailsLink;
    /**
     * Package-visible so DetailsClickHandler can read it when clicked; clear resets it to null.
     */
    Throwable error;

    public ErrorDetailsPane() {
        buildLayout();
    }

    public ErrorDetailsPane(String text, Throwable error) {
        buildLayout();
        setError(text, error);
    }

    private void buildLayout() {
        message = new ErrorLabel();

        detailsLink = new FixedSizePane(16);
        detailsLink.setTooltip("Display more detailed " +
            "information");
        detailsLink.setOnMouseClicked(new DetailsClickHandler(this));
        detailsLink.setVisible(false);

        setSpacing(10.0);
        getChildren().addAll(message, detailsLink);
    }

    public void clear() {
        message.setText("");
        error = null;
        detailsLink.setVisible(false);
    }

    /**
     * Hides the link but keeps whatever error was stored before, unlike clear.
     */
    public void setMessage(String text) {
        message.setText(text);
        detailsLink.setVisible(false);
    }

    public void setError(String text, Throwable error) {
        message.setText(text);
        if (error == null) {
            detailsLink.setVisible(false);
        } else {
            detailsLink.setVisible(true);
        }
        this.error = error;
    }
}
