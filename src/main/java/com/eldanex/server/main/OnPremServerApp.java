/*
 * Serves the on-premises server's Vaadin 8 web interface: the constructor shortens the idle
 * timeout of the current HTTP session, and onLoginFormLoaded sends an unconfigured server to the
 * configuration page or disables the login form when the Users license check fails. authenticate
 * checks that the server is ready, verifies the credentials for the install type, checks the
 * license, saves the login session and builds the HomeScreenView. getAppContainer then returns
 * that view's responsive layout, so it depends on authenticate having set homeScreenView first.
 */
package com.eldanex.server.main;

import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.server.ui.HomeScreenView;
import com.eldanex.vaadin.IWebApp;
import com.eldanex.vaadin.ResponsiveApp;
import com.eldanex.vaadin.VaadinApp8;
import com.eldanex.web.shared.service.EldanexServerService;
import com.vaadin.annotations.PreserveOnRefresh;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

@Theme("eldanex-r")
@Widgetset("AppWidgetset")
@PreserveOnRefresh
public class OnPremServerApp extends VaadinApp8 implements IWebApp {
    /**
     * Stays null until authenticate gets past the credential and license checks.
     */
    private HomeScreenView homeScreenView = null;
    public OnPremServerApp() {
        super("eldanex-r", "eldanex-r", "eldanex-r", "eldanex-r",true);
        // Expire idle sessions after five minutes
        try {
            // TimeUnit.MINUTES.toSeconds(5) gives 300 seconds, cast to int for the servlet API;
            // when there is no current Vaadin session the exception is caught and the container
            // default remains.
            VaadinSession.getCurrent().getSession().setMaxInactiveInterval((int) TimeUnit.MINUTES.toSeconds(5));
        } catch (Exception e) {
            // no current session; keep the default timeout
        }
        
    }

    @Override
    public void load() {
        
    }

    @Override
    protected void authenticate(String userId, String password) throws Exception {
        try {
            boolean serverReady = false;
            try {
                // Any exception from the readiness check leaves serverReady false, so an
                // unreachable server is handled the same as one that is not ready.
                serverReady = EldanexOnPremServer.getInstance().isReady();
            } catch (Exception e) {
               
            }
            if (!serverReady) {
                String error = "Eldanex server is not ready. Try again in few seconds.";
                LogService.log(error, Level.SEVERE);
                Notification.show(error, Notification.Type.ERROR_MESSAGE);
                throw new Exception(error);
            }
            // Normalised before every comparison and before the session is saved, so " Admin "
            // becomes "admin"; a null userId throws here and is logged and rethrown by the outer
            // catch.
            userId = userId.toLowerCase().trim();
            boolean loggedin = false;

            // CLIENT installs compare against stored server credentials when both preferences are
            // set, and otherwise authenticate remotely; every other install type authenticates
            // against the root account.
            if (NetworkService.getInstallType()==IEldanex.INSTALL_TYPE.CLIENT) {
                String serverUserId = EldanexServerService.getInstance().getCoreService().getPreferencesService().getPref("SERVER_USERID", "");
                String serverPass = EldanexServerService.getInstance().getCoreService().getPreferencesService().getPref("SERVER_PASSWORD", "");
                if (!serverUserId.isEmpty() && !serverPass.isEmpty()) {
                    // The user id matches case-insensitively, while the password must match
                    // exactly.
                    loggedin = (userId.equalsIgnoreCase(serverUserId) && password.equals(serverPass));
                }
                else {
                    if (NetworkService.authenticateToEldanex(userId, password, "b6").isSuccess()) {
                        loggedin = true;
                        
                    }
                }

            }
            else {
               
                loggedin = EldanexServerService.getInstance().authenticate(EldanexServerService.getInstance().getRootAccountId(), userId, password);
            }


            if (!loggedin) {
            Notification.show("Failed to login because invalid userid or password", Notification.Type.ERROR_MESSAGE);
            LogService.log("failed to login accountid:" + EldanexServerService.getInstance().getRootAccountId() + ", userid:" + userId,Level.SEVERE);
            throw new Exception("Invalid credentials");
            }

            // The license check runs only in server mode, so CLIENT logins skip it.
            if (EldanexServerService.isServer()) {
                if (!EldanexServerService.getInstance().getLicenseService().hasAppLicense(EldanexServerService.getInstance().getRootAccountId(), ILicense.APPS_LICENSE.Users.name())) {
                    Notification.show("Invalid licnese", Notification.Type.ERROR_MESSAGE);
                    throw new Exception("Invalid licnese");
                }
            }
            // Every login is bound to the root account id rather than an account chosen by the
            // user.
            long accountId = EldanexServerService.getInstance().getRootAccountId();
            
            // Saved before the MFA check, because getSessionAccountId below reads the account from
            // this saved session.
            EldanexServerService.getInstance().saveLoginSession(OnPremServerApp.this, userId, password, accountId);

            homeScreenView = new HomeScreenView(accountId,OnPremServerApp.this,EldanexServerService.getInstance().getLocalService(accountId));
            ResponsiveApp app = homeScreenView.getResponsiveApp();
            app.setWelcomeMessage("Welcome! User ID: " + userId + ". Account ID: "+accountId);
            app.setWidth("100%");
            app.setRightMenuTitle(userId);

            if (EldanexServerService.isServer()) {
                // With MFA enabled the method returns after showing verification, so setupApp and
                // refreshDevices are not called here.
                if (EldanexServerService.getInstance().getMFAService().isMFAEnabled(EldanexServerService.getInstance().getSessionAccountId(OnPremServerApp.this))) {
                    homeScreenView.showMFAVerification();
                    return;
                }
            }

            homeScreenView.setupApp();

            

            homeScreenView.refreshDevices();
        }
        catch (Exception e) {
            // Every failure, including those already shown to the user, is logged once more and
            // rethrown unchanged to the caller.
            LogService.log("failed to authenticate because " + e.getMessage(), Level.SEVERE);
            throw e;
        }
       
    }

    @Override
    public void closeApp() {
        
    }

    @Override
    public AbstractComponentContainer getAppContainer() {
        // An uninitialised server redirects to the configuration page and returns null instead of
        // a container.
        if (!EldanexOnPremServer.isInited()) {
            LogService.log("Eldanex server is not inited!", Level.SEVERE);
            Notification.show("Please configure system first",Notification.Type.WARNING_MESSAGE);
            getUI().getPage().setLocation("/b6/config"); 
            return null;
        }

        setSizeFull();
        try {
            // If authenticate has not set homeScreenView, the NullPointerException lands in the
            // catch and a label with the failure message is returned.
            return homeScreenView.getResponsiveApp();
        } catch (Exception e) {
            e.printStackTrace();
            HorizontalLayout rr = new HorizontalLayout();
            rr.addComponent(new Label("Failed to load because " + e.getMessage()));
            return rr;
        }
      
        
    }

    @Override
    public void onLoginFormLoaded(AbstractLayout loginLayout) {

        if (!EldanexOnPremServer.isInited()) {
            getUI().getPage().setLocation("/b6/config"); 
            return;
        }

        try {
            // When the license is missing, the warning is added and the whole layout is disabled;
            // an exception from the check is ignored and leaves the form enabled.
            if (!EldanexServerService.getInstance().getLicenseService().hasLicense(EldanexServerService.getInstance().getRootAccountId(),ILicense.APPS_LICENSE.Users.name())) {
                loginLayout.addComponent(new Label("<h3 style=\"color:red;\">Licensing is not valid or expired, login will fail</h3>",ContentMode.HTML));
                loginLayout.setEnabled(false);
            }
        }
        catch (Exception e) {

        }

        // Added to the login form after the license check, so the link is present whether or not
        // the form was disabled.
        Link changePasswordLink = new Link("Forgot Password?", new ExternalResource("/b6/changepassword"));
        getLoginForm().addComponent(changePasswordLink);
    }

    

   
    
}
