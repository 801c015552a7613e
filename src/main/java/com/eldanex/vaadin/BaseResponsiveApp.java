/*
 * Deprecated base that owns one ResponsiveApp, which setupApp configures before calling the
 * subclass menu hooks.
 */
package com.eldanex.vaadin;

import com.vaadin.server.ThemeResource;

@Deprecated
public abstract class BaseResponsiveApp {

  public BaseResponsiveApp() {

  }
  
  public ResponsiveApp app = new ResponsiveApp(-1, true, false, null );
  
  /**
   * A null title skips setRightMenuTitle, and the right-hand menu hook always runs before the
   * module menu hook.
   */
  public void setupApp(String title) {
   
    ThemeResource logo = new ThemeResource("img/logo102x50.png");
    app.setLogo(logo);
    if (title != null) {
    app.setRightMenuTitle(title);
    }
    setupRightHandMenu();
    setupModuleMenu();
  }
  
  public abstract void setupModuleMenu();
 
  public abstract void setupRightHandMenu();
  
  public ResponsiveApp getResponsiveApp() {
    return app;
  }
}
