package app.upload;

import arc.mf.data.mover.DataMoverInstance;

import java.text.NumberFormat;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Status strip for update checks, download progress and relaunch.
 */
public class UpdateStatusBar extends HBox {
    /**
     * Static, so every instance and the static methods share one update button.
     */
    static final UpdateButton checker = new UpdateButton();
    Label statusLabel;
    OkButton installButton;
    String version;
    private long totalSize;
    private long bytesDone;
    
    boolean stopped;

    public UpdateStatusBar() {
        statusLabel = new VersionLabel();
        setSpacing(5);
        getChildren().add(statusLabel);
    }

    /**
     * Invoked when the checking process starts
     */
    public void showChecking() {
        statusLabel.setText("Checking for updates ..");
    }

    /**
     * Clears the status text.
     */
    public void clearStatus() {
        statusLabel.setText("");
    }

    /**
     * Invoked when the software update server cannot be accessed
     */
    public void showUnreachable() {
        statusLabel.setText("Cannot reach update server");
    }

    /**
     * We call this to set the state of the pane to say whether there's a new
     * release available; a null list means the latest version is installed.
     * 
     * @param updates
     */
    public void showUpdateList(List updates) {
        if (stopped) {
            // Once stopped, late responses are ignored.
            return;
        }
        if (updates == null) {
            statusLabel.setText("The latest version is installed");
            // Clears the status after 10,000 ms (ten seconds) via a background thread.
            hideAfter(1000*10);
        } else {
            statusLabel.setText("A new software version is available");
            checker.setOnAction(new DownloadAction(this,updates));
            // The guard stops repeated results from adding the button twice.
            if (!getChildren().contains(checker)) {
                getChildren().add(checker);
            }
            
        }
    }

    private void hideAfter(long l) {
        Thread th = new Thread(new DelayedClear(this,l));
        th.start();
    }

    /**
     * We call this at the point the download begins.
     * 
     * @param totalSize The total transfer size
     */
    public void startDownload(String version,long totalSize) {
        this.version = version;
        this.totalSize = totalSize;
        this.bytesDone = 0;
    }

    /**
     * This scales the progress by the total transfer size that was set.
     * Then we call this to update the display.
     * 
     * @param bytesDone
     */
    public void reportProgress(long bytesDone) {
        // bytesDone is an increment, not a running total: reports of 400 then 600 against 2,000
        // give 20% then 50%. Call startDownload first; a zero total gives a non-finite fraction.
        this.bytesDone += bytesDone;
        double perc = this.bytesDone / (double) this.totalSize;
        NumberFormat format = NumberFormat.getPercentInstance();
        DownloadProgressRunnable u = new DownloadProgressRunnable(this,format,perc);
        // The display update is posted to the FX thread, so this may be called from the download
        // thread.
        Platform.runLater(u);
    }
    
    /**
     * Passes the message on to the JavaFX application thread.
     * 
     * @param message
     */
    public void showError(String message) {
        Platform.runLater(new VersionReadyRunnable(this,message));
    }

    /**
     * Invoked when an installer is about to be started
     * 
     * @param version
     */
    public void showInstalling(String version) {
        statusLabel.setText("Version "+version+" ready - launching installer, will exit.");
        getChildren().remove(checker);
    }


    /**
     * @param path
     */
    void relaunch(String path) {
        // With nothing left to suspend, relaunch at once. Otherwise disable install and wait on a
        // separate "Relaunch" thread.
        if (TransferQueue.shutdown() == 0) {
            DataMoverInstance.relaunchAfterUpdate(path);
        } else {
            statusLabel.setText("Waiting for tasks to suspend..");
            installButton.setDisable(true);
            Thread th = new Thread(new ShutdownRunnable(this,path),"Relaunch");
            th.start();
        }
    }

    public static void checkForUpdates() {
        checker.updateDisabledState();
    }

    public static void offerUpdates(List updates) {
        checker.setSources(updates);
    }
}
