/*
 * Drives the main window's header menu. The button text starts as "Welcome", and setters change it
 * and show or hide single menu items. Every item click goes through handleMenuItemClicked, which
 * dispatches on the item's text. "Logout" and "Help" are handled by the application. Any other
 * text is passed by reflection to syncMainController, which must be set through
 * setSyncMainController before such a click.
 */
package com.eldanex.desktop.shared.ui.header;

import com.eldanex.base.service.LogService;
import com.eldanex.desktop.shared.EldanexApplication;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class MainHeaderController implements Initializable {

    public static final String VIEW_SHARED_MAINHEADER = "/com/eldanex/desktop/shared/ui/header/mainheader.fxml";

    @FXML
    public MenuButton headerMenu;
    @FXML
    public MenuItem accountMenuButton;
    @FXML
    public MenuItem licenseMenuButton;
    @FXML
    public MenuItem diagnosticsMenuButton;
    @FXML
    public MenuItem issueMenuButton;
    @FXML
    public MenuItem helpMenuButton;

    /**
     * Typed as Object, so any controller whose class has a public loadViewFromRightMenu(String)
     * method can receive menu clicks.
     */
    public Object syncMainController;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        headerMenu.setText("Welcome");
    }

    public void setHeaderMenuText(String text) {
        headerMenu.setText(text);
    }

    public void setSyncMainController(Object syncMainController) {
        this.syncMainController = syncMainController;
    }

    /**
     * Renaming or translating a menu item's text changes what it does. Every failure, including a
     * null syncMainController, is logged.
     */
    @FXML
    private void handleMenuItemClicked(ActionEvent event) {
        try {
            MenuItem item = MenuItem.class.cast(event.getSource());
            // The match ignores case, so items labelled "Logout" or "LOGOUT" both log out.
            if (item.getText().equalsIgnoreCase("LOGOUT")) {
                EldanexApplication.getInstance().logout(true);
            } else if (item.getText().equalsIgnoreCase("HELP")) {
                EldanexApplication.getInstance().showHelpPageFromRightSideMenu();
            } else {
                // getMethod finds only public methods, so a missing or non-public
                // loadViewFromRightMenu ends in a logged exception; the item's text is passed
                // unchanged as the argument.
                Method m = syncMainController.getClass().getMethod("loadViewFromRightMenu", String.class);
                m.invoke(syncMainController, item.getText());
            }

        } catch (Exception e) {
            LogService.log("menu item failed: " + event.getSource() + ", err:" + e, Level.SEVERE);
        }
    }

    public void setAccountHeaderVisibility(boolean visible) {
        accountMenuButton.setVisible(visible);
    }

    public void setLicenseHeaderVisibility(boolean visible) {
        licenseMenuButton.setVisible(visible);
    }

    public void setDiagnosticsHeaderVisibility(boolean visible) {
        diagnosticsMenuButton.setVisible(visible);
    }

    public void setIssueHeaderVisibility(boolean visible) {
        issueMenuButton.setVisible(visible);
    }

    public void setHelpHeaderVisibility(boolean visible) {
        helpMenuButton.setVisible(visible);
    }
}
