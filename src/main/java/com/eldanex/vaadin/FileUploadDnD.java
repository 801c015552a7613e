/*
 * Takes files dropped from the user's desktop, checks each one's size and license, lists it as a
 * removable row and streams it to an output stream the handler supplies. Drops arrive through a
 * DragAndDropWrapper around a built-in drop area or through a FileDropTarget on a given layout.
 * Both paths run the same checks, put an HFile pairing the file with its metadata bean into
 * pendingFiles, and give every pending file a CustomStreamVariable. When a file starts streaming,
 * its row and pending entry go away; removing the row earlier takes its stream variable away
 * instead. All files share one progress bar, made on first use.
 */
package com.eldanex.vaadin;

import com.eldanex.base.service.IOService;
import com.eldanex.common.util.ItemBean;
import com.eldanex.common.util.ItemBean.PROPS;
import com.eldanex.vaadin.RemovableRowItems.IItemRemovedHandler;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.server.NoOutputStreamException;
import com.vaadin.server.StreamVariable;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Html5File;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Notification.Type;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.dnd.FileDropHandler;
import com.vaadin.ui.dnd.FileDropTarget;
import com.vaadin.ui.dnd.event.FileDropEvent;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("serial")
public class FileUploadDnD extends CssLayout {
	/**
	 * Callbacks for the stream of one dropped file; it reaches the progress bar, handler, row list
	 * and pending list through the outer FileUploadDnD.
	 */
	class CustomStreamVariable implements StreamVariable {

		private HFile hFile;

		private FileUploadDnD owner;

		public CustomStreamVariable(HFile hFile) {
			owner = FileUploadDnD.this;
			this.hFile = hFile;
		}

		@Override
		public OutputStream getOutputStream() {
			try {
				// The bar's caption names the file now being written; a handler error is reported
				// with its own message and null is returned as the stream.
				owner.progressBar.setCaption(hFile.file.getFileName());
				return owner.handler.getOutputStream(hFile.bean);
			} catch (Throwable e) {
				owner.handler.handleUploadFailed(hFile.bean, e.getMessage());
				return null;
			}
		}

		@Override
		public boolean listenProgress() {
			return true;
		}

		@Override
		public void onProgress(StreamingProgressEvent event) {
			try {
				// The cast comes before the division so the ratio keeps its fraction: 300 of 1200
				// bytes gives 0.25.
				owner.progressBar.setValue(new Float((float) event.getBytesReceived() / event.getContentLength()));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void streamingStarted(StreamingStartEvent event) {
			try {
				try {
					// Made once and then reused by later files; nothing in this class removes it
					// from dropArea. From here on, the client polls every 2000 ms so that bar
					// updates reach the browser.
					if (owner.progressBar == null) {
						owner.progressBar = new ProgressBar();
						owner.progressBar.setIndeterminate(false);
						owner.progressBar.setValue(0f);
						owner.progressBar.setWidth("100%");
						UI.getCurrent().setPollInterval(2000);
						owner.dropArea.addComponent(owner.progressBar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				owner.progressBar.setValue(0f);
				// Once bytes flow, the file can no longer be withdrawn: its row goes, and its
				// pending entry is found by bean through HFile.equals.
				owner.rowItems.removeRow(hFile.bean);
				owner.pendingFiles.remove(hFile);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void streamingFinished(StreamingEndEvent event) {
			owner.progressBar.setCaption("");
			owner.progressBar.setValue(100f);

			if (owner.handler != null) {
				owner.handler.handleUploadSucceeded(hFile.bean);
			}
		}

		@Override
		public void streamingFailed(StreamingErrorEvent event) {
			owner.progressBar.setCaption("");
			owner.progressBar.setValue(100f);

			// A stream the handler failed to give was reported by getOutputStream already.
			if (owner.handler != null && !(event.getException() instanceof NoOutputStreamException)) {
				owner.handler.handleUploadFailed(hFile.bean, "Failed to upload file");
			}
		}

		@Override
		public boolean isInterrupted() {
			// The server never cancels a stream, so each one runs until it finishes or fails.
			return false;
		}
	}

	/**
	 * Drop target for the two-argument constructor: wraps the drop area in a DragAndDropWrapper
	 * and serves as its own drop handler.
	 */
	class FileDnDBox extends DragAndDropWrapper implements DropHandler {

		private FileUploadDnD owner;

		public FileDnDBox(Component c) {
			super(c);
			owner = FileUploadDnD.this;
			setDropHandler(this);
		}

		@Override
		public void drop(DragAndDropEvent event) {
			// While the handler is not ready, the whole drop is ignored without any notice.
			if (!owner.handler.isReady()) {
				return;
			}

			try {
				DragAndDropWrapper.WrapperTransferable t = (WrapperTransferable) event.getTransferable();

				Html5File[] files = t.getFiles();
				if (files != null) {
					for (Html5File file : files) {
						long fileSize = 0;

						// A bad size skips only this file with a warning; the other files in the
						// same drop are still handled.
						if ((fileSize = file.getFileSize()) <= 0 || fileSize > maxFileSize) {
							Notification.show("File (" + file.getFileName() + ") exceeds allowed size "
									+ IOService.bytesToFriendlyString(maxFileSize), Type.WARNING_MESSAGE);
							continue;
						}

						if (!owner.handler.hasLicense(fileSize)) {
							Notification.show("Insufficient license to send this file " + file.getFileName(),
									Type.WARNING_MESSAGE);
							continue;
						}

						// Holding the list lock adds the new HFile and its row together with
						// respect to removePending and the streaming callbacks, which lock the
						// same list.
						synchronized (pendingFiles) {
							ItemBean bean = new ItemBean();
							bean.setProperty(PROPS.NAME.toString(), file.getFileName());
							bean.setProperty(PROPS.TYPE.toString(), file.getType());
							bean.setProperty(PROPS.SIZE.toString(), file.getFileSize());
							bean.setProperty(PROPS.CREATED.toString(), new Date());
							bean.setProperty(PROPS.LASTMODIFIED.toString(), new Date());
							bean.setProperty(PROPS.OWNER.toString(), "Web Upload");
							bean.setProperty(PROPS.LASTMODIFIEDBY.toString(), "Web Upload");
							bean.createUID();
							HFile hFile = new HFile(file, bean);
							pendingFiles.add(hFile);
							rowItems.addRow(bean);
						}
					}
					// Every pending file gets a fresh stream variable, including files still
					// waiting from earlier drops; iterating a synchronized list requires holding
					// its lock.
					synchronized (pendingFiles) {
						for (HFile hFile : pendingFiles) {
							hFile.file.setStreamVariable(new CustomStreamVariable(hFile));
						}
					}
				}
			} catch (Exception e) {
				Notification.show("User has limited single file size to " + IOService.bytesToFriendlyString(maxFileSize),
						Type.WARNING_MESSAGE);
				return;
			}
		}

		@Override
		public AcceptCriterion getAcceptCriterion() {
			// Every drag is accepted on the client; the filtering happens in drop.
			return AcceptAll.get();
		}
	}

	class FileDropTargetBox extends FileDropTarget {
		public FileDropTargetBox(AbstractComponent target) {
			// The dropHandler field is already set here, because the instance initializer runs
			// before any constructor body.
			super(target, dropHandler);
		}
	}

	class HFile {
		Html5File file;
		ItemBean bean;

		public HFile(Html5File file, ItemBean bean) {
			this.file = file;
			this.bean = bean;
		}

		/**
		 * Two HFiles are equal when their beans are equal, and hashCode follows the bean, so the
		 * list can find an entry by its bean.
		 */
		public boolean equals(Object target) {
			if (target instanceof HFile) {
				return HFile.class.cast(target).bean.equals(bean);
			}
			return super.equals(target);
		}

		public int hashCode() {
			return this.bean.hashCode();
		}
	}

	/**
	 * Built-in drop area for the two-argument constructor; the three-argument constructor replaces
	 * it with the given parent.
	 */
	private AbstractLayout dropArea = new CssLayout();

	FileDropHandler dropHandler;
	{
		// Same checks and bookkeeping as FileDnDBox.drop, for drops that arrive through
		// FileDropTarget; it reads handler, maxFileSize and pendingFiles only when a drop happens,
		// after construction.
		dropHandler = new FileDropHandler() {
			@Override
			public void drop(FileDropEvent event) {
				if (!handler.isReady()) {
					return;
				}

				// The event is used without a type argument, so its file collection needs this
				// cast.
				for (Html5File file : (Collection<Html5File>) event.getFiles()) {
					long fileSize = 0;

					if ((fileSize = file.getFileSize()) <= 0 || fileSize > maxFileSize) {
						Notification.show("File (" + file.getFileName() + ") exceeds allowed size "
								+ IOService.bytesToFriendlyString(maxFileSize), Type.WARNING_MESSAGE);
						continue;
					}

					if (!handler.hasLicense(fileSize)) {
						Notification.show("Insufficient license to send this file " + file.getFileName(),
								Type.WARNING_MESSAGE);
						continue;
					}

					synchronized (pendingFiles) {
						ItemBean bean = new ItemBean();
						bean.setProperty(PROPS.NAME.toString(), file.getFileName());
						bean.setProperty(PROPS.TYPE.toString(), file.getType());
						bean.setProperty(PROPS.SIZE.toString(), file.getFileSize());
						bean.setProperty(PROPS.CREATED.toString(), new Date());
						bean.setProperty(PROPS.LASTMODIFIED.toString(), new Date());
						bean.setProperty(PROPS.OWNER.toString(), "Web Upload");
						bean.setProperty(PROPS.LASTMODIFIEDBY.toString(), "Web Upload");
						bean.createUID();
						HFile hFile = new HFile(file, bean);
						pendingFiles.add(hFile);
						rowItems.addRow(bean);
					}
				}
				synchronized (pendingFiles) {
					for (HFile hFile : pendingFiles) {
						hFile.file.setStreamVariable(new CustomStreamVariable(hFile));
					}
				}
			}
		};
	}
	IFileUploadHandler handler;
	RemovableRowItems rowItems;

	/**
	 * Files accepted by a drop whose streaming has not begun yet; removePending and
	 * streamingStarted take entries out.
	 */
	List<HFile> pendingFiles = Collections.synchronizedList(new LinkedList<HFile>());

	/**
	 * Until setMaxFileSize is called the limit is negative, so the size check in both drop
	 * handlers rejects every file.
	 */
	private long maxFileSize = Integer.MIN_VALUE;

	/**
	 * Shared by all files; stays null until the first stream starts.
	 */
	private ProgressBar progressBar;

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * Number of accepted files that are still waiting to stream.
	 */
	public int getPending() {
		synchronized (pendingFiles) {
			return pendingFiles.size();
		}
	}

	/** Drops the pending file of a removed row, so that it does not upload. */
	private void removePending(ItemBean item) {
		synchronized (pendingFiles) {
			Iterator<HFile> it = pendingFiles.iterator();
			while (it.hasNext()) {
				HFile hf = it.next();
				// UIDs are compared ignoring case, and only the first match is dropped.
				if (!hf.bean.getUID().equalsIgnoreCase(item.getUID())) {
					continue;
				}
				// Without its stream variable the browser's post of the file finds no stream.
				hf.file.setStreamVariable(null);
				it.remove();
				return;
			}
		}
	}

	/**
	 * Makes the given parent the drop area itself: the label and the row list go into the parent,
	 * a FileDropTarget is attached to it, and nothing is added to this layout.
	 */
	public FileUploadDnD(final IWebApp app, IFileUploadHandler handler, AbstractLayout parent) {
		this.handler = handler;
		this.dropArea = parent;
		this.setStyleName("g-dnd-droparea");
		this.setSizeUndefined();
		parent.setSizeUndefined();
		Label label = new Label("Drag & drop files here");
		parent.addComponent(label);
		new FileDropTargetBox(parent);
		rowItems = new RemovableRowItems(app, new IItemRemovedHandler() {

			@Override
			public void handleItemRemoved(ItemBean item) throws Exception {
				removePending(item);
			}
		});
		parent.addComponent(rowItems);
	}

	/**
	 * Builds the 60px built-in drop area, wraps it in FileDnDBox and adds it to this layout, with
	 * the row list below it.
	 */
	public FileUploadDnD(final IWebApp app, IFileUploadHandler handler) {
		this.handler = handler;
		this.setStyleName("g-dnd-area");
		this.setSizeUndefined();
		dropArea.setSizeUndefined();
		dropArea.setHeight("60px");
		dropArea.setStyleName("g-dnd-droparea");
		Label label = new Label("Drag & drop files here");
		dropArea.addComponent(label);
		addComponent(new FileDnDBox(dropArea));
		rowItems = new RemovableRowItems(app, new IItemRemovedHandler() {
			@Override
			public void handleItemRemoved(ItemBean item) throws Exception {
				removePending(item);
			}
		});
		addComponent(rowItems);
	}
}
