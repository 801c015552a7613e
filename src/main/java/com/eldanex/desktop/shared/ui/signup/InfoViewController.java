/*
 * Second signup step: gathers first name, last name and a confirmed password, then creates the
 * account through the network service, using the user id carried over from the email step. Data
 * passes between the signup screens as a string map, received in onCreate and handed on with
 * setView, so going back keeps what was typed. Install type, client type and product are read from
 * stored properties and converted to enums. After the account is created, the user returns to the
 * login screen and sees a confirmation popup.
 */
package com.eldanex.desktop.shared.ui.signup;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class InfoViewController implements Initializable,IView
{
    /**
     * Holds the user id from the email step plus the names and password typed here, and is passed
     * back and forth between the signup screens.
     */
    Map<String,String> data = new HashMap<>();
    
    @FXML
    private TextField firstNameTextField;
    @FXML
    private TextField lastNameTextField;
    @FXML
    private PasswordField passwordTextField;
    @FXML
    private PasswordField passwordConfirmTextField;  
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }
    
    @Override
    public void onCreate(Object o) 
    {
        try
        {
            // A null or non-map argument throws here and is swallowed, leaving the map unchanged
            // and the fields blank.
            this.data.putAll((Map)o);
        }
        catch(Exception e)
        {   
        }
        
        try
        {
            // Each field is set in its own try so one failure does not skip the rest. The confirm
            // field is never pre-filled, so the user must always retype the confirmation on
            // returning.
            this.firstNameTextField.setText(data.get(IUser.FNAME));
        }
        catch(Exception e){}
        try
        {
            this.lastNameTextField.setText(data.get(IUser.LNAME));
        }
        catch(Exception e){}
        try
        {
            this.passwordTextField.setText(data.get(IUser.PASSWORD));
        }
        catch(Exception e){}
    }

    @Override
    public void onDestroy(Object data) 
    {        
        
    }
    
    @Override
    public void refresh(Object data) 
    {
        
    }
    
    private void createAccount() 
    {
        try
        {
            // Checks run in order and stop at the first failure; nothing is trimmed, so
            // whitespace-only names or passwords pass.
            if(this.firstNameTextField.getText() == null || this.firstNameTextField.getText().isEmpty())
                throw new Exception("Valid first name is required");
            else if(this.lastNameTextField.getText() == null || this.lastNameTextField.getText().isEmpty())
                throw new Exception("Valid last name is required");
            else if(this.passwordTextField.getText() == null || this.passwordTextField.getText().isEmpty()
                    || this.passwordConfirmTextField.getText() == null || this.passwordConfirmTextField.getText().isEmpty())
                throw new Exception("Valid password is required");
            else if(!this.passwordTextField.getText().equals(this.passwordConfirmTextField.getText()))
                throw new Exception("Passwords don't match");

            // Written into the map first, so the call below reads the user id, names and password
            // from one place.
            this.data.put(IUser.FNAME, this.firstNameTextField.getText());
            this.data.put(IUser.LNAME, this.lastNameTextField.getText());
            this.data.put(IUser.PASSWORD, this.passwordTextField.getText());

            // An empty string is passed as the fifth argument. Each valueOf throws on a missing or
            // unknown property, which ends in the error dialog with no account created.
            NetworkService.createAccount(this.data.get(IUser.USERID), this.data.get(IUser.PASSWORD), 
                    this.data.get(IUser.FNAME), this.data.get(IUser.LNAME), "",
                    IEldanex.INSTALL_TYPE.valueOf(EldanexProperties.getProperty(IPreferences.INSTALLTYPE)),
                    IEldanex.CLIENT_TYPE.valueOf(EldanexProperties.getProperty(IPreferences.CLIENTTYPE)),
                    ILicense.PRODUCT.valueOf(EldanexProperties.getProperty(ILicense.PROPS.PRODUCT.name())));
            
            // Reached only when createAccount returns without throwing.
            EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
            EldanexApplication.getInstance().showPopup("Account created. Login to continue.");
        }
        catch(Exception e)
        {
            EldanexApplication.getInstance().showError(e.getMessage());
        }
    }
    
    @FXML
    private void handlePreviousClicked(ActionEvent event)  
    {
        // Stored without validation so the email screen can hand them back when the user moves
        // forward again.
        this.data.put(IUser.FNAME, this.firstNameTextField.getText());
        this.data.put(IUser.LNAME, this.lastNameTextField.getText());
        this.data.put(IUser.PASSWORD, this.passwordTextField.getText());
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/signup/signup.fxml", this.data);
    }
    
    @FXML
    private void handleNextClicked(ActionEvent event) 
    {
        this.createAccount();
    }   
}
