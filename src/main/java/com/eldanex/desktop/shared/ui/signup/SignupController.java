/*
 * First signup step: takes an email address as the user id, rejects invalid or disposable domains,
 * asks the server for a verification code, and has the user type that code into a dialog. If the
 * code matches, ignoring case, the user id is added to the shared signup map and the details
 * screen opens with it. When the user returns from the details screen, the map arrives through
 * onCreate and the email field is refilled.
 */
package com.eldanex.desktop.shared.ui.signup;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;
import com.eldanex.mail.DisposableEmail;
import com.eldanex.mail.MailSender;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class SignupController implements Initializable,IView
{
    /**
     * Grows by 5000 ms on every blocked attempt and is never reset, so the third blocked attempt
     * waits 15 seconds.
     */
    int retryDelay = 0;
    /**
     * Used only as the monitor for the timed wait; nothing notifies it, so each wait runs its full
     * delay.
     */
    Object waiter = new Object();
    Map<String,String> data = new HashMap<>();
    
    @FXML
    private TextField emailTextField;
    @FXML
    private Button signupNextButton;
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }
     
    @Override
    public void onCreate(Object o) 
    {
        try
        {
            this.data.putAll((Map)o);
        }
        catch(Exception e)
        {   
        }
        
        try
        {
            this.emailTextField.setText(data.get(IUser.USERID));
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
    
    @FXML
    private void handlePrevClicked(ActionEvent event)  
    {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
    }
    
    @FXML
    private synchronized void handleNextClicked(ActionEvent event) 
    {
        try
        {
            this.signupNextButton.setDisable(true);
            EldanexApplication.getInstance().startWaitCursor();
            String userId = this.emailTextField.getText();

            if(!MailSender.isValidEMailDomain(userId) || DisposableEmail.isDisposable(userId))
            {
                LogService.log("Domain blocked:"+userId, Level.WARNING);
                
                // Each blocked attempt waits longer before the error is shown
                retryDelay += 5000;
                synchronized(waiter)
                {
                    // wait requires holding the monitor, hence the synchronized block; an
                    // InterruptedException would land in the catch and show its own message.
                    waiter.wait(retryDelay);
                }
                
                throw new Exception("Email domain is not allowed. Please choose another.");
            }

            String verificationCode = NetworkService.createVerificationCode(userId);
            if(verificationCode == null || verificationCode.isEmpty())
                throw new Exception("Unable to obtain verification code. Please contact support.");

            // Stopped before the input dialog so the cursor is normal while the user types the
            // code; finally stops it again afterwards.
            EldanexApplication.getInstance().stopWaitCursor();

            String code = EldanexApplication.getInstance().showInputDialog("Verification Code", "Please enter the code sent to "+userId);
            // The typed code is compared on the client against the code the server returned.
            if(!code.equalsIgnoreCase(verificationCode))
                throw new Exception("Incorrect validtion code entered");

            this.data.put(IUser.USERID, userId);
            EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/signup/infoview.fxml", this.data);
        }
        catch(Exception e)
        {
            EldanexApplication.getInstance().showError(e.getMessage());
            return;
        }
        finally
        {
            EldanexApplication.getInstance().stopWaitCursor();
            this.signupNextButton.setDisable(false);
        }
    }
}
