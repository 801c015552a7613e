/*
 * A modal, centered Vaadin window that keeps the UI it was built for, so it can add and remove
 * itself. The constructors taking content wrap it, below an optional toolbar, in a margined
 * layout, and they open the window at once unless hideWindow is set. The shorter constructors
 * leave it closed until show is called. close removes the window and then informs an optional
 * callback.
 */
package com.eldanex.vaadin;

import com.eldanex.base.service.ICallback;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class GenericDialog extends Window {
	private UI ui;
	/**
	 * Raw callback; close passes it the string "close" and the dialog itself.
	 */
	private ICallback callback = null;

	/**
	 * Created only when the content constructor is asked for a toolbar; otherwise null.
	 */
	private Toolbar toolbar;

	public GenericDialog(UI ui) {
		center();
		this.ui = ui;
		setModal(true);
	}

	public GenericDialog(UI ui, String caption) {
		super(caption);
		center();
		this.ui = ui;
		setModal(true);
	}

	public GenericDialog(UI ui, String caption, Component content) {
		this(ui, caption, content, false);
	}

	public GenericDialog(UI ui, String caption, Component content, boolean hideWindow) {
		this(ui, caption, content, hideWindow, false);
	}

	public GenericDialog(UI ui, String caption, Component content, boolean hideWindow, boolean showToolbar) {
		// Delegates caption, centering and modality, then builds the content.
		this(ui, caption);
		VerticalLayout layout = new VerticalLayout();
		layout.setMargin(true);

		layout.setSpacing(true);
		layout.setMargin(true);

		if (showToolbar) {
			toolbar = new Toolbar();
			layout.addComponent(toolbar);
		}

		layout.addComponent(content);
		setContent(layout);

		if (!hideWindow) {
			center();
			ui.addWindow(this);
		}

	}

	/**
	 * Replaces the content and opens the window on each call.
	 */
	@Deprecated
	public void setComponent(Component content) {
		VerticalLayout layout = new VerticalLayout();
		layout.setMargin(true);

		layout.setSpacing(true);
		layout.setMargin(true);

		layout.addComponent(content);
		setContent(layout);
		ui.addWindow(this);

	}

	public void show() {
		ui.addWindow(this);
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;

	}

	/**
	 * Any exception from the callback is ignored, and the window is already removed before the
	 * callback runs.
	 */
	public void close() {
		ui.removeWindow(this);
		if (callback != null) {
			try {
				this.callback.handleEvent("close", this);
			}
			catch (Exception ignore) {

			}
		}
	}

	/**
	 * Without a toolbar the add fails and the item is quietly dropped.
	 */
	public void addToolbarItem(AbstractComponent item) {
		try {
			toolbar.add(item);
		}
		catch (Exception ignore) {
		}
	}

	/**
	 * The constructor has already opened the popup; the returned window is then fixed in place and
	 * stretched to full size.
	 */
	public static GenericDialog showAsPopup(String caption, AbstractComponent content, UI parentUI) {
		GenericDialog popup;
		popup = new GenericDialog(parentUI, caption, content, false);

		popup.setResizable(false);
		popup.setDraggable(false);
		popup.setResponsive(true);
		popup.setSizeFull();

		return popup;
	}

}
