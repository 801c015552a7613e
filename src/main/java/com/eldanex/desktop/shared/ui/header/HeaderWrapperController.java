/*
 * Frames another view under a header. setContent puts the node in the center of a border pane, and
 * setTitle and setHeaderGreen change the title bar. A help icon opens a URI through the
 * application. The icon starts hidden and appears only once setHelpUrl parses its argument as a
 * URI, which also attaches the click handler; onDestroy detaches it.
 */
package com.eldanex.desktop.shared.ui.header;

import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class HeaderWrapperController implements Initializable, IView {

    public static final String VIEW_SHARED_HEADER = "/com/eldanex/desktop/shared/ui/header/headerwrapper.fxml";

    private URI url;

    @FXML
    private Label headerTitle;
    @FXML
    private ImageView helpButton;

    @FXML
    private BorderPane wrapperContainer;

    @FXML
    private HBox headerhbox;

    @FXML
    private VBox headervbox;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.helpButton.setVisible(false);
    }

    /**
     * Clearing drops the style classes set in FXML, leaving only the green ones.
     */
    public void setHeaderGreen() {
        headerhbox.getStyleClass().clear();
        headerhbox.getStyleClass().add("headerContainerGreen");
        headervbox.getStyleClass().clear();
        headervbox.getStyleClass().add("headerSubContainerGreen");
        headerTitle.getStyleClass().clear();
        headerTitle.getStyleClass().add("headerTitleGreen");
    }

    public void setTitle(String title) {
        headerTitle.setText(title);
    }

    public void setContent(Node n) {
        wrapperContainer.setCenter(n);
    }

    /**
     * An unparsable or null string throws inside new URI and is swallowed, leaving the button and
     * url as they were.
     */
    public void setHelpUrl(String url) {
        try {
            this.url = new URI(url);
            helpButton.setVisible(true);
            helpButton.setOnMouseClicked(handler);
        } catch (Exception e) {
        }
    }

    /**
     * Reads url at click time, so a later setHelpUrl changes the target; if opening fails, it
     * falls back to the general help page.
     */
    EventHandler handler = new EventHandler<MouseEvent>() {

        @Override
        public void handle(MouseEvent event) {
            try {
                EldanexApplication.getInstance().openURI(HeaderWrapperController.this.url);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    EldanexApplication.getInstance().openURI(new URI("https://www.product.example/help"));
                } catch (Exception e1) {
                }
            }
        }

    };

    @Override
    public void onCreate(Object data) {

    }

    @Override
    public void onDestroy(Object data) {
        try {
            handler = null;
            helpButton.setOnMouseClicked(null);
        } catch (Exception e) {
        }
    }

    @Override
    public void refresh(Object data) {

    }
}
