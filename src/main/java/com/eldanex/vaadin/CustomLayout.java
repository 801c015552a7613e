/*
 * CSS layout whose only addition is the b-cont style name, which leaves its look to the theme.
 */
package com.eldanex.vaadin;

import com.vaadin.ui.CssLayout;

public class CustomLayout extends CssLayout {

  public CustomLayout() {
    addStyleName("b-cont");
  }

}
