/*
 * Controller for the shared popup view: the caller's object passed to onCreate becomes the popup
 * label's text, and the other lifecycle callbacks do nothing.
 */
package com.eldanex.desktop.shared.ui.popup;

import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class PopupController
		implements Initializable, IView
{
	public static String VIEW_SHARED_POPUP = "/com/eldanex/desktop/shared/ui/popup/popup.fxml";
	@FXML
	private Label popupLabel;

	public PopupController()
	{
	}

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url,
			ResourceBundle rb)
	{
	}

	@Override
	public void onCreate(Object o)
	{
		try
		{
			// A null argument or uninjected label throws here, and the catch leaves the label
			// unchanged.
			popupLabel.setText(o.toString());
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onDestroy(Object o)
	{
	}

	@Override
	public void refresh(Object o)
	{
	}
}
