/*
 * Shows scan results for upload sources in a four-column table in its own window, with a Close
 * button beneath. open is the only way to get an instance: it creates a stage owned by the parent
 * and builds the scene. It then brings the application forward, shows the stage and places it
 * relative to the parent. Rows can be added later without duplicates, or cleared. Whenever the
 * stage hides, its hiding handler calls fireClose to complete every registered listener.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleLongProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class UploadSelectionDialog
{
    /**
     * Initial scene size in pixels; the stage's minimum size is set separately.
     */
    private static double       defaultWidth  = 450;
    private static double       defaultHeight = 600;

    private VBox                content;
    private Button              closeButton;
    private Stage               stage;
    private TableView           table;

    /**
     * Completable listeners in registration order; none is ever removed.
     */
    private LinkedList          listeners     = new LinkedList();

    /**
     * Private, so instances come only from open, which builds the window before returning it.
     */
    private UploadSelectionDialog()
    {

    }

    private void build(Stage stage, Collection sources)
    {
        this.stage = stage;
        stage.setTitle("Mediaflux Data Mover: Upload Selection");
        // These 300-pixel minimums replace the ones open set from MainWindow, because build runs
        // after them.
        stage.setMinHeight(300);
        stage.setMinWidth(300);

        // Hiding also covers close(), because Stage.close hides the window, as well as closing
        // from the window frame.
        stage.setOnHiding(new DialogCloseHandler(this));

        content = new VBox();
        content.setPadding(new Insets(10, 10, 0, 10));
        content.setSpacing(5);

        content.getChildren().add(createTable());
        // Must follow createTable, which assigns the table field that addItems fills.
        addItems(sources);

        VBox pane = new VBox();
        // Lets the table area take any extra height while the button row keeps its own size.
        VBox.setVgrow(content, Priority.ALWAYS);
        pane.getChildren().addAll(content, createButtons(stage));

        Scene scene = new Scene(pane, defaultWidth, defaultHeight);
        StylesheetLoader.applyStylesheet(scene, "/styles/default.css");

        stage.setScene(scene);
    }

    private TableView createTable()
    {
        table = new TableView();
        VBox.setVgrow(table, Priority.ALWAYS);

        table.setPlaceholder(new Label("No sources to display"));

        TableColumn<ScanResult, String> pathCol = new TableColumn<ScanResult, String>("Path");
        TableColumn<ScanResult, Long> dirCol = new TableColumn("Dirs");
        TableColumn<ScanResult, Long> fileCol = new TableColumn("Files");
        TableColumn<ScanResult, String> sizeCol = new TableColumn("Total Size");

        pathCol.setCellValueFactory(f -> {
            ScanResult d = f.getValue();
            return new ReadOnlyStringWrapper(d.getPath());
        });
        pathCol.setCellFactory(new CellFactory(this));
        // For a row with no value, the dir and file cells show 0 and the size cell shows a dash.
        dirCol.setCellValueFactory(f -> {
            ScanResult d = f.getValue();
            if (d == null)
                return new SimpleLongProperty(0).asObject();
            return new SimpleLongProperty(d.getDirectoryCount()).asObject();
        });
        fileCol.setCellValueFactory(f -> {
            ScanResult d = f.getValue();
            if (d == null)
                return new SimpleLongProperty(0).asObject();
            return new SimpleLongProperty(d.getFileCount()).asObject();
        });
        sizeCol.setCellValueFactory(f -> {
            ScanResult d = f.getValue();
            if (d == null)
                return new ReadOnlyStringWrapper("-");
            return new ReadOnlyStringWrapper(SizeFormat.formatBytes(d.getTotalSize()));
        });

        // Column widths follow the table at 50, 10, 10 and 30 percent, so a 450-pixel table gives
        // 225, 45, 45 and 135.
        pathCol.prefWidthProperty().bind(table.widthProperty().multiply(0.5));
        dirCol.prefWidthProperty().bind(table.widthProperty().multiply(0.1));
        fileCol.prefWidthProperty().bind(table.widthProperty().multiply(0.1));
        sizeCol.prefWidthProperty().bind(table.widthProperty().multiply(0.3));

        dirCol.getStyleClass().add("center");
        fileCol.getStyleClass().add("center");
        sizeCol.getStyleClass().add("center");

        // All four columns stay in place, and the size column, which holds formatted text, cannot
        // be sorted.
        pathCol.setReorderable(false);
        dirCol.setReorderable(false);
        fileCol.setReorderable(false);
        sizeCol.setReorderable(false);
        sizeCol.setSortable(false);

        table.getColumns().add(pathCol);
        table.getColumns().add(dirCol);
        table.getColumns().add(fileCol);
        table.getColumns().add(sizeCol);

        return table;
    }

    private Node createButtons(Stage stage)
    {
        HBox p = new HBox();
        p.setSpacing(40);
        p.setAlignment(Pos.CENTER);
        p.setPadding(new Insets(10, 0, 10, 0));

        closeButton = new GeneralButton("Close");
        closeButton.setOnAction(new CloseHandler2(this, stage));
        p.getChildren().add(closeButton);
        return p;
    }

    private void addItems(Collection sources)
    {
        table.getItems().addAll(sources);
    }

    /**
     * Returns as soon as the stage is shown, not when it closes; addListener is how callers learn
     * of closing.
     */
    public static UploadSelectionDialog open(Stage parent, Collection sources)
    {
        Stage stage = new Stage();
        stage.setMinHeight(MainWindow.MIN_HEIGHT);
        stage.setMinWidth(MainWindow.MIN_WIDTH);
        stage.initOwner(parent);

        UploadSelectionDialog dlg = new UploadSelectionDialog();
        dlg.build(stage, sources);

        DataMoverInstance.bringToFront();
        stage.show();

        WindowUtils.snapTo(parent, stage, new int[]{1, 2});
        return dlg;
    }

    public synchronized void fireClose()
    {
        // Completes every listener in order on each hide; listeners stay registered for later
        // hides.
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            Completable l = (Completable) i.next();
            l.complete();
        }
    }

    public synchronized void addListener(Completable p)
    {
        listeners.add(p);
    }

    public synchronized void addRow(ScanResult d)
    {
        // contains compares with equals, so a row equal to an existing one is skipped after a scan
        // of the whole list.
        if (table.getItems().contains(d))
            return;
        table.getItems().add(d);
    }

    public synchronized void clearRows()
    {
        table.getItems().clear();
    }

    public void close()
    {
        // Closing hides the stage, which runs fireClose through the hiding handler.
        stage.close();
    }
}
