package com.eldanex.vaadin;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * A modal dialog that displays a message with a YES button.  When the
 * user selects "yes", the supplied handler's 'handleYesClicked()'
 * is called.
 */
public class YesNoDialog extends Window {
	/**
	 * Create a YesNoDialog
	 * @param ui the user interface that will host the dialog.
	 * @param caption the dialog's title.
	 * @param message the dialog's message.
	 * @param handler will be invoked if the user clicks YES.
	 */
	public YesNoDialog(final UI ui, String caption, String message, final IYesNoHandler handler) {
		setModal(true);
		setCaption(caption);

		VerticalLayout dialogLayout = new VerticalLayout();
		dialogLayout.setMargin(true);
		dialogLayout.setSpacing(true);
		dialogLayout.setWidth("100%");
		this.setContent(dialogLayout);

		// YES
		Button yesButton = new Button("YES");
		// Disabled after the first click, so a double click cannot invoke the handler twice.
		yesButton.setDisableOnClick(true);
	
		// Layout
		dialogLayout.addComponent(new Label(message, ContentMode.HTML));
		// The message above is rendered as HTML, so markup in it is interpreted.
		dialogLayout.addComponent(yesButton);

		/*
		 * Add a click listener for the YES option. When
		 * the user clicks the button notify the handler
		 * and close the window.
		 */
		yesButton.addClickListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {				
				try {
					handler.handleYesClicked();
				}
				finally {
					// In finally, so the window closes even when the handler throws; the exception
					// still propagates.
					ui.removeWindow(YesNoDialog.this);
	  			}
			}
		});

		// The dialog shows itself on construction; callers must not add it again. It is centred
		// after being added.
		ui.addWindow(this);
		this.center();
    }

	/**
	 * Implemented to handle the user selecting YES.
	 */
	public interface IYesNoHandler {
		void handleYesClicked();		
	}

}
