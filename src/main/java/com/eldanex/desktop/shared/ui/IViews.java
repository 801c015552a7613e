/*
 * Holds the classpath paths of the FXML layouts for the loading, login, options, setup summary and
 * two signup screens, as constants shared by any class that uses them.
 */
package com.eldanex.desktop.shared.ui;

public interface IViews {
    String VIEW_LOADING = "/com/eldanex/desktop/shared/ui/loading.fxml";
    String VIEW_LOGIN = "/com/eldanex/desktop/shared/ui/setup/login.fxml";
    String VIEW_OPTIONS = "/com/eldanex/desktop/shared/ui/setup/options.fxml";
    String VIEW_SETUP_SUMMARY = "/com/eldanex/desktop/shared/ui/setup/setupsummary.fxml";    
    String VIEW_SIGNUP_EMAIL = "/com/eldanex/desktop/shared/ui/signup/signup.fxml";
    String VIEW_SIGNUP_INFO = "/com/eldanex/desktop/shared/ui/signup/infoview.fxml";
}
