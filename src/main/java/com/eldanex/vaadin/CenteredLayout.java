/*
 * Vertical layout that sends its children into an inner column with no margin or spacing, aligned
 * top-centre inside a full-width outer layout; add and remove calls are redirected to that column.
 */
package com.eldanex.vaadin;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

public class CenteredLayout extends VerticalLayout {

  private VerticalLayout content = new VerticalLayout();

  public CenteredLayout() {
    super.setWidth("100%");
    super.setMargin(false);
    content.setMargin(false);
    content.setSpacing(false);
    // Uses super because this class's addComponent is overridden to add into content, which would
    // nest content inside itself.
    super.addComponent(content);
    super.setComponentAlignment(content, Alignment.TOP_CENTER);
  }

  @Override
  public void addComponent(Component component) {
    component.setWidth("100%");
    content.addComponent(component);
  }

  @Override
  public void addComponents(Component... components) {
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
   * Sizes only the inner column, as a percentage of the outer one: setWidth(60) gives a 60% column
   * centred in the full width.
   */
  public void setWidth(int width) {
    content.setWidth(width, Unit.PERCENTAGE);
  }

}
