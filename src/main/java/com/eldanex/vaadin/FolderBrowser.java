/*
 * Shows a folder as a lazily loaded file tree, optionally beside a pane with details of the
 * clicked entry. Both constructors point the tree at a FilesystemDataProvider over the root
 * folder. Each click toggles the entry in selectedFiles and passes it to the callback. The second
 * constructor's callback rebuilds the right pane, which lists read-only file facts and, for a
 * directory with an upload handler, upload and folder-creation controls. refreshView discards and
 * rebuilds every component, and new folders are created under the root before the view is rebuilt.
 */
package com.eldanex.vaadin;

import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.LogService;
import com.eldanex.vaadin.a.a;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.IconGenerator;
import com.vaadin.ui.Image;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.vaadin.filesystemdataprovider.FileTypeResolver;
import org.vaadin.filesystemdataprovider.FilesystemData;
import org.vaadin.filesystemdataprovider.FilesystemDataProvider;

public class FolderBrowser extends VerticalLayout {
	private IWebApp webApp;
	/**
	 * Root of the tree. It is also the parent under which CREATE FOLDER makes new directories, and
	 * the entry selected after each rebuild in detail mode.
	 */
	private File folder;
	/**
	 * File-name pattern passed to FilesystemData; null or empty means no pattern is applied.
	 */
	private String pattern;

	private ICallback<IEvent.EVENT, File> callback;
	private HorizontalSplitPanel splitPanel;
	private Tree<File> tree;

	/**
	 * Entries toggled by tree clicks, starting with the root folder. refreshView does not clear
	 * it, so it outlives the tree that filled it.
	 */
	private List<File> selectedFiles = new LinkedList<File>();

	private boolean multiSelect = false;
	/**
	 * When true, the filter also lets plain files through and the split panel shows a detail pane;
	 * otherwise the panel is locked at 100%.
	 */
	private boolean showDetails = false;
	private boolean uploadEnabled = false;
	private IFileUploadHandler uploadHandler;

	/**
	 * Tree-only mode: the tree is added directly with no split panel, and clicks go to the given
	 * callback, which may be null. splitPanel stays null until refreshView is called.
	 */
	public FolderBrowser(IWebApp webApp, File folder, String filter, ICallback<IEvent.EVENT, File> callback) {

		this.webApp = webApp;
		this.folder = folder;
		this.pattern = filter;
		this.callback = callback;

		selectedFiles.add(folder);

		addComponent(tree = createTree());

	}

	/**
	 * Detail mode: the boolean argument only decides whether upload controls may appear, and a
	 * null handler turns them off. The detail pane itself is on in every case.
	 */
	public FolderBrowser(IWebApp webApp, File folder, String filter, boolean showDetails, IFileUploadHandler uploadHandler) {

		this.webApp = webApp;
		this.folder = folder;
		this.pattern = filter;
		this.uploadEnabled = showDetails;

		this.showDetails = true;

		this.uploadHandler = uploadHandler;

		selectedFiles.add(folder);

		if (uploadHandler == null)
			uploadEnabled = false;

		// Each click replaces the right pane with a fresh detail view of the clicked entry.
		// splitPanel must exist by then, which the refreshView call below ensures.
		callback = (event, file) -> splitPanel.setSecondComponent(createDetailView(file));

		refreshView();

	}

	/**
	 * Rebuilds the tree and panel from scratch, so expanded nodes and the tree selection are lost.
	 * selectedFiles and the selection mode are kept.
	 */
	public void refreshView() {
		// Drops the previous tree or split panel so repeated calls don't stack components.
		removeAllComponents();

		splitPanel = new HorizontalSplitPanel();

		tree = createTree();
		// Reapplies the stored mode to the new tree, which starts in its default mode.
		setMultiSelect(multiSelect);
		splitPanel.setFirstComponent(tree);

		if (showDetails) {
			// Selecting the root keeps the tree in step with the detail view built for it below.
			tree.select(folder);
			splitPanel.setSplitPosition(65, Unit.PERCENTAGE);
			splitPanel.setSecondComponent(createDetailView(folder));
		}
		else {
			// Without details the second pane is pushed off-screen and the divider is locked so it
			// can't be dragged open.
			splitPanel.setSplitPosition(100, Unit.PERCENTAGE);
			splitPanel.setLocked(true);
		}

		addComponent(splitPanel);

	}

	/**
	 * Acts on the tree field, which the constructors build.
	 */
	public void setMultiSelect(boolean multiSelect) {
		// Stored first so refreshView can restore the mode on a rebuilt tree.
		this.multiSelect = multiSelect;

		if (multiSelect)
			tree.setSelectionMode(Grid.SelectionMode.MULTI);
		else
			tree.setSelectionMode(Grid.SelectionMode.SINGLE);
	}

	private Tree<File> createTree() {
		Tree<File> tree = new Tree<File>();

		final FilesystemData data;

		if (pattern == null || pattern.isEmpty()) {
			data = new FilesystemData(folder, false);
		}
		else {
			data = new FilesystemData(folder, pattern, false);
		}

		final FilesystemDataProvider fileSystemProvider = new FilesystemDataProvider(data);

		tree.setDataProvider(fileSystemProvider);
		tree.setItemIconGenerator((IconGenerator<File> & Serializable) (fileOrFolder) -> {
			return FileTypeResolver.getIcon(fileOrFolder);
		});

		// Roots are always shown; other entries only when not hidden. Files are shown only with the detail view.
		fileSystemProvider.setFilter((SerializablePredicate<File> & Serializable) (file) -> {

			// Starts true so an entry whose hidden check throws stays visible.
			boolean visible = true;
			boolean forFile = false;

			try {
				// An entry with no parent is a filesystem root and is kept even if it is reported
				// hidden.
				visible = file.getParent() == null ? true : !file.isHidden() ? true : false;

			}
			catch (Exception e) {
			}

			forFile = file.isDirectory();

			// In detail mode plain files pass too, so they can be clicked to show their details.
			if (showDetails) {
				forFile = true;
			}

			return (forFile && visible) ? true : false;

		});

		tree.setItemCaptionGenerator((ItemCaptionGenerator<File> & Serializable) (item) -> {
			File file = item;
			int children = 0;
			try {
				// listFiles returns null for a plain file or an unreadable folder, giving a count
				// of 0. The count includes hidden entries that the filter hides, so a folder
				// captioned "docs (3 Files)" may expand to only two children.
				File[] list = file.listFiles();

				children = list == null ? 0 : list.length;

				String filename = file.getName();
				// A root such as "/" has an empty name, so its absolute path is shown instead.
				if (filename == null || filename.isEmpty())
					filename = file.getAbsolutePath();

				return file.isDirectory() ? filename + " (" + children + " Files)" : filename;

			}
			catch (Exception e) {
				return file == null ? "null" : file.getName();
			}
		});

		tree.addItemClickListener((Tree.ItemClickListener<File> & Serializable) (click) -> {

			// Clicking toggles membership. Since the root starts in the list, a first click on the
			// root removes it and a second click adds it back. This list is kept apart from the
			// tree's own selection.
			if (selectedFiles.contains(click.getItem()))
				selectedFiles.remove(click.getItem());
			else
				selectedFiles.add(click.getItem());

			// The event type is SELECTED for every click.
			if (callback != null)
				callback.handleEvent(IEvent.EVENT.SELECTED, click.getItem());
		});

		return tree;

	}

	/**
	 * Show selected item details
	 */
	private VerticalLayout createDetailView(File file) {
		VerticalLayout detailView = new VerticalLayout();

		// The image only carries the icon chosen below; it has no source resource.
		Image source = new Image(null);
		detailView.addComponents(source);
		detailView.setComponentAlignment(source, Alignment.MIDDLE_CENTER);

		if (file.isDirectory()) {
			source.setIcon(new ThemeResource("img/folder_style_2.png"));

			CssLayout dropArea;
			dropArea = new CssLayout();
			dropArea.setHeight("100px");
			dropArea.setStyleName("b-dnd-droparea");
			dropArea.addComponent(new Label("Drag & drop files here"));

			// The upload control and the CREATE FOLDER button are added only here. If building the
			// upload control throws, the error is logged and neither of them is added.
			if (uploadEnabled) {
				try {
					a fu = new a(webApp, "UPLOAD", dropArea, uploadHandler, null);

					Button createFolder = new Button("CREATE FOLDER");
					createFolder.addClickListener((com.vaadin.ui.Button.ClickListener & Serializable) clickEvent -> {
						VerticalLayout paneLayout = new VerticalLayout();

						TextField fileName = new TextField("Folder Name");
						fileName.setWidth("100%");
						paneLayout.addComponent(fileName);

						Button createButton = new Button("CREATE");
						Button cancelButton = new Button("CANCEL");

						HorizontalLayout buttons = new HorizontalLayout();
						buttons.addComponents(createButton, cancelButton);
						paneLayout.addComponent(buttons);
						paneLayout.setComponentAlignment(buttons, Alignment.BOTTOM_RIGHT);

						// This constructor adds the dialog to the UI at once, so it opens
						// immediately.
						GenericDialog dlg = new GenericDialog(this.getUI(), "CREATE FOLDER", paneLayout);
						dlg.setResizable(false);
						dlg.setDraggable(false);
						dlg.setResponsive(true);
						dlg.setWidth("500");

						createButton.addClickListener((com.vaadin.ui.Button.ClickListener & Serializable) e -> {
							String name = fileName.getValue();

							// The new directory goes under the browser's root folder, not under
							// the directory shown in this pane. mkdirs also creates nested parts
							// such as "a/b".
							File f = new File(folder, name);

							// Names that resolve outside the root, such as "../x", are refused.
							if (!isWithinFolder(folder, f))
								Notification.show("Invalid folder name", Notification.Type.WARNING_MESSAGE);
							else if (!f.exists())
								f.mkdirs();
							else
								Notification.show("Folder already exists", Notification.Type.WARNING_MESSAGE);

							// The dialog closes and the view is rebuilt in every case, including
							// after a warning. Rebuilding collapses the tree and reselects the
							// root.
							dlg.close();

							try {
								refreshView();
							}
							catch (Exception ignore) {
							}
						});

						cancelButton.addClickListener((com.vaadin.ui.Button.ClickListener & Serializable) e -> dlg.close());

					});

					detailView.addComponent(fu);
					detailView.addComponent(createFolder);
					detailView.setComponentAlignment(fu, Alignment.MIDDLE_CENTER);
				}
				catch (Exception e) {
					LogService.log("expn. failed to setup upload component,msg:" + e.getMessage(), Level.SEVERE);
				}

			}

		}
		else {
			source.setIcon(new ThemeResource("img/file_style_1.png"));
		}

		Label lbl = new Label(file.getName());
		detailView.addComponent(lbl);
		detailView.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);

		FormLayout formLayout = new FormLayout();

		TextField filename = new TextField("File name");
		filename.setWidth("98%");
		filename.setValue(file.getName());
		filename.setEnabled(false);

		TextField size = new TextField("Size");
		size.setWidth("98%");
		size.setValue(IOService.bytesToFriendlyString(file.length()));
		size.setEnabled(false);

		TextField mime = new TextField("MIME type");
		mime.setWidth("98%");
		mime.setValue(FileTypeResolver.getMIMEType(file));
		mime.setEnabled(false);

		SimpleDateFormat sdf;
		// hh with a gives a 12-hour clock with an AM or PM marker.
		sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

		TextField modified = new TextField("Last modified");
		modified.setWidth("98%");
		modified.setValue(sdf.format(file.lastModified()));
		modified.setEnabled(false);

		TextField created = new TextField("Created");
		created.setWidth("98%");
		// Date reads the value as milliseconds since the epoch.
		created.setValue(sdf.format(new Date(FileService.getFileCreationTime(file))));
		created.setEnabled(false);

		TextField location = new TextField("Location");
		location.setWidth("98%");
		location.setValue((file.getAbsolutePath()));
		location.setEnabled(false);

		formLayout.addComponents(filename, size, mime, modified, created, location);

		detailView.addComponent(formLayout);
		detailView.setComponentAlignment(formLayout, Alignment.MIDDLE_CENTER);

		return detailView;
	}

	/**
	 * Canonical paths remove ".", ".." and symlinks before comparing. The separator is appended so
	 * that a sibling sharing the prefix fails: base /data gives prefix /data/, so /data2/x is
	 * rejected while /data/x passes. The base itself counts as inside, and an IOException while
	 * resolving counts as outside.
	 */
	private static boolean isWithinFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the live list, so callers see later clicks and can modify it.
	 */
	public List<File> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * Reads the tree's selection, not selectedFiles. With several entries selected the set's
	 * iteration order decides which is returned, and with none, next() throws
	 * NoSuchElementException.
	 */
	public File getSelectedFolder() {
		return tree.getSelectedItems().iterator().next();
	}

}
