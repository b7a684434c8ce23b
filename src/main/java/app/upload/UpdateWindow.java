/*
 * Shows the software update dialog. show creates a stage owned by the primary stage, wraps the
 * caller's callback in an UpdateCallbackAdapter and fills the stage through populate. populate
 * lists every offered version in a scroll pane and adds a Cancel button plus a download button for
 * the first version only. The button handlers close the stage and then call the protected
 * onDownload or onCancel hooks, which do nothing here and are overridden by the adapter.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

import java.util.Iterator;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class UpdateWindow {
    /**
     * Initial scene size in pixels.
     */
    private static double WIDTH = 600;
    private static double HEIGHT = 400;
    Stage stage;
    private void populate(Stage primaryStage,List versions) {
        primaryStage.setTitle("Mediaflux Data Mover: Software Update");
        primaryStage.setOnCloseRequest(new CloseWindowHandler(this));
        // This must be set before any button can fire, because the handlers close this stage.
        stage = primaryStage;

        VBox list = new VBox();
        PackageRecord first = null;
        Iterator it = versions.iterator();
        while(it.hasNext()) {
            PackageRecord r = (PackageRecord)it.next();
            // The first listed version becomes the download target. versions must hold at least
            // one record, because first is dereferenced below.
            if (first == null) {
                first = r;
            }
            UpdateVersionBox box = new UpdateVersionBox(r);
            list.getChildren().add(box);
        }
        ScrollPane sp = new ScrollPane();
        sp.setFitToWidth(true);
        sp.setContent(list);
        VBox.setVgrow(sp,Priority.ALWAYS);


        Button btn = new OkButton("Download Version " + first.getVersion());
        btn.setOnAction(new DownloadVersionHandler(this,first));
        Button cancel = new GeneralButton("Cancel");
        cancel.setOnAction(new CancelHandler3(this));
        HBox buttons = new HBox();
        buttons.setSpacing(20);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10,10,10,10));
        buttons.getChildren().addAll(cancel,btn);


        VBox root = new VBox();
        root.getChildren().add(sp);
        root.getChildren().add(buttons);

        Scene scene = new Scene(root,WIDTH,HEIGHT);
        StylesheetLoader.applyStylesheet(scene,"/styles/default.css");
        primaryStage.setScene(scene);
    }

    
    public static void show(List versions,UpdateCallback callback) {
        Stage ps = new Stage();
        ps.initOwner(DataMoverInstance.getPrimaryStage());
        UpdateWindow uw = new UpdateCallbackAdapter(callback);
        uw.populate(ps, versions);
        // Raises the main application before the new window is shown.
        DataMoverInstance.bringToFront();
        ps.show();
    }

    protected void onDownload(String version) {
        // NOP
    }
    protected void onCancel() {
        // NOP
    }
}
