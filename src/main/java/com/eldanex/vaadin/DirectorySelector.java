/*
 * Builds a folder picker row: a text field that holds a path and a SELECT FOLDER button that opens
 * a dialog of folder browsers. Picking a folder in any browser writes its absolute path into the
 * field and closes the dialog. One constructor browses every file-system root and shows a note
 * about network shares; the other browses only the given roots. The path can also be typed
 * straight into the field, which setValue and getValue read and write.
 */
package com.eldanex.vaadin;

import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;

public class DirectorySelector extends HorizontalLayout {

  /**
   * Holds the chosen path; getValue and setValue act on it directly.
   */
  public TextField sourceField;

  public DirectorySelector(IWebApp app, String label) {
    if (label == null) {
      sourceField = new TextField("Folder");
    } else {
      sourceField = new TextField(label);
    }
    sourceField.setWidth("100%");

    Button btnSource = new Button("SELECT FOLDER");
    this.setWidth("100%");
    addComponents(sourceField, btnSource);
    // The 5 to 1 expand ratios give the field five sixths of the spare row width and the button
    // one sixth.
    setExpandRatio(sourceField, 5.0f);
    setExpandRatio(btnSource, 1.0f);
    setComponentAlignment(sourceField, Alignment.MIDDLE_CENTER);
    setComponentAlignment(btnSource, Alignment.BOTTOM_CENTER);
    // The intersection cast makes the lambda serializable, since Vaadin keeps listeners in the
    // serialized session state.
    btnSource.addClickListener((Button.ClickListener & Serializable) (event) -> {
      try {
        // The spinner is hidden in finally once the dialog is built, not when the user closes it.
        app.showSpinner();
        GenericDialog dialog = new GenericDialog(app.getApplication(),
          "Select a Folder");

        // One callback is shared by every browser in the dialog; it ignores the event kind and
        // closes the dialog captured from the enclosing lambda.
        ICallback<IEvent.EVENT, File> foldercallback = new ICallback<IEvent.EVENT, File>() {
          public void handleEvent(IEvent.EVENT event, File selectedFolder) {
            sourceField.setValue(selectedFolder.getAbsolutePath());
            dialog.close();
          }
        };
        VerticalLayout contents = new VerticalLayout();
        contents.setHeightFull();
        Label lblWarning = new Label("<b>UNC mapped location (network shares) won't show here. However, you can type/paste the location "
          + "directly in the source/destination area. Eldanex must have read & write permissions to the UNC location.</b>",
          ContentMode.HTML);

        contents.addComponent(lblWarning);

        // One FolderBrowser per root, for example one per drive letter on Windows or a single "/"
        // on Unix.
        File[] drives = File.listRoots();
        try {
          for (File drive : drives) {
            FolderBrowser browser = new FolderBrowser(app, drive, "",
              foldercallback);
            contents.addComponent(browser);
          }
        } catch (Exception e) {
          Notification.show("Failed to load drives because " + e.getMessage(),
            Notification.Type.WARNING_MESSAGE);
          e.printStackTrace();
        }
        dialog.setComponent(contents);
        dialog.setSizeFull();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        app.hideSpinner();
      }
    });
  }
  
  /**
   * Same row and dialog, but it lists only the supplied roots and shows no network-share note.
   */
  public DirectorySelector(final IWebApp app, String label, Collection<File> roots) {
    if (label == null) {
      sourceField = new TextField("Folder");
    } else {
      sourceField = new TextField(label);
    }
    sourceField.setWidth("100%");

    Button btnSource = new Button("SELECT FOLDER");
    this.setWidth("100%");
    addComponents(sourceField, btnSource);
    setExpandRatio(sourceField, 5.0f);
    setExpandRatio(btnSource, 1.0f);
    setComponentAlignment(sourceField, Alignment.MIDDLE_CENTER);
    setComponentAlignment(btnSource, Alignment.BOTTOM_CENTER);
    btnSource.addClickListener((Button.ClickListener & Serializable) (event) -> {
      try {
        app.showSpinner();
        GenericDialog dialog = new GenericDialog(app.getApplication(),
          "Select a Folder");

        ICallback<IEvent.EVENT, File> foldercallback = new ICallback<IEvent.EVENT, File>() {
          public void handleEvent(IEvent.EVENT event, File selectedFolder) {
            sourceField.setValue(selectedFolder.getAbsolutePath());
            dialog.close();
          }
        };
        
        VerticalLayout contents = new VerticalLayout();
        contents.setHeightFull();

        try {
          for (File root : roots) {
            FolderBrowser browser = new FolderBrowser(app, root, "",
              foldercallback);
            contents.addComponent(browser);
          }
        } catch (Exception e) {
          Notification.show("Failed to load drives because " + e.getMessage(),
            Notification.Type.WARNING_MESSAGE);
        }
        dialog.setComponent(contents);
        dialog.setSizeFull();
      } catch (Exception e) {
      } finally {
        app.hideSpinner();
      }
    });
  }

  public void setValue(String value) {
    sourceField.setValue(value);
  }

  public String getValue() {
    return sourceField.getValue();
  }

}
