/*
 * Shows one upload job as labels, a progress bar, failure counts, source paths and action buttons,
 * and keeps them current from the job's listener callbacks. Callbacks update the counters under
 * this object's lock and call scheduleUpdate. scheduleUpdate queues at most one CleanupTask on the
 * JavaFX thread until refresh clears refreshPending. refresh redraws the labels and the bar, then
 * either finishes the job or, while watching, reloads a session from pending changes. Watching
 * runs a Timer of RefreshTimerTask, with scans held in scanner and the latest changes to upload in
 * pendingScanner.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;
import arc.mf.data.mover.transfer.operation.UploadCompletionStatus;

import java.io.File;
import java.util.List;
import java.util.Timer;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class UploadTaskView extends TaskBox implements UploadListener {
  
  /**
   * Package-visible because ResetUploadRunnable and WatchToggleButton reach the job directly.
   */
  UploadJob job;
  
  private Label uploadedLabel;
  private Label destinationLabel;

  private Label itemsLabel;
  ErrorLabel failedSizeLabel;
  ErrorLabel failedCountLabel;
  ErrorDetailsPane errorPanel;
  /**
   * scheduleNode and suspendButton are assigned by createActionBar and later changed by
   * ScheduledUiRunnable and SuspendedUiRunnable.
   */
  Node scheduleNode;
  SwitchablePane suspendButton;
  
  private IndeterminateProgressBar progressBar;
  Label rateLabel;
  
  /**
   * Transfers in flight. onProgress raises it; onEntry, onComplete and onFailure lower it but
   * never below zero.
   */
  private int activeTransfers;
  boolean finished;
  
  long sessionBytes;
  private long okCount;
  private long totalBytes;
  
  private long unchangedCount;
  private long unchangedBytes;
  
  private long failedCount;
  private long notFoundCount;
  private long failedBytes;
  String errorMessage;
  Throwable lastError;
  
  private boolean started;
  private long startTime;
  private long endTime;
  
  /**
   * True while a CleanupTask is queued and refresh has not yet finished.
   */
  private boolean refreshPending;
  
  private boolean watching;
  private Label statusLabel;
  private boolean scanRunning;

  /**
   * Set by updateStatus from the last scan and cleared each time startWatching's UI step runs.
   */
  boolean tooMuchData;
  Transfer scanner;
  private Timer refreshTimer;
  /**
   * Pending changes for this job; reloadUpload builds a new session from it and then clears it.
   */
  Transfer pendingScanner;
  boolean restarting;
  boolean verifying;
  
  boolean scanning = false;
  /**
   * resumeTime and rateBytes are reset by onActivated, so the rate counts only bytes checksummed
   * since the last activation.
   */
  private long resumeTime;
  private long rateBytes;
  private boolean suspended = false;
  private Version schedule = null;
  
  public UploadTaskView(UploadJob job) {
    this.job = job;
    
    // Initialise the transfer counts
    okCount         = this.job.getDoneBytes();
    totalBytes      = this.job.getSentBytes();
    failedCount     = this.job.getMaxBytes();
    failedBytes     = this.job.getChunkLimit();
    unchangedCount  = this.job.getOffset();
    unchangedBytes  = this.job.getCursor();
    // The job is treated as finished when the three counts add up to job.getTotalBytes2(). For
    // example, 7 + 2 + 1 against 10 gives true.
    finished = okCount + failedCount + unchangedCount ==  this.job.getTotalBytes2();
    // The byte count starts from bytes already sent, so the progress bar and the Uploaded label do
    // not restart from zero.
    sessionBytes    = totalBytes;
    
    UploadSpec spec = this.job.getAssetInfo();
    this.job.addListener(this);
    
    HBox headerPanel = new HBox();
    headerPanel.setAlignment(Pos.CENTER_LEFT);
    headerPanel.setSpacing(10);
    headerPanel.setMargin(headerPanel, new Insets(0, 20, 0, 0));
    
    // Job summary labels
    VBox summaryPanel = new VBox();
    HBox.setHgrow(summaryPanel, Priority.ALWAYS);
    if(spec.hasName()) {
    	Label titleLabel = new Label(spec.getName());
    	titleLabel.getStyleClass().add("task-title");
    	summaryPanel.getChildren().add(titleLabel);
    }
    uploadedLabel = new Label();
    uploadedLabel.getStyleClass().add("task-transferred-progress");
    uploadedLabel.setMinWidth(200);
    summaryPanel.getChildren().add(uploadedLabel);
    
    destinationLabel = new Label();
    destinationLabel.getStyleClass().add("task-transferred-progress");
    destinationLabel.setText(this.job.getServerName());
    destinationLabel.setAlignment(Pos.CENTER_RIGHT);
      summaryPanel.getChildren().add(destinationLabel);
    headerPanel.getChildren().add(summaryPanel);
    
    // Item counts
    itemsLabel = new Label();
    headerPanel.getChildren().add(itemsLabel);
    
    rateLabel = new Label();
    rateLabel.setMinWidth(120);
    rateLabel.setAlignment(Pos.CENTER_RIGHT);
    headerPanel.getChildren().add(rateLabel);
    
    // Create the final header panel
    HBox headerRow = new HBox();
    HBox.setHgrow(headerPanel, Priority.ALWAYS);
    // createActionBar also assigns scheduleNode and suspendButton, and it reads finished, which
    // must already be set.
    headerRow.getChildren().addAll(headerPanel, createActionBar(job));
    
    // Main content panel
    VBox mainPanel = new VBox();
    mainPanel.setFillWidth(true);
    progressBar = new IndeterminateProgressBar();

    VBox.setMargin(progressBar, new Insets(8, 2, 0, 0));
    VBox.setVgrow(progressBar, Priority.ALWAYS);

    // Failure labels
    failedSizeLabel = new ErrorLabel();
    failedCountLabel = new ErrorLabel();
    
    HBox countPanel = new HBox();
    countPanel.setAlignment(Pos.BOTTOM_LEFT);
    countPanel.setSpacing(30);
    failedSizeLabel.setMinWidth(200);
    countPanel.getChildren().addAll(failedSizeLabel, failedCountLabel);
    
    // Add the destinations
    Region destinationPane = null;
    java.util.List<String> destinationList = job.getFiles();
    // A single source path becomes one label, and two or more are stacked in a VBox. With any
    // other list, destinationPane stays null and nothing is added below.
    if(ListUtils.sizeOf(destinationList) == 1) {
      destinationPane = createDestinationLabel(destinationList.get(0));
    } else if(ListUtils.notEmpty(destinationList)) {
      VBox destinationBox = new VBox();
      destinationBox.setSpacing(3);
      destinationPane = destinationBox;
      for(String path: destinationList) {
        destinationBox.getChildren().add(createDestinationLabel(path));
      }
      
    }
    
    // Create a transfer error panel
    errorPanel = new ErrorDetailsPane();
    
    VBox errorPanelPane = new VBox();
    HBox.setHgrow(errorPanelPane, Priority.ALWAYS);
    errorPanelPane.getChildren().addAll(errorPanel);
    
    HBox noop1 = new HBox();
    HBox footerPanel = new HBox(5);
    footerPanel.setAlignment(Pos.BOTTOM_RIGHT);
    // The first icon is item 0 (watching) and the second is item 1 (not watching).
    WatchToggleButton noop = new WatchToggleButton(this, 16,
      new MonitorOnIcon(),
      new MonitorOffIcon()
      );
    
    // Built before the watch branch because the UI step queued by startWatching shows or hides
    // this label.
    statusLabel = new Label("Waiting for pending file updates...");
    // The initial watch state comes from job.isWatching(); the toggle shows item 0 while
    // watching and item 1 while not.
    if(job.isWatching()) {
      noop.showItem(0);
      noop.setTooltip("Turn off watching");
      startWatching();
    } else {
      noop.showItem(1);
      noop.setTooltip("Turn on watching");
      setWatching(false);
    }
    // setWatching has already run in either branch, so this matches the toggle. startWatching's
    // queued step sets it again later.
    statusLabel.setVisible(watching);
    footerPanel.getChildren().addAll(statusLabel, noop);
    footerPanel.setAlignment(Pos.CENTER_LEFT);
    
    noop1.getChildren().addAll(errorPanelPane, footerPanel);
    
    mainPanel.getChildren().addAll(headerRow, progressBar, countPanel, noop1);
    if(destinationPane != null) {
      mainPanel.getChildren().add(destinationPane);
    }
    mainPanel.getChildren().add(errorPanel);
    
    
    HBox.setHgrow(mainPanel, Priority.ALWAYS);
    
    setSpacing(10);
    setAlignment(Pos.CENTER_LEFT);
    getChildren().add(new UploadIcon(16));
    getChildren().add(mainPanel);
    
    // Start a thread to update the current active upload size
    startSizeThread();

    // Ensure we reflect any transfers that have already completed
    scheduleUpdate();
  }
  
  /**
   * Asks before turning watching off, with a different message when isComplete already holds.
   * Returns true only after stopWatching has run, and false if the user declines.
   */
  boolean confirmStop() {
    if(isComplete()) {
      if(ConfirmDialog.confirm("Upload is completed. Stop watching for changes will immediately complete the task. Are you sure to proceed?")) {
        stopWatching();
        return true;
      }
      return false;
    }

    if(ConfirmDialog.confirm("Upload is not completed yet. There might be changes waiting to be uploaded. Are you sure to stop watching for changes?")) {
      stopWatching();
      return true;
    }
    return false;
  }
  
  /**
   * Resets and drops the scanner, cancels the refresh timer, and pushes the now-false watch state
   * to the job, the progress bar and the status label. A cancelled Timer cannot be reused, which
   * is why startWatching creates a new one.
   */
  private void stopWatching(){
    if(scanner != null){
      scanner.resetTracker();
    }
    scanner = null;
    setWatching(false);
    if(refreshTimer != null){
      refreshTimer.cancel();
    }
    
    job.setWatching(watching);
    progressBar.setIndeterminate(watching);
    statusLabel.setVisible(watching);
  }
  
  /**
   * The scanRunning flag lets only one FinishTask be queued at a time, and endScan must clear it
   * before another can be queued. scanner must be non-null here.
   */
  synchronized void refreshStatus() {
    if(scanRunning) {
      return;
    }
    scanRunning = true;
    boolean running = scanner.isRunning();
    Platform.runLater(new FinishTask(this, running));
  }

  /**
   * Writes a scan summary, for example "1 directory, 3 files[" plus the formatted total and "]". A
   * checkpoint on the session overrides the asset's max size. Whenever tooMuchData holds, the
   * label ends as "Maximum upload size exceeded", replacing the earlier text.
   */
  void updateStatus() {
    if(scanner == null){
      return;
    }
    
    if(scanner.isDone()){
      return;
    }
    
    statusLabel.setText("");
    ScanResult2 scan = scanner.getStatus();
    
    if(scan == null)
      return;
    
    String message = String.valueOf(scan.directoryCount());
    if(scan.directoryCount() == 1){
      message = message + " directory";
    }else{
      message = message + " directories";
    }
    message = message + ", " + String.valueOf(scan.fileCount());
    if(scan.fileCount() == 1){
      message = message + " file";
    }else{
      message = message + " files";
    }
    message = message + "[" + SizeFormat.formatBytes(scan.totalBytes()) + "]";
    statusLabel.setText(message);
      
    //check if file size limit has reached 
    Long maxSize = job.getAssetInfo().getMaxSize();
    if(job.getSpec().getCheckpoint() != null){
      maxSize = job.getSpec().getCheckpoint().getValue();
    }
    
    // With no limit at all, tooMuchData keeps whatever value it had before.
    if(maxSize != null){
      tooMuchData =  scan.totalBytes() > maxSize;
    }

    if(scanner.isRunning()) {
      if(tooMuchData) {
        statusLabel.setText("Too much data has been found. The maximum upload size is " + SizeFormat.formatBytes(maxSize));
      }
    } else {
      statusLabel.setText("scanning..");
    }
    
    if(tooMuchData) {
      statusLabel.setText("Maximum upload size exceeded");
      if(verifying) {
        rateLabel.setText("Unable to upload");
      }
    }
  }

  synchronized void endScan() {
    scanRunning = false;
  }
  
  /**
   * By default the scan is compared with the session's expected bytes and last activity time. When
   * pendingScanner is set, it is compared with that scanner's totalBytes and totalCount instead.
   * Returns false when the session has no activity time yet or negative expected bytes. For
   * example, pending 800 bytes/count 5 against a scan of 800/5 gives false.
   */
  boolean hasChanged(ScanResult2 scan){
    boolean changed = true;
    UploadSession session = job.getSpec();
    
    long currentDataTimestamp = session.getLastActivityTime();
    long currentDataSize = session.getExpectedBytes();
    if(session.getLastActivityTime() > 0 && session.getExpectedBytes() >= 0){
    
      if(pendingScanner != null){
        currentDataSize = pendingScanner.getStatus().totalBytes();
        currentDataTimestamp = pendingScanner.getStatus().totalCount();
      }
      
      boolean diffSize = !ObjectUtil.sameValue(scan.totalBytes(), currentDataSize);
      boolean diffTimestamp = !ObjectUtil.sameValue(scan.totalCount(), currentDataTimestamp);
      
      changed = diffSize || diffTimestamp;
    }else{
      changed = false;
    }
    return changed;
  }

  /**
   * The flag and the job's watch state change at once, but the timer and UI changes wait for the
   * JavaFX thread. RefreshTimerTask fires immediately and then every getWatchInterval()
   * milliseconds.
   */
  void startWatching() {
    setWatching(true);
    
    job.setWatching(watching);
    
    // Needs to be on the UI thread as it adjusts UI elements.
    Platform.runLater(() -> {
      progressBar.setIndeterminate(watching);
      statusLabel.setVisible(watching);
      refreshTimer = new Timer();
      tooMuchData = false;
      refreshTimer.scheduleAtFixedRate(
          new RefreshTimerTask(this), 0, DataMoverSettings.getWatchInterval());
    });
  
  }
  
  /**
   * Replaces the scanner reference with a new MonitoredTransfer. verify uses startNewScan with a
   * TransferTicker instead.
   */
  void startScan(){
    int current = job.getSpec().getMode();
    createScanner();
    scanner.resumeAsync(current, job.getFiles(), job.isResumable(), job.getExtraArgs(), false);
  }
  
  private void createScanner(){
    UploadSpec spec = job.getAssetInfo();
    scanner = new MonitoredTransfer(this, spec.getServer().getUuid(), spec.getShareId());
  }
  
  
  /**
   * The spec's size limit is used unless it is null, in which case the current session's
   * checkpoint is used. Any Throwable is logged and null is returned, and reloadUpload then keeps
   * the old session.
   */
  private synchronized UploadSession buildStatus(UploadSpec spec) {
    
    try {
      NullableLong sizeLimit = spec.getSizeLimit2();
      
      if(sizeLimit == null){
        sizeLimit = job.getSpec().getCheckpoint();
      }
      return TransferHistory.createUpload(
              job.getServer().getConfig(), spec, job.getSpec().getPassword(), job.getSpec().getLabel2(), job.getItems(), sizeLimit,
              job.getSpec().getUploadId(), pendingScanner, pendingScanner.getStatus().totalCount(),
              pendingScanner.getStatus().totalBytes(), job.isWatching(), job.isResumable());

    } catch (Throwable exception) {
      ErrorLog.log(exception);
      return null;
    }
    
  }
  
  // The record of pending changes to be uploaded into this job.
  synchronized void setPendingScanner(Transfer tracker) {
    this.pendingScanner = tracker;
  }
  
  private void startSizeThread() {
    
    // Only when this is the final task
    if(!job.isFinal()) {
      return;
    }
    
    new Thread(new ByteCountTask(this), "Active Upload Size").start();
  }

  /**
   * The tooltip checks the path on disk when the label is built, so a missing path is described as
   * a file. Click handling is added only when desktop integration is available.
   */
  private Label createDestinationLabel(String destinationName) {
    Label destinationLabel = new Label();
    destinationLabel.getStyleClass().add("destination-directory");

    destinationLabel.setText(destinationName);
    File destinationFile = new File(destinationName);
    String tooltipMessage = destinationFile.isDirectory()
      ? "Source directory to upload"
          : "Source file to upload";
    if(DataMoverApp.canUseDesktop()) {
      destinationLabel.setOnMouseClicked(new OpenFileHandler(this, destinationFile));
      tooltipMessage += " - double click to view";
    }
    Tooltip t = new Tooltip(tooltipMessage);
    destinationLabel.setTooltip(t);
    
    return destinationLabel;
  }

  /**
   * The suspend button's items are 0 pause, 1 resume and 2 retry. A ready job starts on resume. A
   * finished job with job.getMaxBytes() > 0 then switches to retry, overriding the first choice.
   */
  private Node createActionBar(UploadJob job) {
    
    HBox panel = new HBox();
    panel.setSpacing(10);
    panel.setAlignment(Pos.CENTER_RIGHT);

    StackPane scheduleLabel = new StackPane();
    scheduleLabel.getChildren().add(new ClockIcon(18));
    
    scheduleNode = scheduleLabel;
    scheduleNode.setVisible(false);
    
    suspendButton = new ButtonActionHandler(this, 16, 
        new PauseIcon(),
        new ResumeIcon(),
        new RetryIcon());
    
    if(job.isReady()) {
      suspendButton.showItem(1);
      suspendButton.setTooltip("Resume the upload");
    } else {
      suspendButton.showItem(0);
      suspendButton.setTooltip("Suspend the upload");
    }
    
    if(finished && job.getMaxBytes() > 0){
      suspendButton.showItem(2);
      suspendButton.setTooltip("Retry failed uploads");
    }
    
    HighlightablePane stopButton = new HighlightablePane(16);
    stopButton.setTooltip("Cancel the upload and discard");
    stopButton.setOnMouseClicked(new RefreshClickHandler(this));
    panel.getChildren().addAll(scheduleLabel, suspendButton, stopButton);
    
    return panel;
    
  }
  
  /**
   * verifying is set before the label change is queued, and the queued step rechecks it, so an
   * onActivated in between keeps "Verifying..." from showing. While watching, the current scanner
   * and pending changes are dropped so that a fresh TransferTicker scan always starts.
   */
  public void verify(){
    verifying = true;
    
    Platform.runLater(() -> {
      if (verifying) {
        rateLabel.setText("Verifying...");
      }
    });
    if (isWatching() && scanner != null) {
      scanner.resetTracker();
      scanner = null;
      pendingScanner = null;
    }
    if (scanner == null) {
      startNewScan();
    }
  }

  private void startNewScan() {
    UploadSpec spec = job.getAssetInfo();
    scanner = new TransferTicker(this, spec.getServer().getUuid(), spec.getShareId());
    scanner.resumeAsync(job.getSpec().getMode(), job.getFiles(), job.isResumable(), job.getExtraArgs(), false);
  }


  /**
   * finished is cleared at once. The counter reset and the job restart happen later through
   * Dispatcher.
   */
  void resetUpload() {
    finished = false;
    Dispatcher.execute(new ResetUploadRunnable(this)); 
  } 
  
  public UploadJob getJob() {
    return job;
  }
  
  /**
   * startTime is recorded on the first call only. Each call adds one active transfer and re-shows
   * the pause state.
   */
  @Override
  public synchronized void onProgress(UploadJob transfer, long ufid, String filePath, long byteCount) {
    if(!started) {
      startTime = System.currentTimeMillis();
      
      started = true;
    }
    Platform.runLater(new SuspendedUiRunnable(this));

    activeTransfers++;
    scheduleUpdate();
  }

  @Override
  public synchronized void onEntry(UploadJob transfer, long sessionId, String basePath) {
    if(activeTransfers > 0) {
      activeTransfers--;
    }
    scheduleUpdate();
  }

  /**
   * Marking the job suspended hides the rate in updateLabels. The schedule is kept for the
   * tooltip.
   */
  @Override
  public synchronized void onJobStarted(Version time) {
    suspended = true;
    schedule = time;
    Platform.runLater(new ScheduledUiRunnable(this, time));
  }
  
  @Override
  public synchronized void onPaused() {
    suspended = true;
  }
  
  @Override
  public void onStopped() {
    Platform.runLater(new ResumeUploadTask(this));
    scheduleUpdate();
  }
  
  @Override
  public void onIdle() {
    
  }
  
  /**
   * Clears every state flag and restarts rate measurement from now.
   */
  @Override
  public synchronized void onActivated() {
    verifying = false;
    restarting = false;
    suspended = false;
    scanning = true;
    rateBytes = 0;
    resumeTime = System.currentTimeMillis();
    
    Platform.runLater(new SuspendUploadTask(this));
    scheduleUpdate();
  }
  
  /**
   * sessionBytes falls back to totalBytes, dropping checksum bytes counted since the last
   * completion, and the failure tallies restart.
   */
  @Override
  public synchronized void onRestarting() {
    sessionBytes = totalBytes;
    failedCount = 0;
    failedBytes = 0;
    Platform.runLater(new ResetProgressTask(this));
    scheduleUpdate();
  }
  
  @Override
  public void onCancelled() {
    Platform.runLater(new HidePanelTask(this));
  }
  
  /**
   * sessionBytes takes every byteCount, while rateBytes takes only positive ones. For example,
   * 4096 then -1024 adds 3072 to sessionBytes and 4096 to rateBytes.
   */
  @Override
  public synchronized void onChecksum(UploadJob transfer, long ufid, long byteCount) {
    sessionBytes += byteCount;
    
    if(byteCount > 0) {
      rateBytes += byteCount;
    }
    
    scheduleUpdate();
  }
  
  /**
   * UNCHANGED counts as both unchanged and OK, so okCount includes unchanged items. NOT_FOUND
   * counts as a failure and in notFoundCount. Any other status changes only activeTransfers.
   * endTime is fixed once the job is finished and the last transfer ends.
   */
  @Override
  public synchronized void onComplete(UploadJob transfer, long ufid, String filePath, long byteCount, UploadCompletionStatus status) {
    if(activeTransfers > 0) {
      activeTransfers--;
    }

    switch(status) {
      case OK:
        okCount += 1;
        totalBytes += byteCount;
        break;
      case UNCHANGED:
        unchangedCount += 1;
        unchangedBytes += byteCount;
        okCount += 1;
        totalBytes += byteCount;
        break;
      case NOT_FOUND:
        // Counted as a failure
        failedCount += 1;
        failedBytes += byteCount;
        notFoundCount += 1;
        break;
    }
    
    if(finished && activeTransfers == 0) {      
      endTime = System.currentTimeMillis();
    }
    scheduleUpdate();
  } 

  public synchronized boolean hasFailures(){
    if(failedCount > 0) {
      return true;
    }
    
    return false;
  }
  
  @Override
  public synchronized void onFailure(UploadJob transfer, long ufid, String filePath, long byteCount, Throwable error) {
    if(activeTransfers > 0) {
      activeTransfers--;
    }
    failedCount += 1;
    failedBytes += byteCount;
    
    // A null error keeps the previous lastError.
    if(error != null) {
      this.lastError = error;
    }
    
    if(finished && activeTransfers == 0) {
      endTime = System.currentTimeMillis();
    }
    
    scheduleUpdate();
  }
  
  @Override
  public void onCancelError(UploadJob transfer, String assetId, Throwable error) {
    Platform.runLater(new ReportErrorTask(this, assetId, error));
  }

  /**
   * Marks the job finished. Only when no transfer is active does it fix endTime and queue a
   * follow-up: TransfersCompletedTask while watching, HideProgressTask with no failures, otherwise
   * RetryFailedTask. If transfers are still active, the last onComplete or onFailure sets endTime
   * instead.
   */
  @Override
  public synchronized void onCancel(UploadJob transfer) {
    this.finished = true;
    if(activeTransfers == 0) {
      endTime = System.currentTimeMillis();
      scheduleUpdate();
      if(isWatching()){
        Platform.runLater(new TransfersCompletedTask(this));
      }else if(failedCount == 0) {
        Platform.runLater(new HideProgressTask(this));
      } else {
        // All transfers complete, with errors
        Platform.runLater(new RetryFailedTask(this));
      }
    }
  }
  
  /**
   * Requires finished with no active transfers, plus either watching or zero failures. For
   * example, finished with 0 active and 2 failures while not watching gives false.
   */
  private boolean isComplete() {
    if(finished && activeTransfers == 0) {
      if(isWatching()) {
        return true;
      }

      if(failedCount == 0) {
        return true;
      }
    }
    return false;
  }

  
  synchronized boolean isWatching(){
    return watching;
  }
  private synchronized void setWatching(boolean watch){
    watching = watch;
  }

  /**
   * Coalesces bursts of callbacks. While a CleanupTask is pending, later calls return at once.
   */
  synchronized void scheduleUpdate() {
    if(refreshPending) {
      return;
    }
    refreshPending = true;
    Platform.runLater(new CleanupTask(this));
  }
  
  /**
   * Shown values are capped at the job's totals. With okCount 12 and a total of 10 the label reads
   * "10 items"; with okCount 3 it reads "3 of 10 items".
   */
  private void updateLabels(){
    // Update the transfer progress message
    String uploadCountString = "Uploaded " + (job.getChunkSize() < sessionBytes ? SizeFormat.formatBytes(job.getChunkSize()) : SizeFormat.formatBytes(sessionBytes))
        + " of " + SizeFormat.formatBytes(job.getChunkSize());
    
    String successCountString = job.getTotalBytes2()  < okCount ? String.valueOf(job.getTotalBytes2()) : String.valueOf(okCount) + " of " + job.getTotalBytes2();
    if(job.getTotalBytes2() == 1){
      successCountString += " item";
    }else{
      successCountString += " items";
    }
    
    if(unchangedCount > 0){
      successCountString += " - " + (unchangedCount > job.getTotalBytes2() ? String.valueOf(job.getTotalBytes2()) : String.valueOf(unchangedCount)) + " [" + (job.getChunkSize() < unchangedBytes ? SizeFormat.formatBytes(job.getChunkSize()) : SizeFormat.formatBytesFixed(unchangedBytes, true)) + "] unchanged";
    }
    
    uploadedLabel.setText(uploadCountString);
    itemsLabel.setText(successCountString);
    
    // The rate shows only when rateBytes is nonzero and the job is not suspended. Time runs from
    // resumeTime, or from startTime if resumeTime is 0, up to endTime once finished with none
    // active, otherwise up to now. For example, 2 active transfers over 10,000 ms give "2 @ " plus
    // SizeFormat's rate for 10.0 seconds.
    if (this.rateBytes != 0L && !suspended) {
      long now = this.finished && activeTransfers == 0 && this.endTime != 0L ? this.endTime : System.currentTimeMillis();
      long start;
      
      if(this.resumeTime == 0L) {
         start = now - this.startTime;
      } else {
         start = now - this.resumeTime;
      }
      
      double elapsedSeconds = (double)start / 1000.0D;
      if (this.rateBytes > 0L) {
          String rateText = SizeFormat.formatRate(this.rateBytes, elapsedSeconds);

          if(activeTransfers > 0) {
            rateText = activeTransfers + " @ " + rateText;
          }
          this.rateLabel.setText(rateText);
        } 
      } else {
        this.rateLabel.setText("");
    }
    // Update failure information if required
    if(failedCount > 0) {
      
      // Written only when failedCount > 0. For example, one failure that was not found reads "1
      // file, 1 not found".
      String failureBytesString = "Failed " + SizeFormat.formatBytes(failedBytes);
      String failureCountString = String.valueOf(failedCount);
      if(failedCount == 1) {
        failureCountString += " file";
      } else {
        failureCountString += " files";
      }
      
      if(notFoundCount > 0){
        failureCountString += ", " + notFoundCount + " not found";
      }
      
      failedSizeLabel.setText(failureBytesString);
      failedCountLabel.setText(failureCountString);
      
    }
    showError();
  }
  
  /**
   * errorMessage takes priority. lastError alone gets a generic message, and with neither the
   * panel is left as it is.
   */
  void showError(){
    // Show the latest transfer error
    if(errorMessage != null) {      
      errorPanel.setError(errorMessage, lastError);
    } else if(lastError != null) {
      errorPanel.setError("An error has occurred", lastError);
    }
  }
  
  synchronized void refresh() {
    updateLabels();

    // Update the progress bar
    if(sessionBytes >= job.getChunkSize()) {
      progressBar.setProgress(1.0);
    } else {
      double progress = (double)sessionBytes / ((double)job.getChunkSize());
      progressBar.setProgress(progress);
    }
    
    // Check for completion
    if(!job.getSpec().isFinished() && isComplete() && !isWatching()){
      onFinished();
    }else{
      finishIfReady();
    }

    // Cleared last so the next scheduleUpdate can queue another task.
    refreshPending = false;
  }
  
  /**
   * Commits the current session, logging any failure, then swaps in a session built from
   * pendingScanner if buildStatus succeeds. Clearing pendingScanner keeps finishIfReady from
   * reloading the same changes again. The upload restarts unless the job is stopped;
   * discardFailures forces the restart even then.
   */
  synchronized void reloadUpload(boolean discardFailures) {
    restarting = true;
    try {
      this.job.getSpec().commit();
    } catch (Throwable t) {
      ErrorLog.log("Discarding upload history", t);
    }
    
    UploadSession newSession = buildStatus(job.getAssetInfo());
    if(newSession != null) {
      job.setSpec(newSession);
    }
    pendingScanner = null;
    if(!job.isStopped() || discardFailures) {
      resetUpload();
    }
  }
  
  /**
   * Once the job is complete, an unwatched job finishes. A watched job reloads only when pending
   * changes exist, and otherwise nothing happens.
   */
  synchronized void finishIfReady() {
    if (isComplete()) {
      if(!isWatching()) {
        onFinished();
      } else if(pendingScanner != null){
        reloadUpload(false);
      }
    }
  }
  
  /**
   * Zeroes the completed, unchanged and failed tallies before job.refreshCounts. sessionBytes and
   * activeTransfers are left as they are.
   */
  public void resetCounters() {
    totalBytes = 0;
    okCount = 0;
    unchangedCount  = 0;
    unchangedBytes = 0;
    failedCount = 0;
    failedBytes = 0;
    notFoundCount = 0;
    job.refreshCounts();
  }  
  
  /**
   * Does nothing if the user declines. Otherwise it cancels the upload, then updates the task list
   * indicator and checks for updates.
   */
  public void abort() {
    String actionLabel = "Abort upload";
    UploadSpec spec = job.getAssetInfo();
    if(spec.hasName()) {
      actionLabel += " " + spec.getName();
    }
    if(!ConfirmDialog.confirm(actionLabel)) {
      return;
    }
    cancelUpload();
    TaskListPane.getIndicator().updateDisable();
    UpdateStatusBar.checkForUpdates();
  }
  
  /**
   * Watching stops before the job aborts, so the timer and scanner are gone first. onAborted and
   * onFinished are empty hooks for subclasses.
   */
  public void cancelUpload() {
    stopWatching();
    job.abort();
    onAborted();
  }
  
  protected void onAborted() {
    
  }
  
  protected void onFinished() {
    
  }

  /**
   * These callbacks only queue UI tasks on the JavaFX thread.
   */
  @Override
  public void onStart(UploadJob transfer) {
    Platform.runLater(new TransferStartedTask(this));
  }
  
  @Override
  public void onError(UploadJob transfer, Throwable error) {
    Platform.runLater(new ConnectFailedTask(this, error));
  }
  
  @Override
  public void onErrorMessage(UploadJob transfer, String category, Throwable error) {
    Platform.runLater(new ReportFailureTask(this, category, error));
  }
  
}
