/*
 * Shows the stored device name, data and system folders, and port as read-only fields. On Finish
 * it registers this device with the server, using the authentication result that LoginController
 * cached under "AI". The server reply is either a URL, stored as PCFILE together with the ISINITED
 * flag, the account id and a device id looked up from the account and device name, or an XML error
 * whose details text becomes the error shown. Properties are saved before control passes to the
 * application's main login, and ISINITED makes later starts log in automatically.
 */
package com.eldanex.desktop.shared.ui.setup;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IStrings;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.desktop.shared.EldanexApplication;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

public class SetupSummaryController implements Initializable 
{
    @FXML
    private TextField deviceNameTextField;
    @FXML
    private TextField dataFolderTextField;
    @FXML
    private TextField portTextField;
    @FXML
    private BorderPane summaryPane;
    @FXML
    private TextField systemFolderTextField;
    @FXML
    private Button finishButton;
    @FXML
    private Button previousButton;
    
    public void initialize(URL url, ResourceBundle rb) 
    {
        deviceNameTextField.setText(EldanexProperties.getProperty(IUser.DEVICENAME));
        deviceNameTextField.setEditable(false);
        dataFolderTextField.setText(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
        dataFolderTextField.setEditable(false);
        systemFolderTextField.setText(EldanexProperties.getProperty(IPreferences.SYSTEMPATH));
        systemFolderTextField.setEditable(false);
        portTextField.setText(EldanexProperties.getProperty(INetwork.HTTPPORT));
        portTextField.setEditable(false);
        deviceNameTextField.setEditable(false);
    }
    
    @FXML
    private void handlePrevClicked(ActionEvent event) 
    {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/options.fxml");
    }
    
    /**
     * Guards against re-entry while a registration is running; together with disabling both
     * buttons, it keeps a second Finish click from registering the device twice.
     */
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);
    @FXML
    private synchronized void handleNextClicked(ActionEvent event) 
    {
        if(this.isProcessing.get())
            return;
        
        this.isProcessing.set(true);
        this.finishButton.setDisable(true);
        this.previousButton.setDisable(true);
        try
        {
            EldanexApplication.getInstance().startWaitCursor();
            
            // Set by LoginController after authentication, before the wizard reaches this screen.
            AuthenticationInfo ai = (AuthenticationInfo)EldanexApplication.getCacheObject("AI");            
            // The same device-license check as at login, repeated right before the device is
            // actually added.
            if(!ai.canAddDevice())
                throw new Exception("No more device licenses available. Contact support: https://support.example/");
            
            // The server answers with a URL on success and an XML error document otherwise
            String pcFileURL = NetworkService.addDeviceOnServer(ai.getAccountId(), ai.getEmailId(), EldanexProperties.getProperty(IUser.DEVICENAME));
            // Any reply that does not begin with "http" is parsed as XML, and the text of its
            // /details node is thrown as the error.
            if(!pcFileURL.startsWith("http"))
            {
                XMLObject xo = new XMLObject(pcFileURL);
                String error = xo.getNodeText("/details");
                throw new Exception(error);
            }
            
            EldanexProperties.setProperty("PCFILE", pcFileURL);
            // LoginController checks this flag to log in automatically and to skip the options
            // screen on later runs.
            EldanexProperties.setProperty("ISINITED", IStrings.STR_TRUE);
            EldanexProperties.setProperty(IUser.ACCOUNTID, Long.toString(ai.getAccountId()));
            
            // The device id is looked up from the account id, as a string, plus the stored device
            // name.
            EldanexProperties.setProperty(IUser.DEVICEID, NetworkService.getDeviceIdFromUserId(Long.toString(ai.getAccountId()), EldanexProperties.getProperty(IUser.DEVICENAME)));
            
            EldanexProperties.save();
            
            EldanexApplication.getInstance().login();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogService.log("EXPN.Failed to add device because "+e.getMessage(), Level.SEVERE);
            EldanexApplication.getInstance().showError(e.getMessage());
        }
        finally
        {
            // Cleared in finally so the user can retry after a failed registration.
            this.isProcessing.set(false);
            this.finishButton.setDisable(false);
            this.previousButton.setDisable(false);
            EldanexApplication.getInstance().stopWaitCursor();
        }
    }
}
