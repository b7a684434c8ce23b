package app.upload;

import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Task list panel.
 * 
 */
public class TaskListPane extends TaskPanelBase {

	/**
	 * Task collection
	 */
	private List items = new LinkedList();

	/**
	 * Holds either the scroller or the empty message
	 */
	private VBox listBox;

	/**
	 * Wrapper
	 */
	private ScrollPane scroll;

	/**
	 * Scroller content, list of items
	 */
	private VBox detailBox;

	/**
	 * The empty message is currently shown
	 */
	private boolean emptyShown;

	/**
	 * Indicator shown in the top row
	 */
	public static ResumeAllButton indicator = 
		new ResumeAllButton();
	
	/**
	 * A top row holds the add link and the indicator; below it, listBox shows either the scroller
	 * or the empty message.
	 */
	public TaskListPane() {

		HBox tokBox = new HBox();
		HBox filler = new HBox();
		HBox.setHgrow(filler, Priority.ALWAYS);

		// task create link
		AddTokenBox addTok = new AddTokenBox();

		// indicator tracks the task items
		indicator.bindItems(items);

		// tasks list
		listBox = new VBox();
		VBox.setVgrow(listBox, Priority.ALWAYS);
		listBox.setSpacing(5.0);

		// top row
		tokBox.getChildren().addAll(new Node[] {
				addTok, filler, indicator});

		// add to list
		this.getChildren().addAll(new Node[] {
				tokBox, listBox});
		// items is empty here, so the empty message shows first; the scroller built below is
		// swapped in by showScroll.
		showEmptyMessage();

		// scrollable part
		detailBox = new VBox();
		detailBox.setSpacing(5.0);

		VBox.setMargin(tokBox, new Insets(0, 0, 10, 0));

		scroll = new ScrollPane();
		scroll.setFitToWidth(true);
		scroll.setContent(
				detailBox);
		
		// The status bar gets the same live items list.
		UpdateStatusBar.offerUpdates(items);

		VBox.setVgrow(
				scroll, Priority.ALWAYS);
	}
	
	/**
	 * Indicator
	 */
	public static ResumeAllButton getIndicator() {
		return indicator;
	}

	public int count() {
		return items.size();
	}


	public List getItems() {
		return items;
	}

	/**
	 * Installe the list
	 */
	private void showScroll() {
		// Swaps only when the empty message is shown or nothing is listed; otherwise the scroller
		// is already in place.
		if(!items.isEmpty() && !emptyShown)
			return;
		
		listBox.getChildren().clear();
		listBox.getChildren().add(scroll);

		emptyShown = false;
	}

	/**
	 * Message for no current tasks
	 */
	private void showEmptyMessage() {
		// Does nothing while any task remains.
		if(!items.isEmpty())
			return;
		
		listBox.getChildren().clear();
		Label emptyMsg = 
			new Label("No tasks in progress");
		ContentPane wrapper = 
			new ContentPane(emptyMsg);
		VBox.setVgrow(
				wrapper, Priority.ALWAYS);
		listBox.getChildren().add(wrapper);
		
		emptyShown = true;
	}

	/**
	 * Create wrapper.
	 * 
	 * @param task
	 */
	public synchronized void addTask(
			TransferTask task) {
		showScroll();
		
		// download
		if(task.isDownload()) {
			// A download task is cast to AssetDownloadTask; any other
			// task is cast to UploadJob.
			ActiveTaskItem value = 
				new ActiveTaskItem(this, 
						(AssetDownloadTask)task);
			// New cards go to the top of the list.
			detailBox.getChildren().add(0, value);
			items.add(value);
		}
		else {
			// A watching upload gets its card only after the token logon succeeds, through
			// DownloadCallback; a failed logon adds no card.
			if(((UploadJob)task).isWatching()) {
				
				// log on with the token first; the callback applies the restrictions and adds the card
				((UploadJob)task).getServer().logon(
						((UploadJob)task).getSpec().getPassword(), 
						new DownloadCallback(this, task));
			}
			else {
				addFileCard(task);
			}
		}
		
		onUpdate();
	}
	
	/**
	 * Create task item.
	 * @param task
	 */
	void addFileCard(TransferTask task) {
		FileTaskItem card = new FileTaskItem(
					this, (UploadJob)task);
		detailBox.getChildren().add(0, card);
		items.add(card);
	}
	
	/**
	 * Update ui 
	 * 
	 * @param task
	 */
	void removeItem(
			DownloadTaskView task) {
		detailBox.getChildren().remove(task);
		items.remove(task);
		// Shows the empty message if this was the last item.
		showEmptyMessage();
		
		// completion
		TaskEvents.fire(task.getTransfer().getSpec());

		onUpdate();
	}
	
	/**
	 * Update ui 
	 * 
	 * @param task
	 */
	void cancelAndRemove(
			UploadTaskView task) {
		detailBox.getChildren().remove(task);
		items.remove(task);
		
		UploadJob wf = task.getJob();
		showEmptyMessage();
		// The spec is finished before completion fires, so listeners see it finished; errors from
		// finish are ignored.
		if(!wf.getSpec().isFinished()) {
			try { wf.getSpec().finish(); } catch(Throwable tx) {}
		}

		// completion
		TaskEvents.fire(wf.getSpec());

		onUpdate();
	}
	
	/**
	 * Update ui 
	 * 
	 * @param task
	 */
	void dropItem(DownloadTaskView task) {
		detailBox.getChildren().remove(task);
		items.remove(task);
		// An aborted download is removed without firing a completion event.
		showEmptyMessage();

		onUpdate();
	}
	
	/**
	 * Update ui 
	 * 
	 * @param task
	 */
	void dropCard(UploadTaskView task) {
		detailBox.getChildren().remove(task);
		items.remove(task);
		showEmptyMessage();

		onUpdate();
	}
}
