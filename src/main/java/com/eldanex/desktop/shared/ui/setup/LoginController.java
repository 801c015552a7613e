/*
 * Pre-fills the login form from stored properties and authenticates the entered credentials
 * through the network service, either when Next is clicked or straight from initialization when
 * the device was already set up. The authentication result is cached under the key "AI" for the
 * later setup screens. The flow then branches on the ISINITED property: an initialized device goes
 * to the application's main login, and a fresh one moves on to the options screen. Any failure is
 * shown as an error dialog with the exception's message, and the button and wait cursor are
 * restored in every case.
 */
package com.eldanex.desktop.shared.ui.setup;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.EldanexApplication;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

public class LoginController implements Initializable 
{    
    @FXML
    private Button loginNextButton;
    @FXML
    private BorderPane loginPane;
    @FXML
    private TextField loginIdTextField;
    @FXML
    private PasswordField passwordTextField;
    @FXML
    private PasswordField accessCodeTextField;
    @FXML
    private TextField accountIdTextField;
    @FXML
    private TextField accountIdResultTextField;
    @FXML
    private TextField accessCodeResultTextField;
     
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        try
        {
            // Each stored value is read in its own try block, so a failure reading the user id
            // still lets the password be filled.
            String userId = EldanexProperties.getProperty(IUser.USERID);
            if(userId != null && !userId.isEmpty())
                this.loginIdTextField.setText(userId);
        } catch(Exception e){}
        
        try
        {
            String password = EldanexProperties.getProperty(IUser.PASSWORD);
            if(password != null && !password.isEmpty())
                this.passwordTextField.setText(password);
        } catch(Exception e){}
        
        // A device that has already been set up logs in automatically
        boolean isAutoLogin = EldanexProperties.getBooleanProperty("ISINITED", false);
        // Runs after both fields are filled, so login() checks the stored credentials; if nothing
        // is stored, the user sees the "required" error.
        if(isAutoLogin)
            this.login();
    }
    
    @FXML
    private void handleSignupClicked(ActionEvent event) 
    {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/signup/signup.fxml");
    }
    private void handleCheckboxClicked(ActionEvent event) 
    {
    }
    
    @FXML
    private synchronized void handleNextClicked(ActionEvent event) 
    {
        this.login();
    }
    
    private void login() 
    {
        try
        {
            //showprogress
            loginNextButton.setDisable(true);
            EldanexApplication.getInstance().startWaitCursor();

            AuthenticationInfo ai = null;
            // These returns happen inside try, so the finally block still restores the button and
            // cursor. The trimmed checks reject whitespace-only input, but the untrimmed text is
            // what gets sent.
            if(this.loginIdTextField.getText() == null || this.loginIdTextField.getText().trim().isEmpty())
                 { EldanexApplication.getInstance().showError("Login Id is required."); return; }
            else if(this.passwordTextField.getText() == null || this.passwordTextField.getText().trim().isEmpty())
                { EldanexApplication.getInstance().showError("Password is required."); return; }

            // The product enum comes from the stored product property; valueOf throws if that
            // value is missing or unknown, and the catch turns it into an error dialog.
            ai = NetworkService.authenticateUser(this.loginIdTextField.getText(), this.passwordTextField.getText(), 
                ILicense.PRODUCT.valueOf(EldanexProperties.getProperty(ILicense.PROPS.PRODUCT.name())));
            // Cached before the success check, so even a failed result replaces an earlier one;
            // SetupSummaryController reads this entry back.
            EldanexApplication.setCacheObject("AI", ai);

            // Bad credentials are reported before license exhaustion, so a wrong password never
            // reveals license state.
            if(!ai.isSuccess())
                throw new Exception("Invalid Login Id or Password. If you do not have an account then please signup.");
            else if(!ai.canAddDevice())
                throw new Exception("No more device licenses available. Contact support: https://support.example/");

            // ISINITED is written by the summary screen once the device has been registered on the
            // server.
            boolean isInited = EldanexProperties.getBooleanProperty("ISINITED", false);
            if(isInited)
            {   
                EldanexApplication.getInstance().login();
            }
            else
                EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/options.fxml");
        }
        catch(Exception e)
        {
            LogService.log("EXPN. failed to authenticate: "+e.getMessage(), Level.SEVERE);
            e.printStackTrace();
            // The user reads the message of the Exception thrown above, so changing those texts
            // changes what is displayed.
            EldanexApplication.getInstance().showError(e.getMessage());
        }
        finally
        {
            loginNextButton.setDisable(false);
            EldanexApplication.getInstance().stopWaitCursor();
        }
    }
}
