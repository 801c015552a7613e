/*
 * Shows, one page at a time, the files with a given status, with previous, next, refresh and
 * remove actions. refresh(Object) stores the query parameters, and refresh() asks the files
 * service for a paged result held in pr. Each page of id maps goes through updateTable, which
 * resolves every id to a file and fills filesList, the list the table displays. Rows appear only
 * after setService has been called and params has been set through onCreate or refresh(Object).
 * Without them, the exceptions are swallowed and the table stays empty.
 */
package com.eldanex.desktop.shared.ui.files;

import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class PagedFilesController implements Initializable, IView {

    public static final String VIEW_SHARED_PAGED_FILES = "/com/eldanex/desktop/shared/ui/files/pagedfiles.fxml";

    /**
     * Its STATUS and COUNT entries, as strings, drive the query in refresh().
     */
    Map<String, String> params;
    /**
     * Paging cursor of the last query, moved by the previous and next handlers; it is null after a
     * failed query, and the handlers then swallow their exceptions.
     */
    IPagedResult pr;

    @FXML
    private TableView<FileTableModel> filesTableView;

    @FXML
    private TableColumn<FileTableModel, String> folderNameColumn;

    @FXML
    private TableColumn<FileTableModel, String> fileNameColumn;

    @FXML
    private TableColumn<FileTableModel, String> sizeColumn;

    @FXML
    private TableColumn<FileTableModel, String> dateColumn;

    ObservableList<FileTableModel> filesList = FXCollections.observableArrayList();
    /**
     * Set while updateTable fills the list, so a call that arrives meanwhile is dropped instead of
     * mixing two pages.
     */
    AtomicBoolean isRefreshing = new AtomicBoolean(false);
    ICallback<IEvent.EVENT, Object> callback;
    private IService service;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // The row class has no folderNameProperty method, so PropertyValueFactory reads the
            // getter and each cell shows the value read at that moment, not one bound to later
            // setter calls.
            folderNameColumn.setCellValueFactory(new PropertyValueFactory<>("folderName"));
            fileNameColumn.setCellValueFactory(new PropertyValueFactory<>("fileName"));
            sizeColumn.setCellValueFactory(new PropertyValueFactory<>("size"));
            dateColumn.setCellValueFactory(new PropertyValueFactory<>("date"));
            filesTableView.setItems(filesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setService(IService service) {
        this.service = service;
    }

    @Override
    public void onCreate(Object data) {
        refresh(data);
    }

    @Override
    public void onDestroy(Object data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void refresh(Object data) {
        try {
            // Map.class.cast checks only that data is a Map; anything else throws
            // ClassCastException, which is logged, and params keeps its previous value.
            params = Map.class.cast(data);
            refresh();
        } catch (Exception e) {
            LogService.log("failed to display files because " + e.getMessage(), Level.SEVERE);
        }
    }

    @FXML
    private void handlePreviousClicked(ActionEvent event) {
        try {
            updateTable(pr.previous());
        } catch (Exception e) {
        }
    }

    @FXML
    private void handleNextClicked(ActionEvent event) {
        try {
            updateTable(pr.next());
        } catch (Exception e) {
        }
    }

    @FXML
    private void handleRefreshClicked(ActionEvent event) {
        refresh();
    }

    public void refresh() {
        // The list and the last paged result are cleared first, so a bad STATUS or COUNT, or a
        // failed query, leaves the table empty.
        filesList.clear();
        pr = null;
        try {
            // Byte.parseByte accepts only -128 to 127, so a STATUS of "300" throws
            // NumberFormatException and no query runs.
            byte status = Byte.parseByte(params.get(IFile.STATUS));
            int maxCount = Integer.parseInt(params.get(IFile.COUNT));
            pr = service.getFilesService().getFilesByStatus(IUser.CREATED, true, status, maxCount);
            updateTable(pr.next());
        } catch (Exception e) {
        }
        try {
            updateTable(pr.previous());
        } catch (Exception e) {
        }
    }

    @FXML
    private void handleRemoveClicked(ActionEvent event) {
        if (callback != null) {
            FileTableModel ftm = filesTableView.getSelectionModel().getSelectedItem();
            if (ftm == null) {
                return;
            }
            // The callback receives the row's attribute map and performs the removal; the table
            // then reloads from a fresh query.
            callback.handleEvent(IEvent.EVENT.REMOVED, ftm.fileMap);
            refresh();
        }
    }

    public void setCallback(ICallback<IEvent.EVENT, Object> callback) {
        this.callback = callback;
    }

    private void updateTable(List<Map<String, String>> items) {
        if (isRefreshing.get()) {
            return;
        }
        EldanexApplication.getInstance().startWaitCursor();
        isRefreshing.set(true);

        // An empty page keeps the rows already shown, so paging past the last page leaves the
        // current page on screen.
        if (!items.isEmpty()) {
            filesList.clear();
        }
        try {
            for (Map<String, String> item : items) {
                try {
                    String spaceid = item.get(ISpace.SPACEID);
                    String fileid = item.get(IFile.FILEID);
                    // Each space and file id pair is resolved through the files service; an item
                    // that fails is printed and skipped, so a page can show fewer rows than it had
                    // ids.
                    filesList.add(new FileTableModel(service.getFilesService().getFile(spaceid, fileid)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            EldanexApplication.getInstance().stopWaitCursor();
            isRefreshing.set(false);
        }
    }
}
