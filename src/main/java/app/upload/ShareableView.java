/*
 * Builds the panel for one share. A header shows the type and name, counts for size-limited
 * manifests, the validity period and an upload-limit notice, followed by a separator. Tabs follow
 * for the description, terms of use, licences and contact, each added only when its data is
 * present. A manifest that allows selection also gets a Subset tab backed by a BrowserController.
 * Changes from the asset collector and the browser arrive through onChanged, which rewrites the
 * count labels.
 */
package app.upload;

import java.text.SimpleDateFormat;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.Separator;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

public class ShareableView extends VBox implements ShareableLike, ChangeListener2 {

	private Share share;
	private ServerSession session;
	private List licenceRows;

	private Button hideButton;
	private VBox subsetBox;

	private Label directoryLabel;
	private Label fileLabel;
	private Label sizeLabel;
	private Label supplementalLabel;
	private AssetIdCollector collector;
	private Stage stage;
	private BrowserController browser;
	private ShareableDialog dialog;
	/**
	 * Set only when the directory-style count labels are built; onChanged writes to those labels
	 * only when this is true.
	 */
	private boolean hasDirectories;

	private TabPane tabs;
	private HBox hBox;

	public ShareableView(Share share, ServerSession session, AssetIdCollector collector, Stage stage,
			ShareableDialog dialog) {
		this.share = share;
		this.session = session;
		this.collector = collector;
		// The view registers with the collector before the labels exist; onChanged is guarded by
		// hasDirectories, which buildInfo sets below.
		this.collector.addListener(this);
		this.stage = stage;
		this.dialog = dialog;
		tabs = new TabPane();
		// tabs and subsetBox must exist before buildInfo runs, because it can add the Subset tab
		// and hand subsetBox to the browser.
		subsetBox = new VBox(10);
		Node info = buildInfo(share);
		this.getChildren().add(info);
		tabs.setPadding(new Insets(0, 0, 10, 0));
		// Tabs from addTabs are appended after any Subset tab that buildInfo added.
		addTabs(share);
		this.getChildren().add(tabs);
		VBox.setVgrow(tabs, Priority.ALWAYS);
		VBox.setVgrow(this, Priority.ALWAYS);
	}

	public Share getShare() {
		return (share);
	}

	private Node buildInfo(Share share) {
		VBox box = new VBox();
		box.setSpacing(5);
		HBox typePane = new HBox();
		typePane.setSpacing(5);
		typePane.setAlignment(Pos.CENTER_LEFT);
		if (share.isManifest()) {
			typePane.getChildren().addAll(new DownloadIcon(12), new ShareableTypeLabel("Download"));
		} else {
			typePane.getChildren().addAll(new UploadIcon(12), new ShareableTypeLabel("Upload"));
		}
		box.getChildren().add(typePane);
		ShareableNameLabel nameLabel;
		if (share.getName() == null) {
			nameLabel = new ShareableNameLabel();
		} else {
			nameLabel = new ShareableNameLabel(share.getName());
		}
		typePane.getChildren().add(nameLabel);
		if (share.isManifest()) {
			ShareManifest manifest = (ShareManifest) share;
			// Counts appear only for manifests with a size limit.
			if (manifest.hasSizeLimit()) {
				long directories = manifest.getCollectionCount();
				long files = manifest.getNonCollectionCount();
				// A negative collection count selects the plain file-count layout below, which
				// onChanged does not update.
				hasDirectories = directories >= 0;
				hBox = new HBox();
				if (hasDirectories) {
					// Example: 1 gives "1 directory," and 3 gives "3 directories,"; the file label
					// follows the same rule.
					if (directories == 1) {
						directoryLabel = new Label(String.valueOf(directories) + " directory,");
					} else {
						directoryLabel = new Label(String.valueOf(directories) + " directories,");
					}
					HBox.setMargin(directoryLabel, Insets.EMPTY);
					hBox.getChildren().add(directoryLabel);
					if (files == 1) {
						fileLabel = new Label(String.valueOf(files) + " file ");
					} else {
						fileLabel = new Label(String.valueOf(files) + " files ");
					}
					hBox.getChildren().add(fileLabel);
					sizeLabel = new Label("[ " + SizeFormat.formatBytes(manifest.getUsedSize()) + " ]");
					hBox.getChildren().add(sizeLabel);
					// The supplemental note needs both a positive count and a positive total size.
					if (manifest.getSupplementalCount() > 0 && manifest.getSupplementalTotalSize() > 0) {
						supplementalLabel = new Label(" (+" + manifest.getSupplementalCount() + " supplemental files ["
								+ SizeFormat.formatBytes(manifest.getSupplementalTotalSize()) + "])");
						hBox.getChildren().add(supplementalLabel);
					}
				} else {
					Label shareableSize = new Label(String.valueOf(manifest.getFileCount()));
					HBox.setMargin(shareableSize, new Insets(0, 0, 0, 20));
					hBox.getChildren().add(shareableSize);
					if (manifest.getFileCount() == 1) {
						hBox.getChildren().add(new Label("file "));
					} else {
						hBox.getChildren().add(new Label("files "));
					}
					hBox.getChildren().add(new Label("[ " + SizeFormat.formatBytes(manifest.getUsedSize()) + " ]"));
				}
				// The Subset tab also needs a valid manifest with selection enabled; initBrowser
				// puts the browser's content into subsetBox.
				if ((manifest.isValid()) && (manifest.hasSizeLimit()) && (manifest.isSelectionEnabled())) {
					ContentTab tab = new ContentTab("Subset", subsetBox);
					initBrowser();
					tabs.getTabs().add(tab);
				}
			}
		}
		// The validity row appears only when at least one bound is set. Example: a start date
		// without an end date gives "Valid after:" and that date.
		if (share.getValidFrom() != null || share.getValidTo() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			HBox validPane = new HBox();
			validPane.setSpacing(3);
			validPane.setAlignment(Pos.CENTER_LEFT);
			if (share.getValidTo() == null) {
				validPane.getChildren().add(new Label("Valid after: "));
				validPane.getChildren().add(new Label(sdf.format(share.getValidFrom())));
			} else if (share.getValidFrom() == null) {
				validPane.getChildren().add(new Label("Valid before: "));
				validPane.getChildren().add(new Label(sdf.format(share.getValidTo())));
			} else {
				validPane.getChildren().add(new Label("Valid between: "));
				validPane.getChildren().add(new Label(sdf.format(share.getValidFrom())));
				validPane.getChildren().add(new Label("and"));
				validPane.getChildren().add(new Label(sdf.format(share.getValidTo())));
			}
			if (share.isValid()) {
				validPane.getChildren().add(new TickNotice("The time is currently within the allowed range"));
			} else {
				validPane.getChildren().add(new ErrorMarker("The time is outside of the permitted range"));
			}
			box.getChildren().add(validPane);
			// Expiry is checked before not-yet-valid, so at most one of the two notices is added.
			if (!share.isValid()) {
				if (share.isNotValidTo()) {
					box.getChildren().add(new ErrorLabel("Shareable has expired"));
				} else if (share.isNotValidFrom()) {
					box.getChildren().add(new ErrorLabel("Shareable is not available yet"));
				}
				if (hideButton != null) {
					hideButton.setVisible(false);
				}
			}
		}
		if (share.isSingleFile()) {
			// A single-file share is treated as an UploadSpec; the notice appears only when a
			// limit exists and has been reached.
			UploadSpec spec = (UploadSpec) share;
			if (spec.hasUploadLimit()) {
				if (spec.isUploadLimitReached()) {
					box.getChildren().add(new ErrorLabel("The maximum number of uploads has been reached"));
				}
			}
		}
		box.getChildren().add(new Separator());
		return (box);
	}

	public HBox getCountsBox() {
		return hBox;
	}

	private void addTabs(Share share) {
		ContentTab ctab;
		if (share.getDescription() != null) {
			DescriptionLabel dscLabel = new DescriptionLabel(share.getDescription());
			VBox.setMargin(dscLabel, new Insets(10, 0, 10, 0));
			ctab = new ContentTab("Description", dscLabel);
			tabs.getTabs().add(ctab);
		}
		if (share.hasTermsOfUse()) {
			TermsOfUseBox togBox = new TermsOfUseBox(share.getTermsOfUse().getText());
			VBox.setMargin(togBox, new Insets(10, 0, 10, 0));
			ctab = new ContentTab("Term of Use", togBox);
			tabs.getTabs().add(ctab);
		}
		if (share.getLicences() != null) {
			// mapAll is given a LicenceMapper, whose map wraps each Licence in a LicenceTask
			// panel; the rows sit in a scroll pane whose vertical bar is always shown.
			licenceRows = ArgumentParser.mapAll(share.getLicences(), new LicenceMapper(this));
			VBox angularVBox = new VBox(10);
			angularVBox.getChildren().addAll(licenceRows);
			ScrollPane sp = new ScrollPane();
			sp.getStyleClass().add("shareable-scroll-pane");
			sp.setFitToWidth(true);
			sp.setVbarPolicy(ScrollBarPolicy.ALWAYS);
			sp.setContent(angularVBox);
			ctab = new ContentTab("Licences", sp);
			tabs.getTabs().add(ctab);
		}
		ChunkOptions owner = share.getContact();
		if (owner != null) {
			ContactLabels cLabel = new ContactLabels(owner);
			VBox.setMargin(cLabel, new Insets(10, 0, 10, 0));
			ctab = new ContentTab("Contact", cLabel);
			tabs.getTabs().add(ctab);
		}
	}

	private void initBrowser() {
		ShareableView view = this;
		if (subsetBox == null) {
			subsetBox = new VBox(10);
		}
		browser = BrowserController.create((ShareManifest) share, session, this.collector, subsetBox);
		// Registering with the browser as well lets selection changes refresh the counts through
		// onChanged.
		browser.addListener2(view);
	}

	public void closeBrowser() {
		// Does nothing when no Subset tab and browser were built.
		if (browser != null) {
			browser.close();
		}
	}

	public void addRegionTab(Region region) {
		ContentTab tab = new ContentTab();
		region.setPadding(new Insets(10));
		tab.setContent(region);
		HBox hbox = new HBox(5);
		hbox.setAlignment(Pos.CENTER);
		Label label = new Label("User fields");
		hbox.getChildren().add(label);
		// Only an UploadPanel receives the red dot next to the tab title as its status indicator.
		if (region instanceof UploadPanel) {
			Circle circle = new Circle(3, Color.RED);
			hbox.getChildren().add(circle);
			((UploadPanel) region).setStatusIndicator(circle);
		}
		tab.setGraphic(hbox);
		tabs.getTabs().add(tab);
		// The new tab is appended last and selected at once.
		tabs.getSelectionModel().select(tab);
	}

	@Override
	public void onChanged() {
		if (hasDirectories) {
			// The collector's position, length and total become the directory count, file count
			// and size. Example: a position of 1 gives "1 directory,".
			directoryLabel.setText(Long.toString(collector.getPosition()) + (collector.getPosition() == 1 ? " directory," : " directories,"));
			fileLabel.setText(Long.toString(collector.getLength()) + (collector.getLength() == 1 ? " file " : " files "));
			sizeLabel.setText("[ " + SizeFormat.formatBytes(collector.getTotal()) + " ]");
		}
	}

}
