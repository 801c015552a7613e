/*
 * Collects the device's data folder, HTTP port and device name during setup, pre-filled from
 * stored properties, and writes each one back once it passes validation. Validation stops at the
 * first bad field, so fields checked earlier may already be stored when a later one fails. On
 * success the wizard moves to the summary screen. Previous returns to login, and the folder button
 * lets the user pick the folder through a directory chooser.
 */
package com.eldanex.desktop.shared.ui.setup;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.StringUtil;
import com.eldanex.desktop.shared.EldanexApplication;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.DirectoryChooser;

public class OptionsController implements Initializable 
{
    /**
     * A single chooser is kept per controller and reused each time the folder button is clicked.
     */
    final DirectoryChooser directoryChooser = new DirectoryChooser();
    File folderselected;
    @FXML
    private TextField portTextField;
    @FXML
    private TextField dataFolderTextField;
    @FXML
    private TextField deviceNameTextField;
    @FXML
    private BorderPane optionsPane;
    
    public void initialize(URL url, ResourceBundle rb)
    {
        try
        {
            // The port falls back to 1212 when no value is stored.
            portTextField.setText(Integer.toString(EldanexProperties.getIntegerProperty(INetwork.HTTPPORT,1212)));
        } catch (Exception e) {}
        
        try
        {
            deviceNameTextField.setText(EldanexProperties.getProperty(IUser.DEVICENAME));
        } catch (Exception e) {}
        
        try
        {
            dataFolderTextField.setText(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
        } catch (Exception e) {}
    }
    
    @FXML
    private void handleNextClicked(ActionEvent event) 
    {
        try
        {
            String folder = dataFolderTextField.getText();
            // Only an empty value is rejected; the path is not checked for existence.
            if(folder == null || folder.isEmpty())
                throw new Exception("Select a valid data folder.");
            EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, folder);
            
            int port;
            // Blank or non-numeric text becomes 0, so it falls into the same rejection as
            // non-positive numbers.
            try { port = Integer.parseInt(portTextField.getText().trim()); } catch(Exception e) { port = 0; }
            // The accepted range is 1 to 49151; for example, 8080 passes, while 0 and 49152 are
            // rejected.
            if(port <= 0)
                throw new Exception("Select a valid port.");
            else if(port >= 49152)
                throw new Exception("Select a valid port.");
            EldanexProperties.setProperty(INetwork.HTTPPORT, Integer.toString(port));
            
            // The cleaned name is written back into the field, so the user sees exactly what will
            // be stored.
            String deviceName = StringUtil.removeInvalidChars(deviceNameTextField.getText());
            deviceNameTextField.setText(deviceName);
            if(deviceName == null || deviceName.isEmpty())
                throw new Exception("Device name is invalid.");
            EldanexProperties.setProperty(IUser.DEVICENAME, deviceName);
                
            EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/setupsummary.fxml");
        }
        catch(Exception e)
        {
            EldanexApplication.getInstance().showError(e.getMessage());
        }
    }
    
    @FXML
    private void handlePrevClicked(ActionEvent event) 
    {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
    }
    
    @FXML
    private void handleFolderButtonClicked(ActionEvent event) 
    {
        folderselected = this.directoryChooser.showDialog(EldanexApplication.getInstance().getStage());
        // The dialog returns null when cancelled
        if(folderselected == null)
            return;
        dataFolderTextField.setText(folderselected.getAbsolutePath());
        // Stored right away rather than on Next, so the chosen folder is kept even if the user
        // goes back.
        EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, folderselected.getAbsolutePath());
    }
}
