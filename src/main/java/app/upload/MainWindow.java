/*
 * Builds and runs the main window: a navigation bar, a content area that shows one tab at a time,
 * and a bottom strip with the logo, version label and status bar. showStage configures the stage
 * and shows it; the stage's handlers then confirm before closing and resume or disable tasks once
 * the window is shown. As a transfer listener it turns notifications into status-bar updates,
 * posting most of them to the FX thread. shutdownApp drains the transfer queue before the process
 * exits.
 */
package app.upload;

import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class MainWindow implements TransferListener2 {

   // Window configuration properties
   public static String APP_TITLE = "Mediaflux Data Mover";
   /**
    * Starting size; centerStage cuts it down to the primary screen's visible area when the screen
    * is smaller.
    */
   public static double WINDOW_WIDTH = 800.0;
   public static double WINDOW_HEIGHT = 670.0;

   /**
    * The minimum size is half the starting size in each direction.
    */
   public static double MIN_WIDTH = 400.0;
   public static double MIN_HEIGHT = 335.0;

   private Stage stage;

   /**
    * Holds one child at a time, which setContent replaces.
    */
   StackPane contentPane;

   TaskTabs navBar;
   TaskListPane browseTab;
   TaskListPane2 transferTab;
   UpdateStatusBar statusBar;

   /**
    * Actions run at shutdown; when this is null, none run.
    */
   private List shutdownTasks = null;

   public void configureStage(Stage stage) {
      stage.setMinHeight(MIN_HEIGHT);
      stage.setMinWidth(MIN_WIDTH);

      // now build the scene, then add all the application content
      buildScene(stage);
   }

   /**
    * Must run before any tab or listener method is used, because it creates the content pane, tabs
    * and status bar they rely on.
    */
   private void buildScene(Stage stage) {
      this.stage = stage;

      this.stage.setTitle(APP_TITLE);
      this.stage.setOnCloseRequest(new CloseRequestHandler(this));

      VBox root = new VBox();

      navBar = new ModeNavBar(this);
      // Counts start at zero; bindNavItems later refreshes them from the tabs.
      navBar.setTasksCount(0);
      navBar.setCompletedCount(0);

      root.getChildren().add(navBar);

      contentPane = new StackPane();

      browseTab = new BrowseTab(this);
      transferTab = new TransferTab(this);
      
      // Registered after both tabs exist, because forwarded events add items to the transfer tab.
      TaskEvents.register(new TransferEventForwarder(this));

      // The browse tab is the first view shown.
      setContent(browseTab);

      VBox.setVgrow(contentPane, Priority.ALWAYS);
      root.getChildren().add(contentPane);

      // Logo & version labels
      Image icon = new Image(
            MainWindow.class.getResource("/icons/ApplicationIcon.png").toExternalForm());

      ImageView view = new ImageView(icon);

      root.setAlignment(Pos.CENTER);

      StackPane bottom = new StackPane();
      bottom.getChildren().add(view);

      statusBar = new UpdateStatusBar();
      statusBar.setAlignment(Pos.BOTTOM_LEFT);
      statusBar.setPadding(new Insets(0, 10, 0, 0));

      Label versionLabel = new VersionLabel(
            "Version: " + VersionInfo.getVersion() + " "
                  + VersionInfo.getBuildDate());

      versionLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));

      HBox left = new HBox();
      left.setAlignment(Pos.BOTTOM_LEFT);
      left.getChildren().addAll(versionLabel);

      HBox right = new HBox();
      right.setAlignment(Pos.BOTTOM_RIGHT);
      right.getChildren().addAll(statusBar);

      bottom.getChildren().addAll(left, right);

      VBox.setMargin(bottom, new Insets(4, 0, 4, 0));
      root.getChildren().add(bottom);

      // The scene is created at the full configured size even if centerStage later trims the
      // stage.
      Scene scene = new Scene(root, WINDOW_WIDTH, WINDOW_HEIGHT);

      this.stage.setOnShowing(new WindowShowingHandler(this));
      this.stage.setOnShown(new WindowShownHandler(this));

      this.stage.getIcons().add(new Image(
            MainWindow.class.getResource("/icons/ApplicationIcon.png").toExternalForm()));
      this.stage.setScene(scene);

      StylesheetLoader.applyStylesheet(scene, "/styles/default.css");

      this.stage.setWidth(WINDOW_WIDTH);
      this.stage.setHeight(WINDOW_HEIGHT);

      centerStage(stage, WINDOW_WIDTH, WINDOW_HEIGHT);
   }

   /**
    * The task count comes from the browse tab and the completed count from the transfer tab's item
    * count.
    */
   void bindNavItems(TaskTabs tabs) {
      tabs.setTasksCount(browseTab.count());
      tabs.setCompletedCount(transferTab.getItemCount());
   }

   /**
    * Example: with a visible area of 1366 by 728 and a window of 800 by 670, x = 683 - 400 = 283
    * and y = 364 - 335 = 29. A height of 800 is first cut to 728, which gives y = 0.
    */
   private void centerStage(Stage stage, double width, double height) {
      Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
      double screenWidth = primaryScreenBounds.getWidth();
      double screenHeight = primaryScreenBounds.getHeight();

      if (width > screenWidth) {
         width = screenWidth;
         stage.setWidth(width);
      }

      if (height > screenHeight) {
         height = screenHeight;
         stage.setHeight(height);
      }

      double x = (screenWidth / 2) - (width / 2);
      if (x < 0) {
         x = 0;
      }

      double y = (screenHeight / 2) - (height / 2);
      if (y < 0) {
         y = 0;
      }

      stage.setX(x);
      stage.setY(y);
   }

   void setContent(Node node) {
      contentPane.getChildren().clear();
      contentPane.getChildren().add(node);

      // Six units of margin on the left and right of the shown node.
      StackPane.setMargin(node, new Insets(0, 6, 0, 6));
   }

   /**
    * Loads every stored transfer record through a dispatcher, which adds finished ones to the
    * transfer tab and restarts the others. Any failure is shown in an error window instead of
    * being thrown.
    */
   public void startTaskListener() {

      try {

         Callback2 listener = new TaskEventDispatcher(this);

         TransferHistory.loadAll(listener);

      } catch (Throwable t) {
         ExceptionWindow.showError(t);
      }
   }

   /**
    * The transfer queue is shut down and its jobs are awaited before the shutdown actions run;
    * only after that do FX and the JVM exit. A failure at any step shows an error window and
    * leaves the application running.
    */
   protected void shutdownApp() {
      try {
         TransferQueue.shutdown();
         TransferQueue.awaitJobs();

         runShutdownTasks();

         Platform.exit();
         System.exit(0);
      } catch (Throwable t) {
         ExceptionWindow.showError(t);
      }
   }

   public void showStage(Stage stage) {
      configureStage(stage);
      stage.show();
   }

   private void runShutdownTasks() {
      if (shutdownTasks != null) {
         Iterator<Action> tasks = shutdownTasks.iterator();

         while (tasks.hasNext()) {
            Action task = tasks.next();

            task.execute();
         }
      }
   }

   /**
    * Adds the task to the browse tab and switches the navigation bar to the task view.
    */
   public void showPage(TransferTask task) {
      browseTab.addTask(task);
      navBar.showTasks();
   }
   
   @Override
   public void start() {
      Platform.runLater(new StatusBarResetTask(this));
   }

   @Override
   public void finish() {
      Platform.runLater(new StatusBarShowTask(this));
   }

   @Override
   public void cancel() {
      Platform.runLater(new StatusBarHideTask(this));
   }

   @Override
   public void setFiles(List fileList) {
      Platform.runLater(new StatusBarListTask(this, fileList));
   }

   /**
    * Unlike the calls above, this method and the next two update the status bar directly on the
    * calling thread.
    */
   @Override
   public void addFile(String fileRef, long size) {
      statusBar.startDownload(fileRef, size);
   }

   @Override
   public void setTotalSize(long size) {
      statusBar.reportProgress(size);
   }

   @Override
   public void setCurrent(String fileName) {
      statusBar.showError(fileName);
   }

   /**
    * Switches the content area to the installer-launch pane for the given name, on the FX thread.
    */
   @Override
   public void fail(String name) {
      Platform.runLater(new LaunchInstallerTask(this, name));
   }
}
