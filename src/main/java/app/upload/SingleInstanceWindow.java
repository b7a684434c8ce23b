/*
 * Fills the given stage with a notice that another instance is already running, the application
 * icon and the default stylesheet, and then shows the stage. Closing the stage exits the whole
 * application. show builds the scene before showing, so it is the entry point.
 */
package app.upload;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class SingleInstanceWindow {



    private void buildScene( Stage stage ) {
        stage.setTitle(MainWindow.APP_TITLE);
        // Replaces any close handler already on the stage. ExitOnCloseHandler ends the JVM.
        stage.setOnCloseRequest(new ExitOnCloseHandler(this));
        VBox root = new VBox();
        Label headerLabel = new Label("Another instance of the application is already running");
        ContentPane headerPane = new ContentPane(headerLabel);

        VBox.setVgrow(headerPane, Priority.ALWAYS);
        root.getChildren().add(headerPane);

        // The icon is read from the classpath. If it is missing, getResource returns null and this
        // line throws.
        ImageView applicationIcon = new ImageView(new javafx.scene.image.Image(MainWindow.class.getResource("/icons/ApplicationIcon.png").toExternalForm()));
        root.setAlignment(Pos.CENTER);
        VBox.setMargin( applicationIcon,new Insets(4,0,4,0));
        root.getChildren().add(applicationIcon);

        Scene scene = new Scene(root, 600, 200);

        StylesheetLoader.applyStylesheet(scene, "/styles/default.css" );
        stage.setScene( scene);

    }

    public void show(Stage primaryStage) {
        buildScene( primaryStage);
        primaryStage.show();

    }

}
