/*
 * JavaFX row that shows the progress of one download task. The constructor copies the task's
 * stored counts, registers the view as the task's listener and builds the labels, progress bar and
 * control buttons. Listener callbacks that change counters are synchronized; they post UI work
 * through Platform.runLater and request a redraw through scheduleUpdate. updateProgress redraws
 * the labels and bar and clears the pending flag. The end of a run is the point where
 * listingComplete is true and activeCount is zero; endTime is stamped then, and if nothing failed
 * the onFinished hook runs.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;
import arc.mf.data.mover.transfer.operation.DownloadCompletionStatus;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class DownloadTaskView extends TaskBox implements DownloadListener {

	AssetDownloadTask transfer;

	/**
	 * Set by onJobStarted and onPaused and cleared by onActivated; while true, the rate label is
	 * blanked.
	 */
	private boolean paused;

	private Label progressLabel;
	private Label sizeLabel;
	private Label countLabel;
	ErrorLabel failedSizeLabel;
	ErrorLabel failedCountLabel;
	private Label destinationLabel;
	ErrorDetailsPane errorPanel;
	SwitchablePane controlButtons;

	private IndeterminateProgressBar progressBar;
	Label rateLabel;

	/**
	 * Seeded from the task, then rebuilt by onProgress whenever the remaining entries it reports
	 * differ from what this view expects.
	 */
	private long totalFiles;
	private long totalBytes;

	/**
	 * Incremented for each onChunk and decremented by onAttempt, onComplete and any onFinish whose
	 * item had started; zero means no item is in flight.
	 */
	private int activeCount;

	private Version status = null;

	// Bytes transferred so far, shown in the progress label
	private long transferredBytes;

	/**
	 * completedFiles includes the task's previously completed files, but completedBytes is seeded
	 * only from getCompletedByteCount.
	 */
	private long completedFiles;
	private long completedBytes;

	private long skippedFiles;
	private long skippedBytes;

	private long failedFiles;
	private long failedBytes;

	String errorMessage;
	Throwable error;

	/**
	 * started ensures startTime is stamped once, at the first chunk; endTime stays zero until the
	 * run ends or is cancelled.
	 */
	private boolean started;
	private long startTime;
	private long endTime;
	/**
	 * True between scheduleUpdate posting a refresh and updateProgress finishing, so a burst of
	 * events causes a single redraw.
	 */
	private boolean updatePending;

	/**
	 * Start of the current rate window; onActivated resets both, and resumedBytes then counts only
	 * bytes reported through onRetry.
	 */
	private long resumeTime;
	private long resumedBytes;

	/**
	 * True at construction only if every entry already has an outcome; onCancel also sets it.
	 */
	boolean listingComplete;

	/**
	 * Missing, not-found and no-content counts are subsets of failedFiles and failedBytes, and
	 * onComplete updates both together.
	 */
	private long missingFiles;
	private long missingBytes;

	private long noLongerFoundFiles;
	private long noLongerFoundBytes;

	private long noContentFiles;
	private long noContentBytes;

	public DownloadTaskView(AssetDownloadTask transfer) {
		this.paused = false;
		this.transfer = transfer;
		totalFiles = transfer.getEntryCount();
		totalBytes = transfer.getByteCount();
		completedFiles = transfer.getCompletedFileCount() + transfer.getPreviouslyCompletedFileCount();
		completedBytes = transfer.getCompletedByteCount();
		skippedFiles = transfer.getSkippedFileCount();
		skippedBytes = transfer.getSkippedByteCount();
		failedFiles = transfer.getFailedFileCount();
		failedBytes = transfer.getFailedByteCount();
		missingFiles = transfer.getMissingContentFileCount();
		missingBytes = transfer.getMissingContentByteCount();
		noLongerFoundFiles = transfer.getNotFoundFileCount();
		noLongerFoundBytes = transfer.getNotFoundByteCount();
		noContentFiles = transfer.getNoContentFileCount();
		noContentBytes = transfer.getNoContentByteCount();
		// Example: 10 entries with 7 completed, 1 skipped and 2 failed gives 10 == 10, so a fully
		// processed task starts out as complete.
		listingComplete = (completedFiles + skippedFiles + failedFiles) == totalFiles;
		transferredBytes = completedBytes;
		ShareManifest manifest = transfer.getMetadata();
		this.transfer.addListener(this);
		HBox topHbox = new HBox();
		topHbox.setAlignment(Pos.CENTER_LEFT);
		topHbox.setSpacing(10);
		HBox.setMargin(topHbox, new Insets(0, 20, 0, 0));
		VBox labelVBox = new VBox();
		HBox.setHgrow(labelVBox, Priority.ALWAYS);
		if (manifest.hasName()) {
			Label topLabel = new Label(manifest.getName());
			topLabel.getStyleClass().add("task-title");
			labelVBox.getChildren().add(topLabel);
		}
		progressLabel = new Label();
		progressLabel.getStyleClass().add("task-transferred-progress");
		progressLabel.setMinWidth(200);
		labelVBox.getChildren().add(progressLabel);
		sizeLabel = new Label();
		sizeLabel.getStyleClass().add("task-transferred-progress");
		String sessionName = this.transfer.getSessionName();
		sizeLabel.setText(sessionName);
		sizeLabel.setAlignment(Pos.CENTER_RIGHT);
		labelVBox.getChildren().add(sizeLabel);
		topHbox.getChildren().add(labelVBox);
		countLabel = new Label();
		topHbox.getChildren().add(countLabel);
		rateLabel = new Label();
		rateLabel.setMinWidth(120.);
		rateLabel.setAlignment(Pos.CENTER_RIGHT);
		topHbox.getChildren().add(rateLabel);
		HBox panelHBox = new HBox();
		HBox.setHgrow(topHbox, Priority.ALWAYS);
		// buildActionButtons reads listingComplete, so the button row must be built after that
		// flag is computed above.
		panelHBox.getChildren().addAll(topHbox, buildActionButtons(transfer));
		progressBar = new IndeterminateProgressBar();
		VBox detailVBox = new VBox();
		detailVBox.setFillWidth(true);
		VBox.setMargin(progressBar, new Insets(8, 2, 0, 0));
		VBox.setVgrow(progressBar, Priority.ALWAYS);
		failedSizeLabel = new ErrorLabel();
		failedCountLabel = new ErrorLabel();
		HBox errorHBox = new HBox();
		errorHBox.setAlignment(Pos.BOTTOM_LEFT);
		errorHBox.setSpacing(30);
		failedSizeLabel.setMinWidth(200);
		errorHBox.getChildren().addAll(failedSizeLabel, failedCountLabel);
		destinationLabel = new Label();
		destinationLabel.getStyleClass().add("destination-directory");
		destinationLabel.setText(transfer.getSpecName());
		errorPanel = new ErrorDetailsPane();
		detailVBox.getChildren().addAll(panelHBox, progressBar, errorHBox, destinationLabel, errorPanel);
		HBox.setHgrow(detailVBox, Priority.ALWAYS);
		this.setSpacing(10);
		this.setAlignment(Pos.CENTER_LEFT);
		this.getChildren().add(new DownloadIcon(16));
		this.getChildren().add(detailVBox);
		// initProgress adds the partial bytes before the first refresh, so the first label already
		// includes partly downloaded data.
		initProgress(transfer);
		scheduleUpdate();
		// Double-click opening is wired only when desktop integration is available, and the
		// tooltip text matches that choice.
		if (DataMoverApp.canUseDesktop()) {
			destinationLabel.setOnMouseClicked(new DoubleClickOpener(this, transfer));
			destinationLabel.setTooltip(new Tooltip("Destination download directory - double click to open"));
		} else {
			destinationLabel.setTooltip(new Tooltip("Destination download directory"));
		}
	}

	private void initProgress(AssetDownloadTask transfer) {
		// Partial bytes of files still in progress count as transferred, on top of the completed
		// bytes set in the constructor.
		transferredBytes += transfer.getPartialByteCount();
	}

	void openDestination(AssetDownloadTask transfer) {
		// The task's spec name is used as the destination directory path.
		File dir = new File(transfer.getSpecName());
		DataMoverApp.openFileInBackground(dir);
	}

	private Node buildActionButtons(final AssetDownloadTask transfer) {
		HBox hbox = new HBox();
		hbox.setSpacing(10);
		hbox.setAlignment(Pos.CENTER_RIGHT);
		// The tooltips set with each showItem call pair index 0 with suspend, 1 with resume and 2
		// with retry.
		controlButtons = new ButtonActionHandler2(this, 16, new PauseIcon(), new ResumeIcon(), new RetryIcon());
		// A ready task starts out showing resume; any other task starts out showing suspend.
		if (transfer.isReady()) {
			controlButtons.showItem(1);
			controlButtons.setTooltip("Resume the download");
		} else {
			controlButtons.showItem(0);
			controlButtons.setTooltip("Suspend the download");
		}
		// Retry replaces that choice when every entry has an outcome and some of them failed.
		if (listingComplete && transfer.getFailedFileCount() > 0) {
			controlButtons.showItem(2);
			controlButtons.setTooltip("Retry failed download");
		}
		HighlightablePane abortPane = new HighlightablePane(16);
		abortPane.setTooltip("Cancel the download and discard");
		abortPane.setOnMouseClicked(new MouseClickHandler(this));
		hbox.getChildren().addAll(controlButtons, abortPane);
		return hbox;
	}

	public AssetDownloadTask getTransfer() {
		return (this.transfer);
	}

	@Override
	public synchronized void onProgress(AssetDownloadTask transfer, long count, long size) {
		// These are the remaining entries as this view counts them. If the task reports a
		// different count, totals are rebuilt as completed, skipped and failed plus remaining.
		// Example: 100 total and 40 done gives 60 expected; a reported 75 makes the total 115.
		long listedCount = totalFiles - completedFiles - skippedFiles - failedFiles;
		long listedSize = totalBytes - completedBytes - skippedBytes - failedBytes;
		// A mismatch in either count or size rebuilds both totals together, so files and bytes
		// stay consistent.
		if ((listedCount != count) || (listedSize != size)) {
			this.totalFiles = completedFiles + skippedFiles + failedFiles + count;
			this.totalBytes = completedBytes + skippedBytes + failedBytes + size;
		}
		scheduleUpdate();
	}

	@Override
	public synchronized void onChunk(AssetDownloadTask transfer, long id, String path, long size) {
		// The first chunk stamps startTime; refreshLabels measures the rate from it until
		// onActivated sets a resumeTime.
		if (!started) {
			startTime = System.currentTimeMillis();
			started = true;
			Platform.runLater(new SuspendDownloadTask(this));
		}
		activeCount++;
		scheduleUpdate();
	}

	@Override
	public synchronized void onAttempt(AssetDownloadTask transfer, long id, String path) {
		activeCount--;
		scheduleUpdate();
	}

	@Override
	public synchronized void onJobStarted(Version v) {
		paused = true;
		status = v;
		Platform.runLater(new ResumeDownloadTask(this));
	}

	@Override
	public synchronized void onPaused() {
		paused = true;
		return;
	}

	/**
	 * Not synchronized itself; scheduleUpdate takes the lock.
	 */
	@Override
	public void onStopped() {
		Platform.runLater(new ResumeAndShowTask(this));
		scheduleUpdate();
		return;
	}

	@Override
	public void onIdle() {
		return;
	}

	@Override
	public synchronized void onActivated() {
		paused = false;
		// Starts a new rate window, so the shown rate covers only bytes received since this
		// activation.
		resumeTime = System.currentTimeMillis();
		resumedBytes = 0;
		Platform.runLater(new SuspendAndShowTask(this));
		scheduleUpdate();
		return;
	}

	@Override
	public synchronized void onRestarting() {
		// A restart rolls transferred bytes back to the completed total and clears the failure
		// counts, so retried files are counted again from zero.
		transferredBytes = completedBytes;
		failedFiles = 0;
		failedBytes = 0;
		Platform.runLater(new ClearDownloadTask(this));
		scheduleUpdate();
		return;
	}

	@Override
	public void onCancelled() {
		Platform.runLater(new HideRetryTask(this));
		return;
	}

	@Override
	public synchronized void onRetry(AssetDownloadTask rt, long id, String path, long size) {
		// Each onRetry adds its size to the overall transferred figure and to the bytes of the
		// current rate window.
		transferredBytes += size;
		resumedBytes += size;
		scheduleUpdate();
	}

	@Override
	public synchronized void onSkip(AssetDownloadTask rt, long id, String path, long size) {
		skippedFiles++;
		skippedBytes += size;
		scheduleUpdate();
	}

	@Override
	public synchronized void onComplete(AssetDownloadTask rt, long id, String path, long size,
			DownloadCompletionStatus rs) {
		activeCount--;
		// Each failure status adds to failedFiles and to its own category and sets a fixed message
		// with no throwable; OK and ASSET_NOT_FOUND_SKIP only update their counters, and any other
		// status changes only activeCount.
		switch (rs) {
		case ASSET_NOT_FOUND:
			failedFiles++;
			failedBytes += size;
			noLongerFoundFiles++;
			noLongerFoundBytes += size;
			this.errorMessage = "Asset no longer found";
			this.error = null;
			break;
		case CONTENT_MISSING:
			failedFiles++;
			failedBytes += size;
			missingFiles++;
			missingBytes += size;
			this.errorMessage = "Data not accessible";
			this.error = null;
			break;
		case NO_CONTENT:
			failedFiles++;
			failedBytes += size;
			noContentFiles++;
			noContentBytes += size;
			this.errorMessage = "Asset no longer has content";
			this.error = null;
			break;
		case OK:
			completedFiles++;
			completedBytes += size;
			break;
		case ASSET_NOT_FOUND_SKIP:
			skippedFiles++;
			skippedBytes += size;
			break;
		}
		// endTime is stamped only once the listing is complete and nothing is in flight;
		// refreshLabels then measures the rate up to endTime instead of the current time.
		if ((listingComplete) && (activeCount == 0)) {
			endTime = System.currentTimeMillis();
		}
		scheduleUpdate();
	}

	public synchronized boolean hasFailures() {
		if (this.failedFiles > 0) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void onFinish(AssetDownloadTask rt, long id, String path, long size, boolean wasStarted,
			Throwable t) {
		// Only items reported as started are removed from activeCount, while every finish counts
		// as a failure of the given size.
		if (wasStarted) {
			activeCount--;
		}
		failedFiles++;
		failedBytes += size;
		// Only the throwable is replaced; an errorMessage left by onComplete still takes
		// precedence in refreshError.
		this.error = t;
		if ((listingComplete) && (activeCount == 0)) {
			endTime = System.currentTimeMillis();
		}
		scheduleUpdate();
	}

	@Override
	public void onWarning(AssetDownloadTask transfer, String message, Throwable th) {
		Platform.runLater(new ErrorUpdater(this, message, th));
		return;
	}

	@Override
	public synchronized void onCancel(AssetDownloadTask rt) {
		// Cancelling marks the listing complete, so the end checks elsewhere can now pass.
		listingComplete = true;
		if (activeCount == 0) {
			endTime = System.currentTimeMillis();
			scheduleUpdate();
			// Retry is offered only when there are failures and none of them are missing,
			// not-found or no-content. Example: 3 failed with 1 missing takes the first branch.
			if (failedFiles == 0 || (missingFiles + noLongerFoundFiles + noContentFiles > 0)) {
				Platform.runLater(new HideProgressTask2(this));
			} else {
				Platform.runLater(new ShowRetryTask(this));
			}
		}
		return;
	}

	private synchronized boolean isFinished() {
		// Requires zero failures, so a run with any failure never reaches onFinished through
		// updateProgress.
		if ((listingComplete) && (activeCount == 0) && (failedFiles == 0)) {
			return (true);
		}
		return (false);
	}

	private synchronized void scheduleUpdate() {
		// Calls made while a refresh is pending return at once; updateProgress clears the flag.
		if (updatePending) {
			return;
		}
		updatePending = true;
		Platform.runLater(new ResetAfterDownload(this));
	}

	private void refreshLabels() {
		String transferredText = "Downloaded " + SizeFormat.formatBytesFixed(transferredBytes, true) + " of "
				+ SizeFormat.formatBytes(totalBytes);
		if (skippedFiles > 0) {
			transferredText += " (skipped " + skippedFiles + ", " + SizeFormat.formatBytesFixed(skippedBytes, true)
					+ ")";
		}
		// Skipped files count as done. Example: 40 completed, 2 skipped and 100 total gives "42 of
		// 100 files", and a total of 1 gives the singular "file".
		String progressText = (String.valueOf(completedFiles + skippedFiles) + " of " + totalFiles);
		if (totalFiles == 1) {
			progressText += " file";
		} else {
			progressText += " files";
		}
		progressLabel.setText(transferredText);
		countLabel.setText(progressText);
		// The rate is shown only while the task is not paused and some bytes have been counted
		// since the last activation.
		if ((resumedBytes != 0) && (!paused)) {
			long ms = System.currentTimeMillis();
			if (listingComplete && (endTime != 0)) {
				ms = endTime;
			}
			long elapsedTime;
			// A resumeTime of zero means no activation happened, so the window starts at the first
			// chunk. Example: 5000000 bytes over 2000 ms calls formatRate(5000000, 2.0), and with
			// 3 active items the text is prefixed with "3 @ ".
			if (this.resumeTime == 0) {
				elapsedTime = ms - startTime;
			} else {
				elapsedTime = ms - this.resumeTime;
			}
			String rateStatistics = SizeFormat.formatRate(resumedBytes, ((double) elapsedTime / 1000.0));
			if (activeCount > 0) {
				rateStatistics = activeCount + " @ " + rateStatistics;
			}
			rateLabel.setText(rateStatistics);
		} else {
			rateLabel.setText("");
		}
		// The failure labels are written only when failedFiles is positive; otherwise they keep
		// their previous text.
		if (failedFiles > 0) {
			String progressSize = "Failed to download " + SizeFormat.formatBytes(failedBytes);
			String progressFailedCount = String.valueOf(failedFiles);
			if (failedFiles == 1) {
				progressFailedCount += " file";
			} else {
				progressFailedCount += " files";
			}
			failedSizeLabel.setText(progressSize);
			failedCountLabel.setText(progressFailedCount);
		}
		refreshError();
	}

	void refreshError() {
		// A status message wins over a bare throwable, a throwable alone gets generic text, and
		// when both are null the panel is left as it is.
		if (errorMessage != null) {
			errorPanel.setError(this.errorMessage, error);
		} else if (error != null) {
			errorPanel.setError("An error has occurred", error);
		}
	}

	synchronized void updateProgress() {
		refreshLabels();
		// Skipped bytes count as progress. Example: 30 transferred plus 10 skipped of 80 gives
		// 0.5; a total of 0 takes the first branch, which also avoids dividing by zero.
		long finished = transferredBytes + skippedBytes;
		if (finished >= totalBytes) {
			progressBar.setProgress(1.0);
		} else {
			double progressPercent = ((double) finished / totalBytes);
			progressBar.setProgress(progressPercent);
		}
		if (isFinished()) {
			onFinished();
		}
		// The flag is cleared only after the redraw, so any scheduleUpdate made during it,
		// including from onFinished, is ignored.
		updatePending = false;
	}

	public void abort() {
		String message = "Abort download";
		ShareManifest v = transfer.getMetadata();
		if (v.hasName()) {
			message += " " + v.getName();
		}
		// If the user declines, nothing is cancelled.
		if (!ConfirmDialog.confirm(message)) {
			return;
		}
		this.cancelTransfer();
		TaskListPane.getIndicator().updateDisable();
		UpdateStatusBar.checkForUpdates();
	}

	public void cancelTransfer() {
		// The task is aborted before the onAborted hook runs.
		transfer.abort();
		onAborted();
	}

	/**
	 * Hook for subclasses, called after the task is aborted; empty here.
	 */
	protected void onAborted() {
		return;
	}

	/**
	 * Hook for subclasses, called from updateProgress once isFinished holds; empty here.
	 */
	protected void onFinished() {
		return;
	}

	@Override
	public void onStart(AssetDownloadTask rt) {
		// The callbacks from here on touch no counters, so they take no lock and only post work to
		// the FX thread.
		Platform.runLater(new ResumeOrReset(this));
	}

	@Override
	public void onException(AssetDownloadTask rt, Throwable t) {
		Platform.runLater(new ShowConnectError(this, t));
	}

	@Override
	public void onError(AssetDownloadTask rt, String message, Throwable th) {
		Platform.runLater(new ShowErrorMessage(this, message, th));
	}
}
