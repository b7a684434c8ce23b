/*
 * Builds a form of upload arguments and a list of chosen files and directories, scans the chosen
 * paths in the background, and decides whether the upload may go ahead. Field rows come from the
 * spec's definitions. Each edit goes through applyFieldValue, which can also ask the server to
 * validate the value. Selections go through addPath or removePath, which cancel any running scan
 * and start a new one over every selected path. Scan updates reach updateSummary on the FX thread,
 * which records each path's result, checks the size limit and calls updateActions. That method
 * reports the final go/no-go flag through the subclass hook onBusyChanged. Errors from every stage
 * share one queue of coded messages.
 */
package app.upload;

import arc.dtype.EmailAddressType;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Holds the panel with common controls used for directory and
 * file upload.
 */
public class UploadPanel extends VBox implements Completable {

	/**
	 * Both borders are 2 pixels wide with the same corner radius, so switching a field between red
	 * and transparent marks its error state without shifting its layout.
	 */
	private static final Border errorBorder = new Border( new BorderStroke( Color.RED, BorderStrokeStyle.SOLID, new CornerRadii( 3 ), new BorderWidths( 2 ) ) );
	private static final Border clearBorder = new Border( new BorderStroke( Color.TRANSPARENT, BorderStrokeStyle.SOLID, new CornerRadii( 3 ), new BorderWidths( 2 ) ) );

	private ServerSession context;
	private UploadSpec settings;
	/**
	 * Receives typed, dropped or chosen paths; it is created in buildSelectionControls, not in the
	 * constructor.
	 */
	TextField pathField;
	private HBox messageBox;
	/**
	 * One FileItem per editable field row, in creation order; validateFields and getFieldValues
	 * walk it. Rows showing an unsupported-type label are never appended, so they are neither
	 * validated nor submitted.
	 */
	private List fieldRows = new LinkedList();
	/**
	 * Trimmed paths in the order they were added; every scan is started over the whole list.
	 */
	private List selectedPaths = new LinkedList();
	/**
	 * Maps each path to its latest ScanResult, filled from the task history in updateSummary and
	 * read by the empty-directory check and the expanded dialog.
	 */
	private HashMap scanResults;
	/**
	 * Maps each path to its tag in pathsBox, so updatePathInfo can replace that tag's tooltip once
	 * stats arrive.
	 */
	private HashMap pathBoxes;
	private VBox messageArea;
	private ScrollPane fieldsScroll;
	private VBox fieldsBox;
	private HBox summaryBox;
	private ErrorDetailsPane errorView;
	/**
	 * Current scan, or null before the first selection and right after a cancel. onScanUpdate
	 * ignores updates from any other task, so a cancelled scan cannot overwrite the summary.
	 */
	private Transfer scanTask;
	/**
	 * Sticky within one scan: set once the total passes the spec's maximum and cleared only by
	 * startScan.
	 */
	private boolean sizeExceeded;
	/**
	 * FailureInfo entries keyed by code: 1 selection errors, 2 field errors, 3 unsupported types,
	 * 4 size limit, 5 empty directories.
	 */
	private LinkedList messages = new LinkedList();
	/**
	 * Type names already reported, so the code-3 message is re-posted only when a new name
	 * appears.
	 */
	private Set unsupportedTypes = new HashSet();
	/**
	 * Set when a completion has been posted to the FX thread; further scan updates are dropped
	 * until resetScanPending clears it.
	 */
	private boolean scanPending;
	String uploadPath;
	/**
	 * True when the spec requests path context and the settings allow sending it; each chosen file
	 * or directory then overwrites uploadPath.
	 */
	boolean rememberPath = false;
	private CheckBox includePathCheck;
	private CheckBox followSymlinks;
	private CheckBox allowEmptyUploads;
	/**
	 * Leaf names of the selected files, kept apart from directoryNames, so two selections of the
	 * same kind with the same final name are rejected.
	 */
	private HashSet fileNames;
	private HashSet directoryNames;
	private ScrollPane pathScroll;
	private HBox pathsBox;
	private Stage owner;
	private Button expandButton;
	private UploadSelectionDialog expandedView;
	private Circle statusIndicator;
	private CheckBox enableWatching;
	private boolean watching = false;
	private boolean followLinks = false;
	HelpIcon includePathHelp;

	/**
	 * Builds only the message area and the field rows. buildContent must also be called before any
	 * path is added or any scan reports, because addPath, removePath and updateSummary use
	 * summaryBox, expandButton, pathsBox and the checkboxes it creates.
	 */
	public UploadPanel( ServerSession context, Stage owner, UploadSpec settings ) {

		super();

		this.owner = owner;
		this.context = context;
		this.settings = settings;
		fileNames = new HashSet();
		directoryNames = new HashSet();
		scanResults = new HashMap();
		pathBoxes = new HashMap();
		setSpacing( 5 );
		buildMessageArea();
		// buildFields creates fieldsScroll even when there are no definitions, so adding it next
		// never adds null.
		buildFields( settings.getArgs() );
		getChildren().add( fieldsScroll );
		VBox.setVgrow( this, Priority.ALWAYS );
	}
	
	/**
	 * A fixed 55-pixel height with no vertical bar keeps the tags on one line; surplus tags scroll
	 * sideways.
	 */
	private ScrollPane buildPathsScroll() {
		
		pathScroll = new ScrollPane();
		pathScroll.setMinHeight( 55 );
		pathScroll.setMaxHeight( 55 );
		pathScroll.setVbarPolicy( ScrollBarPolicy.NEVER );
		pathsBox = new HBox();
		pathsBox.setAlignment( Pos.CENTER_LEFT );
		pathsBox.setPadding( new Insets( 0, 5, 0, 0 ) );
		pathScroll.setContent( pathsBox );
		return pathScroll;
	}
	
	private Button buildExpandButton() {

		expandButton = new GeneralButton( "..." );
		expandButton.setAlignment( Pos.TOP_RIGHT );
		expandButton.setVisible( false );
		expandButton.setTooltip( new Tooltip( "See expanded view of all selections." ) );
		HBox.setMargin( expandButton, new Insets( 2, 0, 0, 10 ) );
		// Opens the dialog with the results gathered so far and registers this panel. The button
		// stays disabled until complete() is called.
		expandButton.setOnMouseClicked( event -> {
			expandedView = UploadSelectionDialog.open( owner, scanResults.values() );
			expandedView.addListener( this );
			expandButton.setDisable( true );
		} );
		
		return expandButton;
	}
	
	/**
	 * This getter and the scan getters below dereference scanTask, which is null before the first
	 * path and after a cancel; calling them then throws NullPointerException.
	 */
	public long getItemCount() {
		return scanTask.getStatus().totalCount();
	}
	
	public long getTotalSize() {
		return scanTask.getStatus().totalBytes();
	}
	
	public String getUploadPath() {
		return uploadPath;
	}
	
	public long getScanCount() {
		return scanTask.getTimeRemaining();
	}
	
	public Transfer getScanTask() {
		return scanTask;
	}

	/**
	 * Each definition gets one EntryGroup and max(1, group.getMax()) initial rows. For example, a
	 * max of 3 gives the first row plus rows for i = 1 and 2, three in all; a max of 0 or 1 gives
	 * a single row.
	 */
	private void buildFields( DefinitionSet definitions ) {

		fieldsBox = new VBox( 5 );
		VBox.setVgrow( fieldsBox, Priority.ALWAYS );
		
		fieldsScroll = new ScrollPane();
		fieldsScroll.getStyleClass().add( "shareable-scroll-pane" );
		fieldsScroll.setFitToWidth( true );
		fieldsScroll.setFitToHeight( true );
		fieldsScroll.setContent( fieldsBox );
		fieldsScroll.setMinHeight( 80 );
		fieldsScroll.setVbarPolicy( ScrollBarPolicy.ALWAYS );
		VBox.setVgrow( fieldsScroll, Priority.ALWAYS );

		// With no definitions the scroll stays empty and fieldRows stays empty, so validateFields
		// passes.
		if ( definitions == null ) {
			return;
		}

		List list = definitions.getElements();
		if ( list != null ) {
			for ( FieldDefinition field : (List<FieldDefinition>) list ) {
				EntryGroup group = new EntryGroup( field, fieldRows, fieldsBox );
				fieldsBox.getChildren().add( buildFieldRow( field, definitions.isServerSideValidation(), group ) );
				if ( group.getMax() > 1 ) {
					for ( int i = 1; i < group.getMax(); i++ ) {
						fieldsBox.getChildren().add( buildFieldRow( field, definitions.isServerSideValidation(), group ) );
					}
				}
			}
		}
	}
	
	/**
	 * The input kind is chosen by the field's type: unsupported types and dynamic enumerations get
	 * a label, static enumerations a combo box, email fields with a definition a suggestion combo,
	 * and everything else a text field. Only the editable kinds register the FileItem in
	 * fieldRows.
	 */
	private Node buildFieldRow( FieldDefinition field, boolean serverValidation, EntryGroup group ) {
		
		BorderPane pane = new BorderPane();
		
		pane.setPadding( new Insets( 0, 0, 5, 0 ) );
		// Holds this row's value and error state; every listener below closes over it.
		final FileItem item = new FileItem( field, null );

		Label label = field.isRequired() ? new MandatoryLabel( field.getLabel() + ":" ) : new OptionalLabel( field.getLabel() + ":" );
		label.setPadding( new Insets( 5, 0, 0, 0 ) );
		label.setMinWidth( 100 );
		String description = null;
		if ( field.hasDescription() ) description = field.getDescription();
		HelpButton helpButton = new HelpButton( 14 );
		helpButton.setCursor( Cursor.DEFAULT );
		helpButton.setPadding( new Insets( 0, 5, 0, 0 ) );
		// The help button is made visible and enabled only when the field has a description.
		helpButton.setVisible( false );
		helpButton.setDisable( true );

		HBox labelBox = new HBox();
		labelBox.getChildren().addAll( label, helpButton );
		BorderPane.setAlignment( pane, Pos.CENTER );
		pane.setLeft( labelBox );
		if ( description != null ) {
			helpButton.setVisible( true );
			helpButton.setDisable( false );
			helpButton.setTooltip( description );
		}

		Region fieldPanel;

		if ( field.getType() instanceof PlaceholderType ) {

			// Set.add returns true only the first time a type name is seen; the message then lists
			// every name collected so far.
			if ( unsupportedTypes.add( field.getType().getTypeName() ) ) {
				showMessage( 3, "This form contains unsupported types: " + unsupportedTypes.toString() );
			}
			Label errorLabel = new UnsupportedLabel( "This field is of unsupported type '" + field.getType().getTypeName()
					+ "'." );
			errorLabel.setPadding( new Insets( 0, 0, 0, 5 ) );
			fieldPanel = errorLabel;

		}	else if ( field.getType() instanceof EnumerationType ) {

			EnumerationType enumType = (EnumerationType) field.getType();
			// Dictionary- or service-backed enumerations get a label only and no entry in
			// fieldRows.
			if ( enumType.getDictionary() != null || enumType.getServiceName() != null ) {
				Label errorLabel = new UnsupportedLabel( "Dynamic enumerations are currently unsupported by the Data Mover Client." );
				errorLabel.setPadding( new Insets( 0, 0, 0, 5 ) );
				fieldPanel = errorLabel;
			} else {
				fieldRows = ListUtils.append( fieldRows, item );
				ComboBox box = new ComboBox();
				if ( enumType.getEntries() != null ) box.getItems().addAll( enumType.getEntries() );
				box.setMaxWidth( Double.MAX_VALUE );
				box.getEditor().setMaxWidth( Double.MAX_VALUE );
				// Passes the newly selected entry's string form, so every selection change
				// revalidates the field.
				box.getSelectionModel().selectedItemProperty().addListener(
						( ObservableValue ov, Object oldIndex, Object newIndex ) -> applyFieldValue( item, newIndex.toString(), serverValidation ) );
				fieldPanel = box;
				String selected = field.getValue();
				if ( selected != null ) {
					// Checks every entry and keeps the last one whose string equals the stored
					// value: entries [a, b, a] with value a give index 2. With no match nothing is
					// selected. Selecting fires the listener above, so a preset value is
					// validated.
					int index = -1;
					for ( int i = 0; enumType.getEntries() != null && i < enumType.getEntries().length; i++ ) {
						if ( ObjectUtil.equal( enumType.getEntries()[i].toString(), selected ) ) {
							index = i;
						}
					}
					if ( index > -1 ) {
						box.getSelectionModel().select( index );
					}
				}
			}
			
		} else {

			fieldRows = ListUtils.append( fieldRows, item );
			if ( field.getType() instanceof EmailAddressType && field.getEmailTypeDefinition() != null ) {
				ComboBox box = new ComboBox();
				box.setVisibleRowCount( DataMoverSettings.getDictionaryEntriesShown() );
				box.getItems().addAll( field.getEmailTypeDefinition().getItems() );
				ListCursor cursor = new ListCursor( field.getEmailTypeDefinition().getName(), field.getEmailTypeDefinition()
						.getItems(), 1 );
				cursor.setCount( field.getEmailTypeDefinition().getIndex() );
				cursor.setIndex( field.getEmailTypeDefinition().getItems().size() + 1 );
				new SuggestionComboHandler( box, cursor );
				box.setMaxWidth( Double.MAX_VALUE );
				box.getEditor().setMaxWidth( Double.MAX_VALUE );
				String value = field.getValue();
				if ( value != null ) {
					// The text is set before the listener is attached, so the explicit
					// applyFieldValue validates the initial value once.
					box.getEditor().setText( value );
					applyFieldValue( item, value, serverValidation );
				}
				box.getEditor().textProperty().addListener( (observable, oldText, newText ) -> {
					applyFieldValue( item, newText, serverValidation );
				} );
				
				fieldPanel = box;
				
			} else {

				HBox inputBox = new HBox();
				TextField inputField;
				// A multi-valued type gets a masked PasswordField; any other type gets a plain
				// TextField.
				if ( field.getType().isMultiValued() ) {
					inputField = new PasswordField();
				} else {
					inputField = new TextField();
				}
				// The listener is attached before setText, so an initial value is applied twice:
				// once through the listener and once by the explicit call.
				inputField.textProperty().addListener( ( observable, oldValue, newValue ) -> applyFieldValue( item, newValue, serverValidation ) );
				String value = field.getValue();
				if ( value != null ) {
					inputField.setText( value );
					applyFieldValue( item, value, serverValidation );
				}
				// Constant fields show their value but cannot be edited.
				if ( field.isConstant() ) {
					inputField.setDisable( true );
				}
				HBox.setHgrow( inputField, Priority.ALWAYS );
				inputBox.getChildren().add( inputField );
				fieldPanel = inputBox;
			}
		}
		
		item.setPanel( fieldPanel );
		// Every panel starts with the transparent border. A required field without an initial
		// value is switched to red before any edit.
		item.getPanel().setBorder( clearBorder );
		if ( field.isRequired() && StringUtil.isEmpty( field.getValue() ) ) {
			fieldPanel.setBorder( errorBorder );
		}
		HBox.setHgrow( pane, Priority.ALWAYS );
		pane.setCenter( fieldPanel );
		group.add( item, pane, true );

		return wrapFieldRow( field, serverValidation, pane, item, group );
	}
	
	/**
	 * Visibility comes from a fresh validateFields call, so the circle shows while any field needs
	 * attention. That call also re-posts or clears code 2.
	 */
	private void updateStatusIndicator( boolean valid ) {
		if ( statusIndicator != null ) {
			statusIndicator.setVisible( !validateFields() );
		}
	}
	
	private Node wrapFieldRow( FieldDefinition field, boolean serverValidation, Node node, FileItem item, EntryGroup group ) {
		
		HBox container = new HBox( 3 );
		EntryRow row = new EntryRow( item, group );
		item.setDetails( row );
		
		row.setExpandHandler( event -> {
			// Inserts a new row for the same field directly below this one. Its new item joins
			// fieldRows, so revalidation and the indicator refresh follow.
			int index = fieldsBox.getChildren().indexOf( container );
			fieldsBox.getChildren().add( index + 1, buildFieldRow( field, serverValidation, group ) );
			revalidate();
			updateStatusIndicator( !validateFields() );
		} );
		
		// Removes the row through the group, then revalidates and refreshes the indicator just as
		// expanding does.
		row.setCollapseHandler( event -> {
			group.remove2( item, container );
			revalidate();
			updateStatusIndicator( !validateFields() );
		} );

		group.refreshEntries();
		
		((BorderPane) node).setRight( row );
		container.getChildren().addAll( node );
		return container;
	}
	
	/**
	 * The checkbox and its help icon start hidden; updateIncludeName shows them only while exactly
	 * one path is selected.
	 */
	private HBox buildIncludePathRow() {
	
		Tooltip tooltip = new Tooltip();
		tooltip.setText( "Whether the original path context for uploaded files should be requested from the client." );
		
		HBox row = new HBox( 6 );
		row.setAlignment( Pos.CENTER_RIGHT );
		includePathCheck = new CheckBox();
		includePathCheck.setIndeterminate( false );
		includePathCheck.setWrapText( true );
		includePathCheck.setVisible( false );
		includePathHelp = new HelpIcon();
		Tooltip.install( includePathHelp, tooltip );
		tooltip.setWrapText( true );
		tooltip.setMaxWidth( 200 );
		includePathHelp.setVisible( false );
		includePathCheck.selectedProperty().addListener( new FullPathListener( this, tooltip ) );
		
		row.getChildren().addAll( includePathCheck, includePathHelp );
		
		return row;
	}
	
	/**
	 * Keeps the file's name plus the number of parents set by the spec, as computed by
	 * UploadSpec.parentPath.
	 */
	void setUploadPath( File file ) {
		uploadPath = UploadSpec.parentPath( file, settings.getNbParents() );
	}

	/**
	 * Stacks the summary, options, selection controls, path tags and message area. The summary
	 * starts with the empty-selection prompt that resetSummary restores.
	 */
	public VBox buildContent() {

		VBox content = new VBox( 10 );
		summaryBox = new HBox();
		summaryBox.setAlignment( Pos.CENTER_LEFT );
		summaryBox.getChildren().add( new Label( "Please add a directory or a file." ) );
		summaryBox.setSpacing( 4 );
		content.getChildren().addAll( summaryBox, buildOptions(), buildSelectionControls( owner ), buildPathRow(), messageArea );

		return content;
	}
	
	private void buildMessageArea() {
		messageArea = new VBox();
		messageArea.setMinHeight( 25 );
		messageArea.setAlignment( Pos.CENTER_LEFT );
	}
	
	/**
	 * When the spec requests path context, the checkbox row is added only if the settings do not
	 * already allow sending it; otherwise rememberPath is set and no choice is offered.
	 */
	private HBox buildOptions() {
		
		HBox options = new HBox();
		options.setSpacing( 10 );
		options.setAlignment( Pos.CENTER_LEFT );
		
		followSymlinks = new CheckBox( "Follow symlinks" );
		followSymlinks.setSelected( false );
		Tooltip tooltip = new Tooltip( "If checked, will attempt to resolve symbolic links." );
		Tooltip.install( followSymlinks, tooltip );
		// Records the flag and, if paths are selected, cancels the current scan and rescans the
		// same selection with the new setting; with no selection only the flag changes.
		followSymlinks.selectedProperty().addListener( ( observable, oldValue, newValue ) -> {
			followLinks = followSymlinks.isSelected();
			if ( selectedPaths.isEmpty() ) {
				return;
			}
			if ( scanTask != null ) {
				scanTask.cancel();
				scanTask = null;
			}
			refreshExpandedView();
			startScan( selectedPaths );
			updateActions();
		} );
		options.getChildren().add( followSymlinks );
		
		allowEmptyUploads = new CheckBox( "Allow empty uploads" );
		allowEmptyUploads.setSelected( false );
		Tooltip tooltip2 = new Tooltip( "If checked, will allow upload of directories containing no files." );
		Tooltip.install( allowEmptyUploads, tooltip2 );
		// Checking the box clears the empty-directory message; unchecking it re-examines the
		// stored results.
		allowEmptyUploads.selectedProperty().addListener( ( observable, oldValue, newValue ) -> {
			checkEmptyDirectories( newValue );
			updateActions();
		} );
		options.getChildren().add( allowEmptyUploads );

		if ( settings.isRequestPathContext() ) {

			if ( DataMoverSettings.isAllowSendPathContext() ) {
				rememberPath = true;
			} else {
				options.getChildren().add( buildIncludePathRow() );
			}
			
		}
		
		enableWatching = new CheckBox( "Enable watching" );
		enableWatching.setSelected( false );
		Tooltip tooltip3 = new Tooltip( "If checked, this upload task will watch for changes from the sources." );
		Tooltip.install( enableWatching, tooltip3 );
		enableWatching.selectedProperty().addListener( ( observable, oldValue, newValue ) -> {
			watching = newValue;
		} );
		options.getChildren().add( enableWatching );

		return options;
	}
	
	/**
	 * Code 5 is cleared first. When empty uploads are not allowed, the first stored result with
	 * zero files re-posts it, and the loop stops there.
	 */
	private void checkEmptyDirectories( boolean newValue ) {
		clearMessage( 5 );
		if ( !newValue ) {
			Collection<ScanResult> results = scanResults.values();
			for ( ScanResult result : results ) {
				if ( result != null ) {
					if ( result.getFileCount() == 0 ) {
						showMessage( 5, "The selection contains empty directories" );
						onBusyChanged( false );
						break;
					}
				}
			}
		}
	}
	
	private HBox buildPathRow() {
	
		HBox pathRow = new HBox();
		pathRow.getChildren().add( buildPathsScroll() );
		Region spacer = new Region();
		HBox.setHgrow( spacer, Priority.ALWAYS );
		pathRow.getChildren().add( spacer );
		pathRow.getChildren().add( buildExpandButton() );
		return pathRow;
	}
	
	private HBox buildSelectionControls( Stage owner ) {

		HBox fileSection = new HBox( 5 );

		HBox addRow = new HBox();
		HBox.setHgrow( addRow, Priority.ALWAYS );
		addRow.setAlignment( Pos.CENTER_LEFT );
		addRow.setSpacing( 2 );

		pathField = new TextField();
		pathField.setOnKeyPressed( new EnterKeyHandler( this, owner ) );
		pathField.setOnDragOver( new DragOverHandler( this ) );
		pathField.setOnDragDropped( new DropFileHandler( this, owner ) );

		HBox.setHgrow( pathField, Priority.ALWAYS );
		Button selectDirButton = new GeneralButton( "Add Directory" );
		selectDirButton.setOnAction( new OpenSelectionHandler( this, owner ) );
		Tooltip.install( selectDirButton, new Tooltip( "Add a new directory for upload." ) );

		Button selectFileButton = new GeneralButton( "Add File" );
		selectFileButton.setOnAction( new ChooseFileHandler( this, owner ) );
		Tooltip.install( selectFileButton, new Tooltip( "Add a new file for upload." ) );

		addRow.getChildren().addAll( pathField, selectDirButton, selectFileButton );
		HBox.setHgrow( fileSection, Priority.ALWAYS );
		messageBox = new HBox();
		HBox.setHgrow( messageBox, Priority.ALWAYS );
		// Unmanaged and hidden, the message box takes no layout space until addMessage makes it
		// visible.
		messageBox.setManaged( false );
		messageBox.setVisible( false );
		messageBox.setAlignment( Pos.CENTER_LEFT );

		fileSection.getChildren().addAll( addRow, messageBox );

		return fileSection;
	}

	/**
	 * Labels accumulate; nothing here removes earlier notices.
	 */
	public void addMessage( String notice ) {

		messageBox.getChildren().add( new Label( notice ) );
		messageBox.setManaged( true );
		messageBox.setVisible( true );
	}

	/**
	 * The parent of the choice becomes the next starting directory. A filesystem root has no
	 * parent, so the root itself is stored.
	 */
	void chooseDirectory( Stage owner ) {

		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle( "Choose Directory to Upload" );
		File startDir = DataMoverSettings.getUploadDir();
		if ( startDir != null ) {
			chooser.setInitialDirectory( startDir );
		}
		File selected = chooser.showDialog( owner );
		if ( selected != null ) {

			pathField.setText( selected.getPath() );
			File parent = selected.getParentFile();
			if ( parent != null ) {
				DataMoverSettings.setUploadDir( parent );
			} else {
				DataMoverSettings.setUploadDir( selected );
			}
			// With rememberPath set, the most recent choice decides uploadPath.
			if ( rememberPath ) {
				setUploadPath( selected );
			}
			addPath( owner, selected.getPath() );

		}
	}

	void chooseFile( Stage owner ) {

		FileChooser chooser = new FileChooser();
		chooser.setTitle( "Choose File to Upload" );
		File startDir = DataMoverSettings.getUploadDir();
		if ( startDir != null ) {
			chooser.setInitialDirectory( startDir );
		}
		File selected = chooser.showOpenDialog( owner );
		if ( selected != null ) {
			pathField.setText( selected.getPath() );
			File parent = selected.getParentFile();
			if ( parent != null ) {
				DataMoverSettings.setUploadDir( parent );
			} else {
				DataMoverSettings.setUploadDir( selected );
			}
			if ( rememberPath ) {
				setUploadPath( selected );
			}
			addPath( owner, selected.getPath() );
		}
	}
	
	/**
	 * Long paths are shortened for display. When the split yields more than two parts, the tag
	 * shows ".." plus the last two parts, each cut to 20 characters followed by "...". For
	 * example, with a "/" separator, parts a, b, c give "../b/c". Shorter paths are shown whole,
	 * or cut to 20 characters plus "...". The tooltip always carries the full path.
	 */
	private HBox addPathBox( Stage owner, String path, boolean isDirectory ) {

		ImageView folder = FolderIcon.createIcon();
		ImageView file = FileIcon.createIcon();
		HighlightablePane highlighter = new HighlightablePane();
		highlighter.brighten();
		
		HBox childList = new HBox();
		childList.getChildren().add( highlighter );
		String displayPath;
		StringSplitter splitter = new StringSplitter( path, File.separator );
		int nb = splitter.getParts().size();
		if ( nb > 2 ) {
			StringBuilder sb = new StringBuilder( ".." + File.separator );
			String name = (String) splitter.getParts().get( nb - 2 );
			if ( name.length() > 20 ) {
				name = name.substring( 0, 20 ) + "...";
			}
			String name2 = (String) splitter.getParts().get( nb - 1 );
			if ( name2.length() > 20 ) {
				name2 = name2.substring( 0, 20 ) + "...";
			}
			sb.append( name + File.separator );
			sb.append( name2 );
			displayPath = sb.toString();
		} else {
			if ( path.length() > 20 ) {
				displayPath = path.substring( 0, 20 ) + "...";
			} else {
				displayPath = path;
			}
		}
		HBox element = new TagButton( displayPath, isDirectory ? folder : file, childList );
		element.setPadding( new Insets( 5, 5, 5, 5 ) );
		element.setSpacing( 5 );
		element.setPrefHeight( 20 );
		HBox.setMargin( element, new Insets( 0, 5, 0, 0 ) );
		Tooltip.install( element, new Tooltip( "Path: " + path + "\n" ) );
		pathsBox.getChildren().add( element );
		pathBoxes.put( path, element );
		// Clicking the tag's child list removes the path from the selection, then drops its map
		// entry and the tag itself.
		childList.setOnMouseClicked( event -> {
			removePath( path, isDirectory );
			pathBoxes.remove( path );
			pathsBox.getChildren().remove( element );
		} );
		
		return element;
	}
	
	/**
	 * The scan is cancelled before the selection changes, so late updates from it fail the task
	 * check in onScanUpdate. Codes 1, 4 and 5 are cleared because they depend on the selection;
	 * field messages (2) and type messages (3) remain. The remaining paths are then rescanned, or
	 * the expand button is hidden when none are left.
	 */
	private synchronized void removePath( String path, boolean isDirectory ) {

		if ( scanTask != null ) {
			scanTask.cancel();
			scanTask = null;
			onBusyChanged( false );
		}
		if ( path != null ) {
			path = path.trim();
		}

		onBusyChanged( false );
		clearMessage( 1 );
		clearMessage( 5 );
		clearMessage( 4 );
		resetSummary();
		selectedPaths.remove( path );
		scanResults.remove( path );
		refreshExpandedView();
		// Freeing the leaf name lets a different path with the same final name be added later.
		String pathName = PathUtil.leafName( path, File.separator );
		if ( isDirectory ) {
			directoryNames.remove( pathName );
		} else {
			fileNames.remove( pathName );
		}
		updateIncludeName( fileNames.isEmpty() );
		if ( selectedPaths.isEmpty() ) {
			expandButton.setVisible( false );
		} else {
			startScan( selectedPaths );
		}
	}

	/**
	 * Rejects blank text, missing files, the same path selected twice, and a second selection of
	 * the same kind with an equal leaf name. Each rejection posts code 1 and leaves the selection
	 * unchanged. The File is built from the untrimmed text, while the trimmed form is stored.
	 */
	synchronized void addPath( Stage owner, String path ) {

		File selectedFile = new File( path );
		if ( StringUtil.isBlank( path ) ) {
			return;
		}
		if ( path != null ) {
			path = path.trim();
		}
		if ( !selectedFile.exists() ) {
			showMessage( 1, "File not found" );
			return;
		}
		
		boolean isDirectory = selectedFile.isDirectory();
		String pathName = PathUtil.leafName( path, File.separator );
		if ( isDirectory ) {
			if ( selectedPaths.contains( path ) ) {
				showMessage( 1, "Same directory already selected." );
				return;
			}
			// For example, /a/data and /b/data cannot both be selected as directories. A file and
			// a directory may share a name, because they are tracked in separate sets.
			if ( directoryNames.contains( pathName ) ) {
				showMessage( 1, "Directory with that name already selected." );
				return;
			}
			directoryNames.add( pathName );
		} else {
			if ( selectedPaths.contains( path ) ) {
				showMessage( 1, "Same file already selected." );
				return;
			}
			if ( fileNames.contains( pathName ) ) {
				showMessage( 1, "File with that name already selected." );
				return;
			}
			fileNames.add( pathName );
		}

		// The old scan is cancelled before the new path joins, because startScan replaces
		// scanTask.
		if ( scanTask != null ) {
			scanTask.cancel();
			scanTask = null;
		}

		onBusyChanged( false );
		clearMessage( 1 );
		clearMessage( 4 );
		resetSummary();
		selectedPaths.add( path );
		refreshExpandedView();
		// The expand button appears with the first selection and is hidden again by removePath
		// when the list empties.
		if ( selectedPaths.size() == 1 ) {
			expandButton.setVisible( true );
		}
		updateIncludeName( isDirectory );
		addPathBox( owner, path, isDirectory );
		startScan( selectedPaths );
		validateFields();
		// OK stays off until updateSummary sees this scan complete (and calls updateActions there).
	}

	/**
	 * Starts a fresh scan over all given paths, using the checkbox's current symlink setting and
	 * the spec's restrictions. Each caller in this class cancels the previous task first.
	 */
	private synchronized void startScan( List paths ) {
		
		sizeExceeded = false;
		scanTask = new UploadTransfer( this, settings.getServer().getUuid(), settings.getShareId() );
		scanTask.startAsync( paths, followSymlinks.isSelected(), settings.getRestrictions() );
	}
	
	public String getTitle() {
		return null;
	}
	
	/**
	 * Converts each field item through SummaryMapper.
	 */
	public List getFieldValues() {

		if ( fieldRows == null ) {
			return null;
		}
		return ArgumentParser.convertAll( fieldRows, new SummaryMapper( this ) );
	}
	
	/**
	 * The indicator's visibility is set as soon as it is attached, not only after the next edit.
	 */
	public void setStatusIndicator( Circle icon ) {
		this.statusIndicator = icon;
		updateStatusIndicator( !validateFields() );
	}
	
	/**
	 * Trims the value and turns whitespace-only input into null, so "  x " becomes "x" and "   "
	 * becomes null. getDisplayName is read as the local error text, and null means the check
	 * passed. Server validation runs only after the local check passes, and the border is cleared
	 * only when the server accepts the value.
	 */
	private void applyFieldValue( FileItem item, String value, boolean serverValidation ) {

		if ( value != null ) {
			value = value.trim();
			if ( StringUtil.isBlank( value ) ) {
				value = null;
			}
		}
		// The action is switched off on every edit; only revalidate, through updateActions, can
		// switch it back on.
		onBusyChanged( false );
		item.setName( value );
		final String error = item.getDisplayName();
		if ( error == null ) {
			if ( serverValidation ) {
				if ( validateOnServer( item.getTitle(), value, item ) ) {
					if ( item.getPanel() != null ) item.getPanel().setBorder( clearBorder );
					revalidate();
				}
			} else {
				if ( item.getPanel() != null ) item.getPanel().setBorder( clearBorder );
				revalidate();
			}
		} else {
			showMessage( 2, "'" + item.getSubtitle() + "' field requires attention: " + error );
			if ( item.getPanel() != null ) item.getPanel().setBorder( errorBorder );
		}
		updateStatusIndicator( !validateFields() );
	}
	
	/**
	 * Sends one argument to the validation service and expects a reply element valid whose arg
	 * attribute equals the title. When that element is missing, the problem is logged and the
	 * value counts as invalid.
	 */
	private boolean validateOnServer( String title, String value, FileItem item ) {
		
		try {
			ServerCall call = context.newRequest( "asset.shareable.self.arguments.validate" );
			SettingsWriter writer = new SettingsWriter( "args" );
			writer.setName( "args" );
			writer.addArg( title, value );
			writer.end();
			call.execute( writer.document() );
			XmlElement documentRoot = call.execute();
			XmlElement valid = documentRoot.selectSingle( "valid[@arg='" + title + "']" );
			
			if ( valid == null ) {
				ErrorLog.log( new AssertionError( "Server-side validation issue. "
						+ "No element \"valid[@arg='" + title + "'] found. "
						+ "The validation service must qualify the 'valid' element with the 'arg' name. "
						+ "E.g. <valid arg=\"" + title + "\">true</valid>." ) );
				return false;
			}
			
			String message = valid.childText( "message" );
			String suggestedValue = valid.childText( "suggested-value" );
			boolean isValid = valid.isTrue();
			// On acceptance the item's description is cleared, so validateFields stops reporting
			// it. On rejection the server's message is stored as the description, and
			// validateFields keeps failing until a later reply accepts the value.
			if ( isValid ) {
				item.setDescription( null );
				ignoreValidation( message, suggestedValue );
				return true;
			} else {
				showMessage( 2, message );
				item.setDescription( message );
				item.getPanel().setBorder( errorBorder );
				return false;
			}
		} catch ( Throwable error ) {
			showError( 2, "Server issue: cannot validate value", error );
			return false;
		}
	}
	
	private void clearErrorView() {
		if ( errorView != null ) {
			messageArea.getChildren().remove( errorView );
			errorView = null;
		}
	}
	
	private void resetSummary() {
		summaryBox.getChildren().clear();
		summaryBox.getChildren().add( new Label( "Please add a directory or a file." ) );
	}
	
	private void ignoreValidation( String message, String suggestedValue ) {
	}
	
	/**
	 * Removes only the first entry with this code. If others remain, the oldest is re-posted
	 * through showMessage, which clears and re-adds it and so recurses until the list empties.
	 * With [1, 2] queued, showing code 3 leaves the order [2, 1, 3], and the pane shows the entry
	 * posted last.
	 */
	private void clearMessage( int code ) {

		for ( Iterator i = messages.iterator(); i.hasNext(); ) {
			FailureInfo fail = (FailureInfo) i.next();
			if ( fail.getCode() == code ) {
				i.remove();
				break;
			}
		}
		clearErrorView();
		if ( messages.isEmpty() ) {
			return;
		}
		FailureInfo fail = (FailureInfo) messages.getFirst();
		showMessage( fail.getCode(), fail.getMessage() );
	}

	private void showMessage( int code, String message ) {
		showError( code, message, null );
	}

	/**
	 * Clearing before adding keeps at most one queued entry per code. One details pane is reused
	 * and shows the latest message.
	 */
	private void showError( int code, String message, Throwable error ) {

		clearMessage( code );
		messages.add( new FailureInfo( code, message, error ) );
		
		if ( errorView == null ) {
			errorView = new ErrorDetailsPane( message, error );
			messageArea.getChildren().add( errorView );
		} else {
			errorView.setError( message, error );
		}
	}

	/**
	 * Runs off the FX thread. At most one completion is queued at a time, and updates from a
	 * replaced or cancelled task are ignored. The running flag is captured here, before the
	 * hand-off.
	 */
	synchronized void onScanUpdate( Transfer task ) {

		if ( scanPending ) {
			return;
		}
		if ( scanTask != task ) {

			return;
		}
		scanPending = true;
		boolean isActive = task.isRunning();
		Platform.runLater( new TransferCompletion( this, task, isActive ) );
	}

	synchronized void resetScanPending() {
		scanPending = false;
	}

	/**
	 * Runs on the FX thread. For example, 1 directory and 3 files give "1 directory, 3 files"
	 * followed by the formatted byte total. A done task only restores the prompt.
	 */
	void updateSummary( Transfer task ) {

		if ( task.isDone() ) {
			resetSummary();
			return;
		}

		summaryBox.getChildren().clear();
		ScanResult2 scanResult = task.getStatus();

		String nbDirectories = String.valueOf( scanResult.directoryCount() );
		String dirCountLabel;
		if ( scanResult.directoryCount() == 1L ) {
			dirCountLabel = nbDirectories + " directory";
		} else {
			dirCountLabel = nbDirectories + " directories";
		}

		String countLabel2 = dirCountLabel + ", " + scanResult.fileCount();
		String countLabel3;
		if ( scanResult.fileCount() == 1L ) {
			countLabel3 = countLabel2 + " file";
		} else {
			countLabel3 = countLabel2 + " files";
		}

		summaryBox.getChildren().addAll( new Label( countLabel3 ), new Label( "[" + SizeFormat.formatBytes( scanResult.totalBytes() ) + "]" ) );

		// Once set, the flag stays set until the next startScan, even if later totals are smaller.
		if ( !sizeExceeded ) {
			
			Long maxSize = settings.getMaxSize();
			if ( maxSize != null ) {
				if ( scanResult.totalBytes() > maxSize ) {
					sizeExceeded = true;
				}
			}
		}
		
		// In this branch every history entry is stored by path, with later entries for a path
		// replacing earlier ones. The action is offered only while the size limit holds.
		if ( task.isRunning() ) {

			LinkedList history = task.getHistory();

			for ( Iterator i = history.iterator(); i.hasNext(); ) {
				ScanResult result = (ScanResult) i.next();
				scanResults.put( result.getPath(), result );
				updatePathInfo( result );
			}

			if ( sizeExceeded ) {
				onBusyChanged( false );
			} else {
				TickNotice statusLabel = new TickNotice( "The scan has completed and the amount of data is "
						+ "less than the upper limit that can be uploaded" );
				summaryBox.getChildren().add( statusLabel );
				onBusyChanged( true );
				updateActions();
			}
		} else {
			// Otherwise a busy clock and "scanning.." are shown and the action stays off.
			summaryBox.getChildren().addAll( new BusyClockIcon( 12 ), new Label( "scanning.." ) );
			onBusyChanged( false );
		}

		// Code 4 is re-posted on each update while the limit is exceeded; only addPath and
		// removePath clear it.
		if ( sizeExceeded ) {
			showMessage( 4, "Maximum upload size exceeded" );
			onBusyChanged( false );
		}
	}

	/**
	 * Stops at the first item with a local error or a stored server message and posts it as code
	 * 2. Code 2 is cleared only when every item passes.
	 */
	private boolean validateFields() {

		if ( fieldRows == null ) {
			return true;
		}
		for ( FileItem fileItem : ((List<FileItem>)fieldRows) ) {
			final String error = fileItem.getDisplayName();
			if ( error != null ) {
				showMessage( 2, "'" + fileItem.getSubtitle() + "' field requires attention: " + error );
				return false;
			}
			final String description = fileItem.getDescription();
			if ( description != null ) {
				showMessage( 2, "'" + fileItem.getSubtitle() + "' field requires attention: " + description );
				return false;
			}
		}
		clearMessage( 2 );
		return true;
	}
	
	private void revalidate() {
		validateFields();
		updateActions();
	}

	/**
	 * The loop may call onBusyChanged(true) for earlier entries, but any code 2 or 5 message ends
	 * it with false. So true is passed only when paths are selected, their scan has completed (its
	 * task is set), the size limit holds and no field or empty-directory message is queued.
	 * isRunning takes the scan's lock, so this is not called under this panel's lock (addPath).
	 */
	private void updateActions() {

		if ( selectedPaths.isEmpty() || scanTask == null || !scanTask.isRunning() ) {
			onBusyChanged( false );
		} else {
			if ( sizeExceeded ) {
				onBusyChanged( false );
			} else {
				if ( messages.size() > 0 ) {
					for ( Iterator i = messages.iterator(); i.hasNext(); ) {
						FailureInfo message = (FailureInfo) i.next();
						if ( message.getCode() == 2 || message.getCode() == 5 ) {
							onBusyChanged( false );
							break;
						} else {
							onBusyChanged( true );
						}
					}
				} else {
					onBusyChanged( true );
				}
			}
		}
		
	}

	/**
	 * Only the number of selected paths matters here. With exactly one, the label follows the
	 * spec's parent count: 0 gives "Include name", Integer.MAX_VALUE gives "Include full path",
	 * and 2 gives "Include name and 2 parents". The box also starts checked. Any other count
	 * unchecks and hides it.
	 */
	private void updateIncludeName( boolean isDirectory ) {

		if ( selectedPaths.size() == 1 ) {
			if ( includePathCheck != null ) {
				int nbParents = settings.getNbParents();
				String includeName;
				switch ( nbParents ) {
					case 0:
						includeName = "Include name";
						break;
					case Integer.MAX_VALUE:
						includeName = "Include full path";
						break;
					default:
						includeName = "Include name and " + nbParents + " parents";
				}
				includePathCheck.setText( includeName );
				includePathCheck.setSelected( true );
				includePathCheck.setVisible( true );
				includePathHelp.setVisible( true );
			}
		} else {
			if ( includePathCheck != null ) {
				includePathCheck.setSelected( false );
				includePathCheck.setVisible( false );
				includePathHelp.setVisible( false );
			}
		}
	}

	protected void onBusyChanged( boolean busy ) {
		// override in subclass
	}

	/**
	 * Re-enables the expand button that was disabled when the dialog opened.
	 */
	@Override
	public void complete() {
		expandButton.setDisable( false );
	}
	
	/**
	 * Empties the dialog's rows; they are refilled one by one through updatePathInfo as results
	 * arrive.
	 */
	public void refreshExpandedView() {
		if ( expandedView != null ) {
			expandedView.clearRows();
		}
	}

	/**
	 * Replaces the path tag's tooltip with its counts and size. When empty uploads are not
	 * allowed, each result either posts or clears code 5, so the message reflects the last result
	 * handled: an empty directory followed by a non-empty path ends with the message cleared.
	 */
	public void updatePathInfo( ScanResult result ) {
		Tooltip.install( (HBox) pathBoxes.get( result.getPath() ), new Tooltip(
				"Path: " + result.getPath() + "\n"
				+ "Directories: " + result.getDirectoryCount() + "\n"
				+ "Files: " + result.getFileCount() + "\n"
				+ "Total File Size: " + SizeFormat.formatBytes( result.getTotalSize() ) + "\n" ) );
		if ( !allowEmptyUploads.isSelected() ) {
			if ( result.getFileCount() == 0 ) {
				showMessage( 5, "The selection contains empty directories" );
				onBusyChanged( false );
			} else {
				clearMessage( 5 );
			}
		}
		if ( expandedView != null ) {
			expandedView.addRow( result );
		}
	}

	/**
	 * Closes the dialog if one was opened; the reference is kept.
	 */
	public void hideExpandedView() {
		if ( expandedView != null ) {
			expandedView.close();
		}
	}

	public boolean isWatching() {
		return watching;
	}
	
	public boolean isFollowSymlinks() {
		return followLinks;
	}
}
