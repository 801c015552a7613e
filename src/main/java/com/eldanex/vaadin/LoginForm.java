/*
 * Builds a login form with a logo, a login id field, a password field and a toolbar that holds a
 * LOGIN button and a "Save Login Id?" checkbox. The constructor lays out the components, then
 * fills them in from the "saveid" and "loginid" cookies read through webApp. The LOGIN button and
 * Enter in the password field both call login(). login() passes the id and password to
 * loginService, writes the cookies on success, and marks the form with an error on failure.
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
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;

public class LoginForm extends FormLayout {
    private static String invalidLoginMessage = "Invalid Login Id or Password";
    private static String loginIdCaption = "Login Id";
    private static String passwordCaption = "Password";
    private TextField loginIdField = new TextField(LoginForm.loginIdCaption);
    private PasswordField passwordField = new PasswordField(LoginForm.passwordCaption);
    /**
     * Checked by default, so with no "saveid" cookie the id is remembered after the next
     * successful login.
     */
    private CheckBox saveIdCheckbox = new CheckBox("Save Login Id?", true);
    private ILogin loginService;
    private IWebApp webApp;
    public Toolbar toolbar = new Toolbar();
    /**
     * Held in a field, not a local, so removeLogo() can remove it later.
     */
    private Image logoImage;

    ShortcutListener enterShortcut = new ShortcutListener("EnterKey", ShortcutAction.KeyCode.ENTER, null) {
        @Override
        public void handleAction(Object sender, Object target) {
            login();
        }
    };

    public LoginForm(IWebApp myApp, ILogin service) {
        super();
        this.loginService = service;
        this.webApp = myApp;

        setStyleName("b-loginform");
        setSpacing(true);
        setMargin(true);
        setWidth("100%");

        loginIdField.setWidth("100%");
        passwordField.setWidth("100%");


        loginIdField.setRequiredIndicatorVisible(true);

        passwordField.setRequiredIndicatorVisible(true);

        logoImage = new Image(null, new ThemeResource("img/logo.png"));
        logoImage.setWidth("150px");

        addComponents(logoImage, loginIdField, passwordField);
        setComponentAlignment(logoImage, Alignment.MIDDLE_CENTER);
        setComponentAlignment(loginIdField, Alignment.MIDDLE_CENTER);
        setComponentAlignment(passwordField, Alignment.MIDDLE_CENTER);

        addComponent(toolbar);
        Button loginButton = new Button("LOGIN", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                login();
            }
        });

        toolbar.add(loginButton);
        toolbar.add(saveIdCheckbox);

        // Any exception from the cookie lookups is printed and the fields keep their defaults. A
        // "saveid" of "Y" or "y" fills in the saved id; any other non-null value unchecks the box.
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

        // Scoped to the password field, so Enter calls login() only while focus is in that field.
        passwordField.addShortcutListener(new ShortcutListener("Shortcut Name", ShortcutAction.KeyCode.ENTER, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                login();
            }
        });
    }

    public void login() {
        // Clears an earlier failure marker, so a successful retry leaves no error on the form.
        setComponentError(null);

        try {
            // Failure is signalled by an exception, which jumps past the cookie block, so cookies
            // are only written after a successful authentication.
            loginService.authenticate(loginIdField.getValue(), passwordField.getValue());
            try {
                if (saveIdCheckbox.getValue()) {
                    webApp.setCookie("saveid", "y");
                    webApp.setCookie("loginid", loginIdField.getValue().toString());
                } else {
                    webApp.setCookie("saveid", "n");
                    // Unchecking the box blanks the stored id as well as setting the flag to "n",
                    // so the next form opens with an empty id.
                    webApp.setCookie("loginid", "");
                }
            } catch (Exception e) {
                // cookie failures are ignored
            }

        } catch (Exception myException) {
            // The form always shows this fixed message, while the notification shows the
            // exception's own message.
            setComponentError(new UserError(LoginForm.invalidLoginMessage));
            Notification.show("Error: " + myException.getMessage(), Notification.Type.ERROR_MESSAGE);
        }
    }

    /**
     * Returns whatever is typed now, whether or not a login has succeeded.
     */
    public String getLoginId() {
        return loginIdField.getValue();
    }

    /**
     * The checkbox leaves the toolbar but keeps its value, so login() still saves or clears the id
     * cookie according to it.
     */
    public void removeSaveIdCheckbox() {
        toolbar.removeComponent(saveIdCheckbox);
    }

    public void removeLogo() {
        removeComponent(logoImage);
    }

}
