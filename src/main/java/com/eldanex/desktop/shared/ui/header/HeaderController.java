package com.eldanex.desktop.shared.ui.header;

import com.eldanex.desktop.shared.EldanexApplication;

import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Header with a title, green styling and a help icon that opens a page derived from the help name
 * or the title.
 */
public class HeaderController implements Initializable {

    public static final String VIEW_SHARED_HEADER = "/com/eldanex/desktop/shared/ui/header/header.fxml";

    @FXML
    private HBox headerhbox;
    @FXML
    private VBox headervbox;
    @FXML
    private Label headerTitle;
    @FXML
    private ImageView helpButton;

    private String helpPage;
    private String title;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    public void setHeader(String title) {
        headerTitle.setText(title);
        this.title = title;
    }

    /**
     * Clearing removes the FXML style classes too, so only the green class remains.
     */
    public void setHeaderGreen(String title) {
        headerhbox.getStyleClass().clear();
        headerhbox.getStyleClass().add("headerContainerGreen");
        headervbox.getStyleClass().clear();
        headervbox.getStyleClass().add("headerSubContainerGreen");
        headerTitle.getStyleClass().clear();
        headerTitle.getStyleClass().add("headerTitleGreen");
        headerTitle.setText(title);
        this.title = title;
    }

    public void setHeaderRed() {
    }

    public void setHelpPage(String helpPage) {
        this.helpPage = helpPage;
    }

    @FXML
    private void handleHelpClicked(MouseEvent event) {
        // Without a help page set, the current title names the page.
        final String page = helpPage == null ? title : helpPage;
        try {
            // The name is quoted as a path, so a title with a space, like "My Files", becomes
            // "My%20Files".
            EldanexApplication.getInstance().openURI(new URI("https", "www.product.example", "/help/" + page, null));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                EldanexApplication.getInstance().openURI(new URI("https://www.product.example/help"));
            } catch (Exception e1) {
            }
        }
    }

    public void removeHelpButton() {
        helpButton.setVisible(false);
    }
}
