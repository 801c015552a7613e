/*
 * Works like CenteredLayout, with a public Toolbar placed above the inner content column; both are
 * centred at the top of a full-width outer layout, with spacing between them.
 */
package com.eldanex.vaadin;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

public class CenteredLayoutWithToolbar extends VerticalLayout {

  public Toolbar toolbar = new Toolbar();
  private VerticalLayout content = new VerticalLayout();

  public CenteredLayoutWithToolbar() {
    super.setWidth("100%");
    super.setMargin(false);
    super.setMargin(false);
    super.setSpacing(true);
    content.setMargin(false);
    content.setSpacing(true);
    // Added through super so the toolbar and content sit in the outer layout, not inside content
    // as the overridden addComponent would put them.
    super.addComponent(toolbar);
    super.addComponent(content);
    super.setComponentAlignment(toolbar, Alignment.TOP_CENTER);
    super.setComponentAlignment(content, Alignment.TOP_CENTER);
  }

  @Override
  public void addComponent(Component component) {
    component.setWidth("100%");
    content.addComponent(component);
  }

  @Override
  public void addComponents(Component... components) {
    // Unlike addComponent, components added here keep their own width.
    content.addComponents(components);
  }

  public void addCenteredComponent(Component component) {
    component.setWidth("100%");
    content.addComponent(component);
    content.setComponentAlignment(component, Alignment.TOP_CENTER);
  }

  @Override
  public void removeComponent(Component component) {
    content.removeComponent(component);
  }

  @Override
  public void removeAllComponents() {
    content.removeAllComponents();
  }

  /**
   * Applies one percentage to both so the toolbar stays as wide as the content; setWidth(80) gives
   * both 80%, centred.
   */
  public void setWidth(int width) {
    content.setWidth(width, Unit.PERCENTAGE);
    toolbar.setWidth(width, Unit.PERCENTAGE);
  }

}
