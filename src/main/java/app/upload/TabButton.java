/*
 * Tab button: an icon above a name label above a small dot marking the active tab, with a count
 * badge stacked over them in a StackPane and shifted up and right of center.
 */
package app.upload;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

public class TabButton extends HBox {

    private Circle activeDot;

    public TabButton(String name, String resourcePath, CountBadge badge) {

        VBox vbox = new VBox();
        // resourcePath is resolved through MainWindow's class and must exist, since getResource
        // returns null for a missing resource and toExternalForm would then throw.
        ImageView iconView = new ImageView(new Image(MainWindow.class.getResource(resourcePath).toExternalForm()));
        Label label = new Label(name);
        label.getStyleClass().add("icon-label");
        vbox.setSpacing(5);
        vbox.setAlignment(Pos.CENTER);
        activeDot = new Circle();
        activeDot.setRadius(3);
        activeDot.getStyleClass().add("icon-active-dot");
        // Hidden until setActive(true); TaskTabs keeps it shown on one tab at a time.
        activeDot.setVisible(false);
        vbox.getChildren().addAll(iconView, label, activeDot);
        StackPane.setAlignment(vbox, Pos.CENTER);

        StackPane stackPane = new StackPane();

        // Shifting 22 pixels right and 10 up places the badge at the upper right of the centered
        // icon.
        badge.setTranslateX(22);
        badge.setTranslateY(-10);
        stackPane.getChildren().addAll(vbox, badge);

        setAlignment(Pos.CENTER);
        getChildren().add(stackPane);
    }

    public void setActive(boolean active) {
        activeDot.setVisible(active);
    }
}
