package com.eldanex.desktop.shared.ui.report;

import com.eldanex.desktop.shared.ui.header.HeaderController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

/**
 * FXML Controller class for the full view (header + reports). The header is
 * set to green.
 *
 */
public class ReportsViewController
                implements
                                Initializable
{
	/**
	 * Nested FXML controllers are injected by name, so each field must be named after the
	 * include's fx:id followed by "Controller".
	 */
	@FXML
	HeaderController headerController;
	@FXML
	public ReportsController reportsController;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url,
	                ResourceBundle rb)
	{
		headerController.setHeaderGreen("Reports");
	}
}
