/*
 * Dialog where the user enters a sharing token, and a password if the token needs one, and then
 * starts a download or upload. Typing a token parses it, then either connects at once or shows a
 * password row. Each password edit schedules a delayed logon on a Timer thread. A successful logon
 * reaches describeShareable through ConnectCallback and ApplySessionRunnable. That method fetches
 * the shareable's description and hands it back to the FX thread, where showTransfer builds the
 * browser and the download or upload controls. OK calls startTransfer, and any new token or
 * password first removes the previous panels with reset.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;
import arc.mf.data.mover.token.ExNotAValidSharingToken;
import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.io.File;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ShareableDialog {

    /**
     * Initial scene size, read once when the class loads. The values 600.0 and
     * MainWindow.WINDOW_HEIGHT are passed to the settings getters as defaults.
     */
    private static double DEFAULT_WIDTH = DataMoverSettings.getAddNewShareableWindowWidth(600.0);
    private static double DEFAULT_HEIGHT = DataMoverSettings.getAddNewShareableWindowHeight(MainWindow.WINDOW_HEIGHT);

    private Stage stage;
    private HBox shareableRow;
    private TextField shareableField;
    private HBox passwordRow;
    private PasswordField passwordField;
    private ErrorDetailsPane statusPane;
    /**
     * Card for the most recently parsed token. reset(true) removes it from contentBox, but the
     * field keeps the reference.
     */
    private RecordEntryRow shareableCard;
    private SharingToken shareable;
    private ServerSession session;
    /**
     * Set by ConnectCallback after a successful logon to the password that was used, or null if
     * there was none. startTransfer records it with each transfer.
     */
    String currentLogon;
    private ShareableView transferPanel;

    // Stores the destination picker or upload settings
    // panel
    private Region footerRegion;
    private Region transferControl;

    private VBox contentBox;
    private HBox topRow;

    private Button cancelButton;
    /**
     * Package-visible so DownloadControl and UploadControl can enable or disable it as their state
     * changes.
     */
    Button okButton;
    /**
     * Created on the first non-blank password and reused after that; the stage's hidden handler
     * cancels it.
     */
    private Timer logonTimer;
    /**
     * The most recently scheduled logon. Each password edit cancels it before scheduling a
     * replacement.
     */
    private DelayedLogonTask logonTask;
    /**
     * A new collector is created for each described shareable and shared with ShareableView and
     * DownloadControl. canStart and startTransfer read it to tell a partial selection from the
     * whole share.
     */
    private AssetIdCollector transferStats;
    boolean transferReady;
    private UploadPanel uploadControl;

    private ShareableDialog() {
    }

    /**
     * Builds the scene in this order: a top row holding the token row, a hidden status pane, then
     * the card and transfer panels appended below, with the Cancel and OK buttons at the bottom.
     */
    private void initStage(Stage stage) {

        stage.setMinHeight(MainWindow.MIN_HEIGHT);
        stage.setMinWidth(MainWindow.MIN_WIDTH);

        stage.setTitle("Mediaflux Data Mover: Add New");
        stage.setOnCloseRequest(new CloseHandler(this));
        // However the dialog closes, no more logons are due: stop the Logon timer's thread.
        stage.setOnHidden(e -> { if (logonTimer != null) logonTimer.cancel(); });
        this.stage = stage;

        contentBox = new VBox();
        VBox.setVgrow(contentBox, Priority.ALWAYS);

        contentBox.setPadding(new Insets(10, 10, 0, 10));
        contentBox.setSpacing(5);

        topRow = new HBox();
        topRow.setSpacing(10);
        contentBox.getChildren().add(topRow);

        this.shareableField = new TextField();
        // Every edit to the token field re-parses the whole text through onTokenEntered.
        shareableField.textProperty().addListener((ChangeListener<String>) (obj, oldV, newV) -> onTokenEntered(newV));

        this.passwordField = new PasswordField();
        HBox.setHgrow(passwordField, Priority.ALWAYS);
        passwordField.textProperty().addListener((ChangeListener<String>) (obj, oldV, newV) -> onPasswordEntered(newV));

        statusPane = new ErrorDetailsPane();
        // Hidden and unmanaged, so the pane takes no layout space until showException reveals it.
        statusPane.setVisible(false);
        statusPane.setManaged(false);

        this.shareableRow = new HBox();
        shareableRow.setAlignment(Pos.CENTER_LEFT);
        shareableRow.setSpacing(10);
        HBox.setHgrow(shareableRow, Priority.ALWAYS);
        Label l = new Label("Shareable:");
        HBox.setHgrow(shareableField, Priority.ALWAYS);
        shareableRow.getChildren().addAll(l, shareableField);

        // The password row is built here but added to topRow only when updateShareable finds a
        // password-protected token.
        this.passwordRow = new HBox();
        passwordRow.setAlignment(Pos.CENTER_LEFT);
        passwordRow.setSpacing(10);
        HBox.setHgrow(passwordRow, Priority.ALWAYS);
        l = new Label("Password:");
        passwordRow.getChildren().addAll(l, passwordField);

        topRow.getChildren().addAll(shareableRow);

        // Status panel
        contentBox.getChildren().add(statusPane);

        // Main panel
        VBox panel = new VBox();
        VBox.setVgrow(panel, Priority.ALWAYS);
        panel.getChildren().addAll(contentBox, buildButtons(stage));

        Scene dialogScene = new Scene(panel, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        StylesheetLoader.applyStylesheet(dialogScene, "/styles/default.css");
        stage.setScene(dialogScene);
        stage.setWidth(DEFAULT_WIDTH);
        stage.setHeight(DEFAULT_HEIGHT);
    }

    /**
     * OK starts hidden and disabled. showTransfer makes it visible, and the download or upload
     * controls enable it.
     */
    private Node buildButtons(Stage stage) {

        HBox buttons = new HBox();
        buttons.setSpacing(40);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(0, 0, 10, 0));

        this.cancelButton = new GeneralButton("Cancel");
        cancelButton.setOnAction(new CancelHandler(this, stage));
        this.okButton = new OkButton("");
        okButton.setVisible(false);
        okButton.setDisable(true);
        okButton.setOnAction(new ConfirmHandler(this, stage));
        buttons.getChildren().addAll(cancelButton, okButton);
        return buttons;
    }

    /**
     * Entry point that builds a dialog owned by the primary stage. A token passed in is applied at
     * once through setShareable, which removes the editable token row.
     */
    public static void showDialog(SharingToken s) {

        Stage stage = new Stage();
        stage.initOwner(DataMoverInstance.getPrimaryStage());
        ShareableDialog d = new ShareableDialog();
        d.initStage(stage);

        if (s != null) {
            d.setShareable(s);
        }

        DataMoverInstance.bringToFront();
        WindowUtils.snapTo(DataMoverInstance.getPrimaryStage(), stage, new int[]{ 1, 2, 3 } );
        stage.show();
    }

    /**
     * Each token edit starts from scratch: the old password, card and transfer panels are removed
     * before the new text is parsed.
     */
    private void onTokenEntered(String t) {

        // Normalise the UI
        statusPane.setMessage(null);
        topRow.getChildren().remove(passwordRow);
        // Clearing a non-empty password fires onPasswordEntered with an empty value, which cancels
        // any pending logon.
        passwordField.clear();
        this.reset(true);

        if (StringUtil.isNotBlank(t)) {
            try {
                // Create a shareable so we can check that it's syntactically correct
                SharingToken token = SharingToken.parse(t);
                shareableCard = new RecordEntryRow(token);
                // The card goes into contentBox ahead of any transfer panels that a later logon
                // appends.
                contentBox.getChildren().add(shareableCard);
                // Raise the appropriate UI elements based on the shareable
                this.updateShareable(token, false);
            } catch (ExNotAValidSharingToken e) {
                // When parsing fails there is no card and no password row, only the error shown in
                // the status pane.
                showException("Not a valid token", e);
            }
        }
    }

    /**
     * Delays each logon until typing pauses. For example, typing "abc" quickly schedules and
     * cancels tasks for "a" and "ab", so only "abc" is tried, 500 ms after the last key.
     */
    private void onPasswordEntered(String p) {

        statusPane.setMessage("");
        // reset(false) keeps the token card but removes any transfer panels left from an earlier
        // password.
        this.reset(false);
        if (logonTimer != null) {
            if (logonTask != null) {
                logonTask.cancel();
            }
        }
        // A blank password only cancels the pending logon; nothing new is scheduled.
        if (StringUtil.isBlank(p)) {
            return;
        }
        if (logonTimer == null) {
            logonTimer = new Timer("Logon");
        }
        logonTask = new DelayedLogonTask(this, p);
        // Each change cancels the pending logon and schedules
        // a new one after a short delay
        logonTimer.schedule(logonTask, 500);
    }

    /**
     * Removes the panels built by showTransfer, closes their browser and hides OK. The card is
     * removed as well only when resetCard is true. The panel removal is skipped when no transfer
     * panel is showing.
     */
    private void reset(boolean resetCard) {
        if (shareableCard != null && resetCard) {
            contentBox.getChildren().remove(shareableCard);
        }
        if (transferPanel != null) {
            contentBox.getChildren().remove(transferPanel);
            contentBox.getChildren().remove(transferControl);
            contentBox.getChildren().remove(footerRegion);
            transferPanel.closeBrowser();
            transferPanel = null;
            transferControl = null;
            footerRegion = null;
            okButton.setVisible(false);
        }

        if (uploadControl != null) {
            uploadControl.hideExpandedView();
        }
    }

    /**
     * Runs on the Logon timer thread through DelayedLogonTask and opens a new ServerSession for
     * the current shareable on every attempt.
     */
    protected void logon(String p) {
        ServerSession s = new ServerSession(shareable);
        connect(s, p);
    }

    public void setShareable(SharingToken s) {
        updateShareable(s, true);
    }

    /**
     * remove is true only when called from setShareable. The token then came from the caller, so
     * the token row is removed and the password row goes at index 0 instead of index 1, after the
     * token row.
     */
    private void updateShareable(SharingToken s, boolean remove) {
        if (remove && shareableRow != null) {
            topRow.getChildren().remove(shareableRow);
            shareableRow = null;
        }
        this.shareable = s;
        if (shareable != null) {
            if (shareable.isPasswordProtected()) {
                if (shareableRow == null) {
                    topRow.getChildren().add(0, passwordRow);
                } else {
                    topRow.getChildren().add(1, passwordRow);
                }
            } else {
                // A shareable that needs no password connects immediately with a null password.
                connect(new ServerSession(shareable), null);
            }
        }
    }

    /**
     * The password is also passed as the callback's token, which ConnectCallback stores in
     * currentLogon on success.
     */
    private void connect(ServerSession s, String password) {
        s.logon(password, new ConnectCallback(this, password, s));
    }

    /**
     * Called through ApplySessionRunnable after a successful logon. It asks the server to describe
     * the shareable and chooses the share type from the reply.
     */
    void describeShareable(ServerSession session) {

        this.session = session;
        // Retrieve its metadata.
        try {
            XmlElement describe = session.newRequest("asset.shareable.self.describe").execute().getChild("shareable");
            if (describe == null) {
                showMessage("Not a valid shareable");
                return;
            }
            Share transfer;
            // Only the type "download", in any letter case, produces a ShareManifest; every other
            // type is handled as an upload.
            if (describe.getAttribute("@type").equalsIgnoreCase("download")) {
                transfer = new ShareManifest(describe);
            } else {
                // Set the shareable connection for
                // the sessions
                DictionaryService.getInstance().setConnection(session);
                transfer = new UploadSpec(describe);
            }

            // Replaces any earlier collector, so selection state does not carry over from a
            // previous shareable.
            this.transferStats = new AssetIdCollector();

            // The UI is built on the JavaFX thread through ShowTransferRunnable.
            Platform.runLater(new ShowTransferRunnable(this, transfer, session));
        } catch (Throwable thr) {
            // A failure in the request or in building the share opens an exception window, and no
            // transfer panel appears.
            ExceptionWindow.showError(thr);
        }
    }

    private void showMessage(String s) {
        statusPane.setMessage(s);
    }

    /**
     * Makes the status pane visible and takes it back into layout, then shows the message and the
     * throwable in it.
     */
    void showException(String message, Throwable thr) {
        statusPane.setVisible(true);
        statusPane.setManaged(true);
        statusPane.setError(message, thr);
    }

    /**
     * Shows the transfer panel and, where the shareable allows it,
     * the download or upload controls.
     * 
     * @param transfer
     */
    void showTransfer(Share transfer, ServerSession s) {

        // A successful describe hides any earlier error.
        statusPane.setVisible(false);
        statusPane.setManaged(false);

        // The panel is added even for invalid shares, so their details are visible without an OK
        // button.
        this.transferPanel = new ShareableView(transfer, s, transferStats, stage, this);
        contentBox.getChildren().add(this.transferPanel);

        // Check the shareable is valid before offering
        // a transfer
        if (!transfer.isValid()) {
            return;
        }

        if (transfer.isSingleFile()) {
            // Single-file shares must be UploadSpec, or this cast fails. Those whose upload
            // limit is reached get no OK button.
            UploadSpec up = (UploadSpec) transfer;
            if (up.hasUploadLimit() && up.isUploadLimitReached()) {
                return;
            }
        }

        // All remaining cases require an OK button
        okButton.setVisible(true);

        // Manifests are downloads. Every other share that reaches this point is cast to
        // UploadSpec.
        if (transfer.isManifest()) {
            // Download
            okButton.setText("Download");
            DestinationPicker dp = new DownloadControl(this, stage, (ShareManifest) transfer, transferStats);
            // The default downloads dir is applied first, then the saved download dir.
            // DownloadControl updates that saved dir whenever a destination validates.
            dp.setDestination(DataMoverSettings.getDownloadsDir());
            dp.setDestination(DataMoverSettings.getDownloadDir());
            this.transferControl = dp;
            contentBox.getChildren().add(transferControl);
        } else {
            // Upload
            okButton.setText("Upload");
            // OK stays disabled until UploadControl reports busy through onBusyChanged(true).
            okButton.setDisable(true);
            // Also kept in uploadControl so that reset can collapse its expanded view.
            uploadControl = new UploadControl(this, session, stage, (UploadSpec) transfer);
            // Let the control grow vertically
            VBox.setVgrow(uploadControl, Priority.ALWAYS);
            this.transferControl = uploadControl;

            // Only display the upload panel if 
            // there are args
            if (((UploadSpec) transfer).hasArgs()) {
                transferPanel.addRegionTab(transferControl);
            }
            // Always add the footer region
            this.footerRegion = uploadControl.buildContent();
            contentBox.getChildren().add(footerRegion);
            // Size-limited shares show their maximum, formatted by SizeFormat, as a message in the
            // upload panel.
            if (((UploadSpec) transfer).isSizeLimited()) {
                uploadControl.addMessage("Maximum upload: " + SizeFormat.formatBytes(((UploadSpec) transfer).getMaxSize()));
            }
        }
    }

    /**
     * Called by ConfirmHandler to launch a download or upload for the share on display. It returns
     * true only if every step up to the launch ran without throwing, and only then does the dialog
     * close.
     */
    boolean startTransfer() {

        // Return true if and only if the transfer
        // was successfully initiated
        boolean started = false;
        Share transfer = transferPanel.getShare();
        if (transfer.isManifest()) {
            ShareManifest manifest = (ShareManifest) transfer;
            DestinationPicker builder = (DestinationPicker) transferControl;
            try {
                // Get the file selector root
                String destPath = builder.getDestinationPath();
                // Get the download's conflict resolution
                DownloadConflictResolution resolution = builder.getConflictResolution();
                // Apply folder name to path if nessesary
                String targetDir = manifest.resolveTargetDir();
                if (targetDir != null) {
                    // For example, destPath /data and targetDir proj give /data/proj where the
                    // separator is /. Other conflict resolutions keep that path unchanged.
                    destPath += File.separator + targetDir;
                    switch (resolution) {
                    case RENAME:
                        // Pick the next free name for the download dir
                        destPath = FileUtils.nextAvailableNameSimple(destPath);
                        break;
                    default:
                    }
                }

                DownloadJournal journal;

                // Subset path: the journal's counts come from the collected ids and the
                // collector's total, not from the manifest's file count and size.
                if (transferStats.hasTree() && !transferStats.isAtEnd()) {
                    //  A selection has been made
                    Set<Long> ids = transferStats.collectIds(session);
                    // Create an entry in the list
                    journal = TransferHistory.createDownload(shareable, (ShareManifest) transfer, currentLogon, destPath, resolution, ids.size(), transferStats.getTotal());
                    // Save the ids file
                    SelectionFile ssf = SelectionFile.createSelection(new LinkedList<>(ids), journal.getFileName());
                    // Attempt the subset pull
                    AssetDownloadTask.launchSubset(session, journal, ssf);
                } else {
                    //  Try to initate the transfer
                    journal = TransferHistory.createDownload(shareable, (ShareManifest) transfer, currentLogon, destPath, resolution, manifest.getFileCount(), manifest.getTotalSize());
                    AssetDownloadTask.launch(session, journal);
                }

                // Successful initiation
                started = true;
            } catch (Throwable thr) {
                // Failures are only logged, so started stays false and the dialog stays open.
                ErrorLog.log("Attempting to begin transfer", thr);
            }

        } else {
            // Upload
            UploadSpec spec = (UploadSpec) transfer;
            UploadPanel builder = (UploadPanel) transferControl;
            try {
                // Create an upload record
                long uploadid = UploadSpec.beginUpload(session, builder.getScanCount(), builder.getFieldValues(), builder.getUploadPath());
                // Create the transfer
                UploadSession up = TransferHistory.createUpload(shareable, spec, currentLogon, builder.getTitle(), builder.getFieldValues(), spec.getSizeLimit2(), uploadid, builder.getScanTask(),
                        builder.getItemCount(), builder.getTotalSize(), builder.isWatching(), builder.isFollowSymlinks());
                // Start the upload
                UploadJob.startWith(session, up);
                started = true;
            } catch (Throwable thr) {
                ErrorLog.log("Attempting to begin transfer", thr);
            }
        }
        return started;
    }

    /**
     * DownloadControl calls this to decide whether to enable OK. It returns false only when the
     * collector has a tree and both its length and position are 0. For example, length 0 with
     * position 0 gives false, and length 0 with position 2 gives true.
     */
    public boolean canStart() {
        if (transferStats.hasTree()) {
            if (transferStats.getLength() == 0 && transferStats.getPosition() == 0) {
                // Nothing to transfer
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
