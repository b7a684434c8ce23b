/*
 * Builds and runs a paged collection browser inside a VBox that the caller supplies: a breadcrumb
 * row of path buttons, Select All and Deselect All buttons, a tree table of the current
 * collection's entries and a pager. create calls initialize, which registers the controller with
 * the AssetIdCollector and then runs buildLayout. The build steps must run in order, because later
 * steps read the root item, size label and page bar that earlier steps create. Breadcrumb clicks
 * and row double-clicks end in navigateTo, which swaps the table root and resets to page 0. Page
 * changes go through goToPage and applyPage, which ask the current item to load one page, counting
 * 100 entries per page.
 */
package app.upload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class BrowserController implements ChangeListener2 {
    private ShareManifest source;
    private ServerSession settings;
    private static double preferredWidth = 450.0;
    private static double preferredHeight = 600.0;

    private Stage stage;
    VBox rootBox;
    HBox pathBox;

    private HBox selectionBox;
    private TreeTableView treeTable;

    private HBox pageBox;
    private AssetTreeItem rootItem;
    /**
     * Tree item whose folder is the collection now shown. navigateTo replaces it, and the
     * selection buttons and the pager read it.
     */
    AssetTreeItem currentItem;

    private Label sizeLabel;
    /**
     * Breadcrumb button for the collection now shown. Its user data is that ProgressGroup, which
     * the double-click handler uses as the stop point when walking up.
     */
    SelectableButton currentPathButton;

    AssetIdCollector state;
    /**
     * Highest zero-based page index, computed as (weight - 1) / 100.
     */
    long lastPage = 0L;

    long currentPage = 0L;

    TextField pageField;
    private Button selectAllButton;

    private Button deselectAllButton;
    private Button firstButton;
    private Button prevButton;
    private Button nextButton;
    private Button lastButton;

    /**
     * Passed to every AssetTreeItem built in this class and cleared on each navigation.
     */
    private LinkedList selectedItems = new LinkedList();

    private LinkedList listeners = new LinkedList();

    private void buildLayout() {
        this.rootBox = new VBox();
        this.rootBox.setPadding(new Insets(5.0, 5.0, 5.0, 5.0));
        this.rootBox.setSpacing(5.0);
        buildPathBox();
        buildSelectionBox();
        buildTreeTable();
        // Must run before navigateTo below, which loads page 0 through the pager's field and
        // buttons. buildTreeTable runs before it and sets the lastPage that
        // updatePageBarVisibility reads.
        buildPageBar();
        this.rootBox.getChildren().addAll(new Node[] { this.pathBox, this.selectionBox, this.treeTable, this.pageBox });

        // This depends on the tree-table setup having succeeded. If its lookup failed, the error was
        // rethrown before this point.
        navigateTo((ProgressGroup) this.rootItem.getValue().getFolder());
        // Fills the size label from the collector's current total and sets the selection buttons
        // before any change callback arrives.
        onChanged();

        VBox.setVgrow(this.treeTable, Priority.ALWAYS);
        VBox.setVgrow(this.rootBox, Priority.ALWAYS);
    }

    private void initialize(VBox box, ShareManifest shareList, ServerSession settings, AssetIdCollector state) {
        this.source = shareList;
        this.settings = settings;
        this.state = state;
        // Registered before buildLayout, so the controller is already a listener when its first
        // onChanged call reads the total.
        this.state.addListener(this);
        buildLayout();
        // Clears the padding and margins that the build methods set, so the browser sits flush in
        // the host box; the page bar keeps its own settings.
        this.rootBox.setPadding(Insets.EMPTY);
        VBox.setMargin(this.pathBox, Insets.EMPTY);
        VBox.setMargin(this.selectionBox, Insets.EMPTY);
        VBox.setMargin(this.treeTable, Insets.EMPTY);
        box.getChildren().add(this.rootBox);
        // A click anywhere in the browser moves focus to the root box. The page field's own filter
        // runs after this one as the event travels down, so a click on the field still leaves
        // focus there.
        this.rootBox.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> this.rootBox.requestFocus());
    }

    private void buildPathBox() {
        this.pathBox = new HBox();
        this.pathBox.setSpacing(5.0);
        VBox.setMargin(this.pathBox, new Insets(20.0, 20.0, 20.0, 20.0));
    }

    private void buildSelectionBox() {
        this.selectionBox = new HBox();
        this.selectionBox.setSpacing(5.0);
        VBox.setMargin(this.selectionBox, new Insets(20.0, 20.0, 10.0, 20.0));

        this.selectAllButton = new GeneralButton("Select All");
        this.selectAllButton.setOnAction(new EnableActionHandler(this));
        this.selectAllButton.setTooltip(new Tooltip("Select all assets and collections in the currently selected collection."));
        this.deselectAllButton = new GeneralButton("Deselect All");
        this.deselectAllButton.setOnAction(new DisableActionHandler(this));
        this.deselectAllButton.setTooltip(new Tooltip("Deselect all assets and collections in the currently selected collection."));
        this.selectionBox.getChildren().addAll(new Node[] { this.selectAllButton, this.deselectAllButton });
    }

    @SuppressWarnings("unchecked")
    private void buildTreeTable() {
        this.treeTable = new TreeTableView();
        VBox.setMargin(this.treeTable, new Insets(0.0, 20.0, 0.0, 20.0));
        // The hidden root is the current collection, so its children appear as the top-level rows.
        this.treeTable.setShowRoot(false);

        TreeTableColumn nameColumn = new TreeTableColumn("Name");
        TreeTableColumn countColumn = new TreeTableColumn("Children");
        TreeTableColumn sizeColumn = new TreeTableColumn("Size");
        // Folder rows show their name, the RemainingEntriesItem row shows its description, and any
        // other value gets an empty cell.
        nameColumn.setCellValueFactory((p) -> {
            EntryValue value = (EntryValue)((TreeTableColumn.CellDataFeatures)p).getValue().getValue();
            ListingEntry folder = value.getFolder();
            if(folder != null)return (ObservableValue)folder.nameProperty();
            if(value instanceof RemainingEntriesItem) {
                return (ObservableValue)((RemainingEntriesItem)value).getDescription();
            }
            return null;
        });
        nameColumn.setCellFactory(p -> {
            ItemTreeCell cell = new ItemTreeCell(this);
            // Consumes primary-button presses with an even click count, such as the second press
            // of a double-click, so the press does not reach the cell's and table's own handlers.
            // The click handler below does the navigation instead.
            cell.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
                if(e.getClickCount() % 2 != 0 || !e.getButton().equals(MouseButton.PRIMARY)) {
                    return;
                }
                e.consume();
            });
            cell.setOnMouseClicked(e -> {
                // Empty rows, single clicks and rows that are not collections are ignored.
                EntryValue value = cell.getTableRow().getItem();
                if(value == null) return;
                if(!value.isCollection() || e.getClickCount() < 2) return;
                boolean shrink = false;
                // Drops every breadcrumb after the current one, so the trail ends at the
                // collection being left.
                List trim = new ArrayList();
                for (Node node : this.pathBox.getChildren()) {
                    if(!shrink) {
                        if(node.equals(this.currentPathButton)) {
                            shrink = true;
                        }
                        continue;
                    }
                    trim.add(node);
                }
                this.pathBox.getChildren().removeAll(trim);
                // Walks up from the clicked collection through getTree until it reaches the
                // current breadcrumb's group, pushing each step; if getTree returns null first,
                // the whole chain is pushed. Example: with current breadcrumb A and a click on C,
                // where C's chain is C, B, A, this pushes C and then B.
                Stack ancestors = new Stack();
                ProgressGroup destination = (ProgressGroup)value.getFolder();
                ProgressGroup parent = destination;

                while(!parent.equals(this.currentPathButton.getUserData())) {
                    ancestors.push(parent);
                    parent = parent.getTree();
                    if(parent == null) {
                        break;
                    }
                }

                // Popping gives top-down order, so the example adds B and then C and leaves C
                // selected.
                while(!ancestors.isEmpty()) {
                    this.currentPathButton.deselect();
                    this.currentPathButton = addPathButton((ProgressGroup)ancestors.pop(), false);
                    this.currentPathButton.select();
                }

                // Runs last, so the breadcrumb trail already ends at the destination.
                navigateTo(destination);
            });
            return cell;
        });
        countColumn.setCellValueFactory(p -> {
            ListingEntry folder = ((EntryValue)((TreeTableColumn.CellDataFeatures)p).getValue().getValue()).getFolder();
            if(folder != null) {
                return (ObservableValue)folder.childProperty();
            }
            return null;
        });
        sizeColumn.setCellValueFactory(p -> {
            ListingEntry folder = ((EntryValue)((TreeTableColumn.CellDataFeatures)p).getValue().getValue()).getFolder();
            if(folder != null) {
                return (ObservableValue)folder.sizeProperty();
            }
            return null;
        });

        // The columns take 50, 35 and 15 percent of the table width.
        nameColumn.prefWidthProperty().bind(this.treeTable.widthProperty().multiply(0.5));
        countColumn.prefWidthProperty().bind(this.treeTable.widthProperty().multiply(0.35));
        sizeColumn.prefWidthProperty().bind(this.treeTable.widthProperty().multiply(0.15));
        countColumn.setSortable(false);
        sizeColumn.setSortable(false);

        this.treeTable.getColumns().add(nameColumn);
        this.treeTable.getColumns().add(countColumn);
        this.treeTable.getColumns().add(sizeColumn);

        this.sizeLabel = new Label();

        // Counts come from the server, and a missing attribute reads as -1. Any failure in this
        // block is rethrown with its cause.
        try {
            XmlElement tree = EntryQuery.describeRoot(this.settings).child("collection");
            long rootChildCount = tree.getLong("number-members-shallow", -1L);
            long rootTotalCount = tree.getLong("number-members-deep", -1L);
            long rootSubCount = tree.getLong("number-sub-collections-deep", -1L);
            long rootTotalSize = tree.getLong("member-size-deep", -1L);

            // A root group is created only when the collector holds none; a browser built later on
            // the same collector reuses that group.
            if(!this.state.hasTree()) {
                ProgressGroup group = null;
                if(this.source.getTargetDirName() == null) {
                    // The last argument is deep members minus deep sub-collections; for example,
                    // 120 members with 20 sub-collections gives 100. Without a target directory
                    // name the root path is empty, and the breadcrumb shows it as "/".
                    group = new ProgressGroup("", 0L, 0L, rootTotalSize, rootChildCount, rootSubCount, rootTotalCount - rootSubCount);
                } else {
                    group = new ProgressGroup(this.source.getTargetDirName(), 0L, 0L, rootTotalSize, rootChildCount, rootSubCount, rootTotalCount - rootSubCount);
                }
                this.state.attach(group);
                // Also stored under its id in the collector's entry map.
                this.state.getEntries().put(group.getId(), group);
            }

            // In this class, the root breadcrumb is the only one built as a ShareableNameButton.
            this.currentPathButton = addPathButton(this.state.getTree(), true);
            this.currentPathButton.select();
            RootItemData rootItemData = new RootItemData(this.state.getTree());
            this.rootItem = new AssetTreeItem(rootItemData, this.settings, this.selectedItems, this.state);
            this.currentItem = this.rootItem;
            refreshButtons();
            // With 100 entries per page, weight 250 gives last page 2, weight 100 gives 0, and
            // weight 0 gives (-1)/100, which Java truncates to 0.
            this.lastPage = (this.state.getTree().getWeight() - 1L) / 100L;
        } catch (Throwable t) {
            throw new IllegalStateException("Unable to load the root collection.", t);
        }
    }

    private void buildPageBar() {
        this.pageBox = new HBox();
        this.pageBox.setSpacing(5.0);
        this.pageBox.setAlignment(Pos.CENTER);
        this.pageField = new TextField();
        this.pageField.setAlignment(Pos.CENTER);
        this.pageField.setPrefWidth(50.0);
        // First and previous start disabled because the browser opens on page 0.
        this.firstButton = new ActionButton("<<", new ResetCountHandler(this));
        this.firstButton.setDisable(true);
        this.firstButton.setTooltip(new Tooltip("Navigate to first page."));
        this.prevButton = new ActionButton("<", new DecrementHandler(this));
        this.prevButton.setDisable(true);
        this.prevButton.setTooltip(new Tooltip("Navigate to previous page."));
        this.nextButton = new ActionButton(">", new IncrementHandler(this));
        this.nextButton.setTooltip(new Tooltip("Navigate to next page."));
        this.lastButton = new ActionButton(">>", new RestoreCountHandler(this));
        this.lastButton.setTooltip(new Tooltip("Navigate to last page."));
        // The listener is attached before the initial text is set, so it also sees the change to
        // "0".
        this.pageField.textProperty().addListener(new DigitsOnlyListener(this));
        this.pageField.setOnKeyPressed(new PageKeyHandler(this));
        this.pageField.setText("0");
        this.pageField.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> this.pageField.requestFocus());
        this.pageBox.getChildren().addAll(new Node[] { this.firstButton, this.prevButton, this.pageField, this.nextButton, this.lastButton });
        updatePageBarVisibility();
    }

    private void updatePageBarVisibility() {
        // One page needs no pager, so the bar is hidden rather than just disabled.
        if(this.lastPage == 0L) {
            this.pageBox.setVisible(false);
        } else {
            this.pageBox.setVisible(true);
        }
    }

    /**
     * Builds the whole browser into box immediately. The root description is fetched during this
     * call, and a failure surfaces as an IllegalStateException.
     */
    public static BrowserController create(ShareManifest shareList, ServerSession settings, AssetIdCollector collector, VBox box) {
        BrowserController instance = new BrowserController();
        instance.initialize(box, shareList, settings, collector);
        return instance;
    }

    private SelectableButton addPathButton(ProgressGroup container, boolean shared) {
        String path = container.getPath();
        // An empty path is the root and shows as "/"; any other path shows the leaf name that
        // PathUtil gives.
        String name = path.equals("") ? "/" : PathUtil.leafName(path, "/");
        SelectableButton button = shared ? new ShareableNameButton(name) : new SelectableButton(name);
        // Keeps underscores in collection names literal instead of treating them as mnemonic
        // markers.
        button.setMnemonicParsing(false);
        // The group stored here is what breadcrumb navigation and the double-click walk read back.
        button.setUserData(container);
        // The tooltip shows "/" for the target directory itself and "/" followed by the path for
        // anything else.
        String actual = path.equals(this.source.getTargetDirName()) ? "/" : ("/" + path);
        button.setTooltip(new Tooltip("Left-click to navigate to collection " + actual + ".\n\n" + "Double-click to navigate to collection " + actual + " and additionally " + "remove all collections underneath."));
        button.setOnMouseClicked(new ItemClickHandler(this, button));
        this.pathBox.getChildren().add(button);
        return button;
    }

    /**
     * Puts a fresh item for collection at the table root, clears the shared selection list and
     * reloads from page 0 with a recomputed page count. Callers update the breadcrumbs themselves.
     */
    void navigateTo(ProgressGroup collection) {
        AssetTreeItem container = AssetTreeItem.ofFolder(collection, this.settings, this.selectedItems, this.state);
        this.currentItem = container;
        refreshButtons();
        this.currentItem.setCollectionsOnly(true);
        // The list is shared with the new item, so clearing it here means the new collection
        // starts with that list empty.
        this.selectedItems.clear();
        this.treeTable.setRoot(container);

        this.lastPage = (collection.getWeight() - 1L) / 100L;
        goToPage(0L);
        updatePageBarVisibility();
    }

    public void close() {
        if(this.stage != null) {
            this.stage.close();
        }
    }

    /**
     * Called by the collector this controller registered with in initialize. It shows the new
     * total and works out again which selection buttons apply.
     */
    @Override
    public void onChanged() {
        this.sizeLabel.setText(ByteFormatter.format(this.state.getTotal()));
        updateSelectionButtons();
    }

    public void refreshButtons() {
        updateSelectionButtons();
    }

    public void updateSelectionButtons() {
        ProgressGroup container = null;
        // Only ProgressGroup folders carry a kind; for any other folder the buttons keep their
        // previous state.
        if(!(this.currentItem.getValue().getFolder() instanceof ProgressGroup)) return;
        container = (ProgressGroup)this.currentItem.getValue().getFolder();

        if(container.getKind() == 1) {
            this.selectAllButton.setDisable(true);
            this.deselectAllButton.setDisable(false);
        } else if(container.getKind() == 3) {
            this.selectAllButton.setDisable(false);
            this.deselectAllButton.setDisable(true);
        } else {
            this.selectAllButton.setDisable(false);
            this.deselectAllButton.setDisable(false);
        }
    }

    public synchronized void addListener2(ShareableLike queue) {
        this.listeners.add(queue);
    }

    public void goToPage(long page) {
        // Clamps only from above: with lastPage 2, a request for page 7 loads page 2. This method
        // does not check the lower bound.
        if(page > this.lastPage) {
            page = this.lastPage;
        }
        this.currentPage = page;
        applyPage();
    }

    /**
     * The pager is disabled while the page loads. A load error is shown in the error window and the pager
     * is re-enabled so the page can be loaded again.
     */
    public void applyPage() {
        disablePageBar();
        // Writes the page back into the field, so a clamped or reformatted entry such as "007"
        // shows the page actually loaded.
        this.pageField.setText(Long.toString(this.currentPage));
        try {
            this.currentItem.loadPage(this.currentPage);
        } catch (Throwable t) {
            ExceptionWindow.showErrorWithMessage("Unable to load page " + this.currentPage + ".", t);
        }
        // Each page starts scrolled to its top row.
        this.treeTable.scrollTo(0);
        enablePageBar();
    }

    public void disablePageBar() {
        this.pageBox.setDisable(true);
    }

    public void enablePageBar() {
        this.pageBox.setDisable(false);
        // All four buttons are enabled first, then the ends are disabled. Page 0 disables first
        // and previous, lastPage disables next and last, and when lastPage is 0 all four are
        // disabled.
        this.firstButton.setDisable(false);
        this.prevButton.setDisable(false);
        this.nextButton.setDisable(false);
        this.lastButton.setDisable(false);

        if(this.currentPage == 0L) {
            this.firstButton.setDisable(true);
            this.prevButton.setDisable(true);
        }
        if(this.currentPage == this.lastPage) {
            this.nextButton.setDisable(true);
            this.lastButton.setDisable(true);
        }
    }
}
