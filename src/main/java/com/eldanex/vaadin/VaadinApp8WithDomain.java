package com.eldanex.vaadin;

import com.eldanex.common.user.AccountBean;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;

/**
 * An Application that extends the {@link VaadinApp8} and adds a domain to the login.
 */
public abstract class VaadinApp8WithDomain extends VaadinApp8 {
	protected boolean requiresDomain = false;

	/**
	 * Authenticates the user with the provided credentials
	 * @param domainName
	 * @param username
	 * @param password
	 * @throws Exception if the authentication fails
	 */
	protected abstract void authenticate(String domainName, String username,
			String password) throws Exception;

	/**
	 * Creates a <code>VaadinApp8WithDomain</code> instance.  Override this with a simple
	 * constructor that calls super with the proper Webapp attributes.
	 * @param applicationName
	 * @param theme
	 * @param windowTitle
	 * @param cssContainer an id for the <code>div</code> that will
	 * 		contain the application or null if the App should
	 * 	    fill the browser page.
	 * @param requiresAuth true if the application requires authentication.
	 * @param requiresDomain true if the application requires a domain to authenticate
         *                       the user
	 */
	public VaadinApp8WithDomain(String applicationName, String theme, String windowTitle,
                                String cssContainer, boolean requiresAuth, boolean requiresDomain) {
            // The base constructor needs a current VaadinService (see disableSystemMessages).
            super(applicationName, theme, windowTitle, cssContainer, requiresAuth);
            this.requiresDomain = requiresDomain;
	}


	/**
	 * Replaces the base login form, so init shows this one instead. The base class's loginForm
	 * field is not set here, so getLoginForm returns null for this form.
	 */
	@Override
	protected void showLoginForm() {
		LoginFormWithDomain loginForm = new LoginFormWithDomain(this, 
             new LoginFormWithDomain.ILogin() {
              @Override
              public void authenticate(String domainName, String username, String password) throws Exception {

        	// Only the authentication call is guarded. loadApp runs outside the try, and failed
        	// credentials show an error notification instead of being silent.
        	try {
        	  VaadinApp8WithDomain.this.authenticate(domainName, username, password);
        	  isSignedIn = true;
        	  user = new AccountBean(username, password);
        	}
        	catch(Exception ae) {
                   isSignedIn = false;
                   user = new AccountBean("guest", "guest");
        	}

               	if(isSignedIn) {
                  loadApp();
              	}
              	else {
                   Notification.show("Please provide proper credentials to Log In", Notification.Type.ERROR_MESSAGE);
                }
            }
        });

        // Layout
        HorizontalLayout loginPanel = new HorizontalLayout();
        loginPanel.setMargin(true);
        loginPanel.setSpacing(true);
        loginPanel.addComponent(loginForm);
        loginPanel.setComponentAlignment(loginForm, Alignment.MIDDLE_CENTER);
        loginPanel.setWidth("100%");
        // The whole content is replaced by a full-width row with the form centred.
        this.setContent(loginPanel);

        onLoginFormLoaded(loginForm);
    }
}
