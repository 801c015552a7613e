/*
 * A full-width CSS layout that marks itself with the "b-toolbar" style and gives every button or
 * component it receives the "b-toolbar-item" style, so both can be styled from the theme. clear
 * removes everything added.
 */
package com.eldanex.vaadin;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;

public class Toolbar extends CssLayout {

    
    public Toolbar() {
        addStyleName("b-toolbar");
        setWidth("100%");
    }

    public Button addButton(String caption, String icon, Button.ClickListener listener) {
        return addButton(caption, icon, listener, Alignment.BOTTOM_LEFT) ;
    }
    /**
     * Creates the styled button, attaches the listener, appends it after existing items, and
     * returns it so the caller can adjust it.
     */
    public Button addButton(String caption, String icon, Button.ClickListener listener, Alignment alignment) {
            Button  button = new Button(caption);
            button.addStyleName("b-toolbar-item");
            button.addClickListener(listener);
            addComponent(button);
            return button;
            
    }

    public void add(Button button) {
        button.addStyleName("b-toolbar-item");
        addComponent(button);
    }
    public void add(AbstractComponent com) {
        com.addStyleName("b-toolbar-item");
        addComponent(com);
    }
    public void clear() {
        removeAllComponents();
        
    }
}
