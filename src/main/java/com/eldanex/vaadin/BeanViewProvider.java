/*
 * Chooses the component that shows an ItemBean: most beans get a form wired to the given action
 * handler, and one type gets a placeholder label.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Label;

public class BeanViewProvider implements IViewProvider<ItemBean> {

 
  @Override
  public AbstractComponent getView(ItemBean bean, IFormActionHandler<ItemBean> stateHandler) {
    AbstractComponent component;
    // Switching on a String throws NullPointerException when the bean's type is null; only the
    // type "blah" gets the label.
    switch (bean.getType()) {
      case "blah":
        component = new Label("Not supported");
        break;
              
      default:
        component = new ItemBeanForm(bean, stateHandler);
        break;
    }
    return component;
  }

  @Override
  public AbstractComponent getView(ItemBean t) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
 
}
