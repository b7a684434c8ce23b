/*
 * Builds a grey panel with rounded corners for a Licence. The licence title forms the header, and
 * the terms appear in white text below a separator as the body of a CollapsiblePane.
 */
package app.upload;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class MessagePanel extends VBox {

    public MessagePanel(Licence l) {

        setSpacing(5.0);
        setPadding(new Insets(5.0));

        // Fill colour 118,118,118 with a 3px corner radius, placed flush to the panel's edges.
        BackgroundFill bf = new BackgroundFill(Color.rgb(118, 118, 118), new CornerRadii(3.0), Insets.EMPTY);
        Background b = new Background(bf);
        setBackground(b);

        // Title
        HBox header = new HBox();
        HBox.setHgrow(header, Priority.ALWAYS);
        Label titleLabel = new Label(l.getTitle());
        header.getChildren().add(titleLabel);

        // Message
        VBox messageBox = new VBox(5.0);
        TextFlow flow = new TextFlow();
        Text t = new Text(l.getTerms());
        t.setFill(Color.WHITE);
        flow.getChildren().add(t);
        messageBox.getChildren().addAll(new Separator(), flow);
        // The terms flow and its box are both capped at zero height, so only the header takes
        // space when the panel is first laid out.
        flow.setMaxHeight(0);
        messageBox.setMaxHeight(0);

        CollapsiblePane detailsPane = new CollapsiblePane(header, messageBox);
        getChildren().add(detailsPane);
    }
}
