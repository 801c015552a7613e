/*
 * Runs an embedded Jetty on the loopback address, whose Vaadin servlet builds this UI to show one
 * folder named on the command line through several library components. getAppContainer builds the
 * toolbar and the tabs, then calls refresh. refresh reads the folder into rows for the paged grid,
 * a new provider for the tree, and the top-level items for the master list. The toolbar actions,
 * the dialogs and the upload handler change the folder and then call refresh again, so the views
 * show the folder as it was last read. main sets the static folder before the server starts, and
 * every UI instance shares it.
 */
package com.eldanex.vaadin.example;

import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.persistence.sql.impl.PagedResult;
import com.eldanex.common.util.ItemBean;
import com.eldanex.vaadin.BeanViewProvider;
import com.eldanex.vaadin.CenteredLayoutWithToolbar;
import com.eldanex.vaadin.ChangePasswordWithReminder;
import com.eldanex.vaadin.ColumnIntegerComparator;
import com.eldanex.vaadin.ContentTypes;
import com.eldanex.vaadin.FileSystemAsItemBeanTreeProvider;
import com.eldanex.vaadin.FileUpload;
import com.eldanex.vaadin.FileUploadDnD;
import com.eldanex.vaadin.GenericDialog;
import com.eldanex.vaadin.GridView;
import com.eldanex.vaadin.IFileUploadHandler;
import com.eldanex.vaadin.IFormActionHandler;
import com.eldanex.vaadin.ItemBeanForm;
import com.eldanex.vaadin.IViewProvider;
import com.eldanex.vaadin.MasterDetailView;
import com.eldanex.vaadin.Pager;
import com.eldanex.vaadin.TextInputDialog;
import com.eldanex.vaadin.TreeBeanView;
import com.eldanex.vaadin.VaadinApp8;
import com.eldanex.vaadin.YesNoDialog;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Example of the library components the server does not use, over a folder: its files in a grid
 * paged ten at a time, its tree with a form per item, its top-level items as master and detail,
 * uploads (button and drag and drop), which end in the library's licence notice since the example
 * holds no licence, a password form and the dialogs.
 * Start: ComponentsExample PORT FOLDER, then open http://127.0.0.1:PORT/
 */
@SuppressWarnings("serial")
public class ComponentsExample extends VaadinApp8 {

	/**
	 * It is static because the servlet, not main, creates each UI from the UI init parameter, so
	 * main must set it before server.start().
	 */
	private static File folder;

	private GridView grid;
	private Pager pager;
	private TreeBeanView treeView;
	private MasterDetailView masterDetail;
	/**
	 * The paged view over the rows of the last successful refresh; the pager's callbacks read this
	 * field each time they run.
	 */
	private IPagedResult pages;

	public ComponentsExample() {
		super("example", "valo", "Eldanex components", "example", false);
	}

	/**
	 * Expects the port and then the folder; with fewer than two arguments it prints the usage and
	 * exits with status 2.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ComponentsExample PORT FOLDER");
			System.exit(2);
		}
		// The folder is resolved to a canonical path once; a path that is not a folder stops
		// start-up with IllegalArgumentException.
		folder = new File(args[1]).getCanonicalFile();
		if (!folder.isDirectory()) throw new IllegalArgumentException(folder + " is not a folder");
		Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = context.addServlet(VaadinServlet.class, "/*");
		// The Vaadin servlet creates this class as the UI for each new page through its public
		// no-argument constructor.
		holder.setInitParameter("UI", ComponentsExample.class.getName());
		holder.setInitParameter("productionMode", "true");
		server.setHandler(context);
		server.start();
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + args[0] + "/");
		// Blocks the main thread until the server stops.
		server.join();
	}

	@Override
	public AbstractComponentContainer getAppContainer() {
		CenteredLayoutWithToolbar layout = new CenteredLayoutWithToolbar();
		layout.toolbar.addButton("New folder", null, e -> newFolder());
		layout.toolbar.addButton("Delete selected file", null, e -> deleteSelected());
		layout.toolbar.addButton("About", null, e -> new GenericDialog(this, "About",
				new Label("Components of com.eldanex.vaadin over " + folder + "; uploads need a licence, which the example does not hold.")));

		LinkedHashMap<String, String> columns = new LinkedHashMap<>();
		columns.put("File", "NAME");
		columns.put("Bytes", "SIZE");
		columns.put("Type", "DOCTYPE");
		grid = new GridView(columns);
		// Sorts the Bytes column as numbers rather than text, so 900 comes before 1000.
		grid.getColumn("SIZE").setComparator(new ColumnIntegerComparator("SIZE"));
		// Pages ten rows at a time; the callbacks read the pages field when they are called, so
		// they follow whichever paged result the last refresh installed.
		pager = new Pager(new Pager.IPager<Map<String, String>>() {
			@Override
			public List<Map<String, String>> next() {
				// Running past an end gives an empty list instead of an exception, and update then
				// ignores it.
				try { return pages.next(); } catch (NoNextPageException e) { return Collections.emptyList(); }
			}

			@Override
			public List<Map<String, String>> previous() {
				try { return pages.previous(); } catch (NoNextPageException e) { return Collections.emptyList(); }
			}

			@Override
			public void update(List<Map<String, String>> rows) {
				// Past either end the grid keeps the last page it showed.
				if (!rows.isEmpty()) grid.setItemsAsMap(rows);
			}

			@Override
			public int getTotal() {
				// The long total is cast to int for the pager.
				return (int) pages.getTotal();
			}
		}, 10);
		VerticalLayout files = new VerticalLayout(grid, pager);

		treeView = new TreeBeanView(treeProvider(), new BeanViewProvider());
		masterDetail = new MasterDetailView(new IViewProvider<ItemBean>() {
			@Override
			public AbstractComponent getView(ItemBean item, IFormActionHandler<ItemBean> handler) {
				// The detail shows the document type derived from the item's name, above an
				// editable form for the item.
				return new VerticalLayout(new Label("Document type: " + ContentTypes.getDocumentType(item.getName())),
						new ItemBeanForm(item, handler));
			}

			/** SAVE and DELETE go to the tree view's provider, which answers that it supports neither. */
			@Override
			public AbstractComponent getView(ItemBean item) {
				return getView(item, new IFormActionHandler<ItemBean>() {
					@Override
					public void handleSaveClicked(ItemBean bean) {
						treeView.getTreeProvider().updateNode(bean);
					}

					@Override
					public void handleDeleteClicked(ItemBean bean) {
						treeView.getTreeProvider().deleteNode(bean);
					}
				});
			}
		}, false);

		// Both upload components share one handler, so the button and drag and drop write and
		// report uploads the same way.
		FileUpload upload = new FileUpload(uploadHandler, true);
		FileUploadDnD dropUpload = new FileUploadDnD(this, uploadHandler);
		// Caps drag-and-drop uploads at 2 × 1024 × 1024 × 1024 = 2,147,483,648 bytes, computed as
		// a long because it is one more than Integer.MAX_VALUE.
		dropUpload.setMaxFileSize(2L * 1024 * 1024 * 1024);
		// The callback only stores the new password as the session attribute password.
		ChangePasswordWithReminder password = new ChangePasswordWithReminder(this,
				newPassword -> setSessionAttribute("password", newPassword));

		TabSheet tabs = new TabSheet();
		tabs.addTab(files, "Files");
		tabs.addTab(treeView, "Tree");
		tabs.addTab(masterDetail, "Master and detail");
		tabs.addTab(new VerticalLayout(upload, dropUpload), "Upload");
		tabs.addTab(password, "Password");
		layout.addComponent(tabs);
		// Fills the views only after the grid, pager, tree view and master list exist, because
		// refresh uses all four.
		refresh();
		return layout;
	}

	@Override
	public void load() {
		getPage().setTitle(windowTitle);
	}

	@Override
	public void closeApp() {
	}

	@Override
	protected void authenticate(String username, String password) throws Exception {
		// Every sign-in attempt fails with this exception.
		throw new Exception("The example has no sign-in");
	}

	@Override
	public void onLoginFormLoaded(AbstractLayout loginForm) {
	}

	/**
	 * Builds a new provider over the folder on each call, so each caller sees the folder as it is
	 * at that moment.
	 */
	private FileSystemAsItemBeanTreeProvider treeProvider() {
		return new FileSystemAsItemBeanTreeProvider(folder, List.of(ItemBean.PROPS.SIZE.name(),
				ItemBean.PROPS.LASTMODIFIED.name()), List.of(ItemBean.PROPS.URI.name()));
	}

	/** Reads the folder again into the grid, the tree and the master list. */
	private void refresh() {
		List<Map<String, String>> rows;
		// The try-with-resources closes the walk's directory handles even when building a row
		// fails.
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			// Only regular files become rows, in path order; folders, including new empty ones,
			// appear only in the tree and the master list.
			rows = walk.filter(Files::isRegularFile).sorted().map(path -> {
				Map<String, String> row = new HashMap<>();
				// NAME is relative to the folder, e.g. sub/a.txt for FOLDER/sub/a.txt, and
				// deleteSelected resolves it back against the folder.
				row.put("NAME", folder.toPath().relativize(path).toString());
				row.put("SIZE", Long.toString(path.toFile().length()));
				row.put("DOCTYPE", ContentTypes.getDocumentType(path.toString()).name());
				return row;
			}).collect(Collectors.toList());
		} catch (Exception e) {
			// On a read error the old rows, tree and master list stay as they were.
			Notification.show("Cannot read " + folder + ": " + e.getMessage(), Notification.Type.ERROR_MESSAGE);
			return;
		}
		// The pager is reset and then given the new result; the callbacks reach that result
		// through the pages field, which is assigned between the two calls.
		pager.reset();
		pages = new PagedResult(rows, 10);
		pager.setPagedResult(pages);
		treeView.setTreeProvider(treeProvider());
		// The master list is emptied and then refilled with the root's direct children sorted by
		// name, so repeated refreshes add no duplicate entries.
		masterDetail.clear();
		FileSystemAsItemBeanTreeProvider provider = treeProvider();
		provider.getChildNodes(provider.getRootNode()).stream().sorted(Comparator.comparing(ItemBean::getName))
				.forEach(masterDetail::addItem);
	}

	private void newFolder() {
		TextInputDialog dialog = new TextInputDialog("New folder name", true, false, false);
		dialog.setCallback((event, name) -> {
			// new File(name).getName() keeps only the last path element, so a/b creates b directly
			// in the folder; when mkdir returns false, for example because the name exists, the
			// dialog stays open.
			if (!name.isEmpty() && new File(folder, new File(name).getName()).mkdir()) {
				removeWindow(dialog);
				refresh();
			} else {
				Notification.show("Cannot create folder " + name, Notification.Type.ERROR_MESSAGE);
			}
		});
		addWindow(dialog);
	}

	@SuppressWarnings("unchecked")
	private void deleteSelected() {
		// Only the first selected row is used; with no selection, nothing is deleted.
		Map<String, Object> row = (Map<String, Object>) grid.getSelectedItems().stream().findFirst().orElse(null);
		if (row == null) {
			Notification.show("Select a file in the Files tab first");
			return;
		}
		File file = new File(folder, row.get("NAME").toString());
		new YesNoDialog(this, "Delete?", "Delete " + file.getName() + "?", () -> {
			// The folder is read again even when the delete fails.
			if (!file.delete()) Notification.show("Cannot delete " + file, Notification.Type.ERROR_MESSAGE);
			refresh();
		});
	}

	/** Writes each upload into the folder, under its own file name. */
	private final IFileUploadHandler uploadHandler = new IFileUploadHandler() {
		@Override
		public OutputStream getOutputStream(ItemBean file) throws Exception {
			// Only the last element of the uploaded name is kept, so the file lands directly in
			// the folder; FileOutputStream overwrites an existing file of that name.
			return new FileOutputStream(new File(folder, new File(file.getName()).getName()));
		}

		@Override
		public void handleUploadSucceeded(ItemBean file) {
			// Upload callbacks may run outside the UI's request, so the notification and the
			// refresh go through access(), which locks the session first.
			access(() -> {
				Notification.show("Saved " + file.getName() + " in " + folder);
				refresh();
			});
		}

		@Override
		public void handleUploadFailed(ItemBean file, String error) {
			access(() -> Notification.show(error + ": " + file.getName(), Notification.Type.ERROR_MESSAGE));
		}

		@Override
		public boolean isReady() {
			return true;
		}

		/** The example holds no licence: every upload ends in the library's "Insufficient license" notice. */
		@Override
		public boolean hasLicense(long bytes) {
			return false;
		}
	};
}
