/*
 * Controller for the shared notifications FXML view, whose path it exposes; its initialize step
 * does no work.
 */
package com.eldanex.desktop.shared.ui.notifications;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class NotificationsController
		implements
		Initializable
{
	public final static String VIEW_SHARED_NOTIFICATIONS = "/com/eldanex/desktop/shared/ui/notifications/notifications.fxml";

	@Override
	public void initialize(URL url,
			ResourceBundle rb)
	{
	}
}
