/*
 * Does the same job as LoginForm, with an added "Account Id" field that is passed to
 * authentication as the domain. Layout comes first: logo, account id, login id and password, then
 * a row holding the LOGIN button and the save-id checkbox. The constructor then pre-fills the
 * login id from the "saveid" and "loginid" cookies through webApp. The LOGIN button and Enter in
 * the password field both call login(), which authenticates through the nested ILogin with three
 * arguments. On success login() saves or clears the id cookie; on failure it marks the form with
 * an error.
 */
package com.eldanex.vaadin;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;

public class LoginFormWithDomain extends FormLayout {
    private static String invalidLoginMessage = "Invalid Login Id or Password";
    private static String accountIdCaption = "Account Id";
    private static String loginIdCaption = "Login Id";
    private static String passwordCaption = "Password";
    private TextField loginIdField = new TextField(LoginFormWithDomain.loginIdCaption);
    private TextField accountIdField = new TextField(LoginFormWithDomain.accountIdCaption);
    private PasswordField passwordField = new PasswordField(LoginFormWithDomain.passwordCaption);
    private CheckBox saveIdCheckbox = new CheckBox("Save Login Id?", true);
    /**
     * Inside this class the name ILogin resolves to the nested interface declared below, not to
     * any package-level type of the same name.
     */
    private ILogin loginService;
    private IWebApp webApp;


    ShortcutListener enterShortcut = new ShortcutListener("EnterKey", ShortcutAction.KeyCode.ENTER, null) {
        @Override
        public void handleAction(Object sender, Object target) {
            login();
        }
    };

    public LoginFormWithDomain(IWebApp myApp, ILogin service) {
        super();
        this.loginService = service;
        this.webApp = myApp;

        setStyleName("b-loginform");
        setSpacing(true);
        setMargin(true);
        // A fixed width, unlike LoginForm's full width; the fields fill this 600px.
        setWidth("600px");


        accountIdField.setWidth("100%");
        loginIdField.setWidth("100%");
        passwordField.setWidth("100%");

        accountIdField.setRequiredIndicatorVisible(true);
        loginIdField.setRequiredIndicatorVisible(true);
        passwordField.setRequiredIndicatorVisible(true);

        Image logoImage = new Image(null, new ThemeResource("img/logo.png"));
        logoImage.setWidth("150px");

        addComponents(logoImage, accountIdField, loginIdField, passwordField);
        setComponentAlignment(logoImage, Alignment.MIDDLE_CENTER);
        setComponentAlignment(accountIdField, Alignment.MIDDLE_CENTER);
        setComponentAlignment(loginIdField, Alignment.MIDDLE_CENTER);
        setComponentAlignment(passwordField, Alignment.MIDDLE_CENTER);

        // A plain horizontal row is used in place of a Toolbar, so this form exposes no toolbar
        // for callers to extend.
        HorizontalLayout row = new HorizontalLayout();
        row.setWidth("100%");
        row.setSpacing(true);
        addComponent(row);
        Button loginButton = new Button("LOGIN", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                login();
            }
        });

        row.addComponent(loginButton);
        row.addComponent(saveIdCheckbox);
        // Bottom alignment lines the button up with the checkbox in the shared row.
        row.setComponentAlignment(loginButton, Alignment.BOTTOM_LEFT);
        row.setComponentAlignment(saveIdCheckbox, Alignment.BOTTOM_LEFT);

        // Only the login id is restored; the account id is never saved or read from cookies and
        // always starts empty. A "saveid" of "y" in any case fills the id, any other non-null
        // value unchecks the box, and any exception is printed.
        try {
            if (webApp.getCookie("saveid") != null) {
                if (webApp.getCookie("saveid").equalsIgnoreCase("y")) {
                    loginIdField.setValue(webApp.getCookie("loginid"));
                } else {
                    saveIdCheckbox.setValue(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scoped to the password field, so Enter calls login() only while focus is there.
        passwordField.addShortcutListener(new ShortcutListener("Shortcut Name", ShortcutAction.KeyCode.ENTER, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                login();
            }
        });
    }

    public void login() {
        // Clears an earlier failure marker before the new attempt.
        setComponentError(null);

        try {
            // The account id becomes the domain argument; a thrown exception skips the cookie
            // writes and goes to the failure branch.
            loginService.authenticate(accountIdField.getValue(), loginIdField.getValue(), passwordField.getValue());
            try {
                if (saveIdCheckbox.getValue()) {
                    webApp.setCookie("saveid", "y");
                    webApp.setCookie("loginid", loginIdField.getValue().toString());
                } else {
                    webApp.setCookie("saveid", "n");
                    // Unchecking the box blanks the stored id, so the next form starts empty.
                    webApp.setCookie("loginid", "");
                }
            } catch (Exception e) {
                // cookie failures are ignored
            }

        } catch (Exception myException) {
            // The form gets the fixed generic message, while the notification carries the
            // exception's own text.
            setComponentError(new UserError(LoginFormWithDomain.invalidLoginMessage));
            Notification.show("Error: " + myException.getMessage(), Notification.Type.ERROR_MESSAGE);
        }
    }

    public String getLoginId() {
        return loginIdField.getValue();
    }



    /**
     * Implementations reject a login by throwing; returning normally counts as success.
     */
    public interface ILogin {
        void authenticate(String domain, String loginId, String password) throws Exception;
    }

}
