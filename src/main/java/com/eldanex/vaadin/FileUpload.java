/*
 * Wraps a Vaadin Upload in a vertical layout that checks each upload's size and license, records
 * its metadata in one shared ItemBean, and shows a progress bar and cancel button while it runs.
 * The started listener checks the request, fills the bean and builds the bar. The receiver asks
 * the handler for an output stream for that bean, and the progress listener moves the bar. The
 * succeeded and failed listeners pass the bean to the handler and take the bar and button back
 * out.
 */
package com.eldanex.vaadin;

import com.eldanex.base.service.IOService;
import com.eldanex.common.util.ContentTypes;
import com.eldanex.common.util.ItemBean;
import com.eldanex.common.util.ItemBean.PROPS;
import com.eldanex.common.util.Unique;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Notification.Type;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Upload.FailedEvent;
import com.vaadin.ui.Upload.FailedListener;
import com.vaadin.ui.Upload.ProgressListener;
import com.vaadin.ui.Upload.Receiver;
import com.vaadin.ui.Upload.StartedEvent;
import com.vaadin.ui.Upload.StartedListener;
import com.vaadin.ui.Upload.SucceededEvent;
import com.vaadin.ui.Upload.SucceededListener;
import com.vaadin.ui.VerticalLayout;

import java.io.OutputStream;
import java.util.Date;

public class FileUpload extends VerticalLayout {

	private Button cancelButton;
	private ProgressBar progressBar;
	private Upload upload;

	/**
	 * Chosen at construction: the upload button gets the "Select File" caption when true, and no
	 * caption when false.
	 */
	private boolean showSelectCaption;

	private IFileUploadHandler handler;

	/**
	 * Metadata of the current upload, shared by the started listener, the receiver and both end
	 * listeners; the same instance is reused for every upload.
	 */
	ItemBean bean = new ItemBean();
	/**
	 * Defaults to 2 GiB: 2 × 1024 × 1024 × 1024 = 2,147,483,648 bytes, one more than
	 * Integer.MAX_VALUE, so the L suffix is needed to keep the product from overflowing as int.
	 */
	private long maxFileSize = 2L * 1024 * 1024 * 1024;

	/**
	 * Name shown for the current upload; the receiver and the started listener both set it with
	 * the same rule.
	 */
	String fileName;

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public boolean inProgress() {
		return upload.isUploading();
	}

	public Upload getUpload() {
		return upload;
	}

	public FileUpload(final IFileUploadHandler handler, boolean showSelectCaption) {
		this.handler = handler;
		this.showSelectCaption = showSelectCaption;

		setWidth("100%");
		setSpacing(true);
		cancelButton = new Button("CANCEL");
		cancelButton.addClickListener(new ClickListener() {
			@Override
			public void buttonClick(ClickEvent event) {
				upload.interruptUpload();
			}
		});
		cancelButton.setVisible(false);
		cancelButton.setStyleName("small");

		upload = new Upload(null, new Receiver() {
			@Override
			public OutputStream receiveUpload(String filename, String mimeType) {

				// A name that is null, empty or begins with "image." is replaced by
				// Unique.getUnique(), plus a dot and the extension ContentTypes returns when that
				// extension is non-empty; any other name is kept as sent.
				if (filename == null || filename.isEmpty() || filename.startsWith("image.")) {
					String fileExtension = ContentTypes.getFileExtension(filename);
					fileName = Unique.getUnique();
					if (!fileExtension.isEmpty()) {
						fileName += "." + fileExtension;
					}
				} else {
					fileName = filename;
				}
				try {
					// The bar exists only after the started listener has built it, so it can still
					// be null here.
					if (progressBar != null) {
						progressBar.setCaption(fileName);
					}
					// The handler gets the shared bean to decide where the bytes go; if anything
					// throws, the upload is interrupted and null is returned as the stream.
					return handler.getOutputStream(bean);
				} catch (Throwable e) {
					upload.interruptUpload();
					return null;
				}
			}
		});

		upload.addStartedListener(new StartedListener() {
			@Override
			public void uploadStarted(StartedEvent event) {
				String filename = event.getFilename();
				if (filename == null || filename.isEmpty() || filename.startsWith("image.")) {
					String fileExtension = ContentTypes.getFileExtension(filename);
					fileName = Unique.getUnique();
					if (!fileExtension.isEmpty()) {
						fileName += "." + fileExtension;
					}

				} else {
					fileName = filename;
				}

				long contentLength = 0;
				// A length of zero or less (unknown or empty) is refused along with anything over
				// the limit, so hasLicense below only ever sees a positive size.
				if ((contentLength = event.getContentLength()) <= 0 || contentLength > maxFileSize) {
					Notification.show("User has limited single file size to " + IOService.bytesToFriendlyString(maxFileSize),
							Type.WARNING_MESSAGE);
					upload.interruptUpload();
					return;
				}
				if (!handler.hasLicense(contentLength)) {
					Notification.show("Insufficient license to send this file " + fileName, Type.WARNING_MESSAGE);
					upload.interruptUpload();
					return;
				}

				try {
					// Clearing first removes every property of the previous upload before the new
					// ones are set and a fresh UID is made.
					bean.getProperties().clear();
					bean.setProperty(PROPS.NAME.toString(), fileName);
					bean.setProperty(PROPS.TYPE.toString(), event.getMIMEType());
					bean.setProperty(PROPS.SIZE.toString(), event.getContentLength());
					bean.setProperty(PROPS.CREATED.toString(), new Date());
					bean.setProperty(PROPS.LASTMODIFIED.toString(), new Date());
					bean.setProperty(PROPS.OWNER.toString(), "Web Upload");
					bean.setProperty(PROPS.LASTMODIFIEDBY.toString(), "Web Upload");
					bean.createUID();

					try {
						progressBar = new ProgressBar();
						progressBar.setIndeterminate(false);
						progressBar.setValue(0f);
						progressBar.setEnabled(true);
						progressBar.setValue(0f);
						// While the bar shows, the client polls every 750 ms so that progress set
						// on the server reaches the browser; the end listeners pass -1 to stop
						// polling.
						UI.getCurrent().setPollInterval(750);
						cancelButton.setVisible(true);
						addComponent(progressBar);
						addComponent(cancelButton);
					} catch (Exception e) {
					}
				} catch (Throwable e) {
				}
			}
		});

		upload.addProgressListener(new ProgressListener() {
			@Override
			public void updateProgress(long readBytes, long contentLength) {
				try {
					// Fraction of bytes read: 512 of 2048 gives 0.25; the float cast keeps the
					// division from truncating to 0.
					progressBar.setValue(new Float(readBytes / (float) contentLength));
				} catch (Throwable e) {
				}
			}
		});

		upload.addSucceededListener(new SucceededListener() {
			@Override
			public void uploadSucceeded(final SucceededEvent event) {
				// After the handler runs, the bar, button and polling are torn down and the field
				// is nulled, so the next upload builds a new bar.
				progressBar.setCaption("");
				if (FileUpload.this.handler != null) {
					FileUpload.this.handler.handleUploadSucceeded(bean);
				}
				try {
					progressBar.setValue(0f);
					UI.getCurrent().setPollInterval(-1);
					progressBar.setEnabled(false);
					cancelButton.setVisible(false);
					removeComponent(progressBar);
					removeComponent(cancelButton);
					progressBar = null;
				} catch (Exception e) {
				}
			}
		});

		upload.addFailedListener(new FailedListener() {
			@Override
			public void uploadFailed(final FailedEvent event) {
				try {
					if (progressBar != null) {
						progressBar.setCaption("");
					}
					if (FileUpload.this.handler != null) {
						// The handler is told of every failure with the same fixed message,
						// whatever the cause.
						FileUpload.this.handler.handleUploadFailed(bean, "Failed to upload file");
					}
					try {
						progressBar.setValue(0f);
						UI.getCurrent().setPollInterval(-1);
						progressBar.setEnabled(false);
						cancelButton.setVisible(false);
						removeComponent(progressBar);
						removeComponent(cancelButton);
						progressBar = null;
					} catch (Exception e) {
					}
				} catch (Throwable e) {

				}
			}
		});

		if (this.showSelectCaption) {
			upload.setButtonCaption("Select File");
		} else {
			upload.setButtonCaption(null);
		}
		upload.setWidth("100%");

		addComponent(upload);
	}

	public void setFileFilter(String filter) {
		// Passed to the browser's file picker as its accept list, narrowing what the user can pick
		// there.
		this.upload.setAcceptMimeTypes(filter);
	}
}
