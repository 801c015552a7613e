/*
 * A modal, centred window with one text or password field and an OK button. The window is the
 * button's own listener: a click hands the field value to the callback under the event name
 * "ENTERED". Nothing here closes the window on OK.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ICallback;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class TextInputDialog extends Window implements Button.ClickListener {
    
    private AbstractTextField   field;
    /**
     * Null until setCallback is called; OK then does nothing.
     */
    private ICallback<String>   callback;
    
    public TextInputDialog(String title, boolean closable, boolean resizable, boolean isPassword) {
        setCaption(title);
        setModal(true);
        if (isPassword) {
            field   = new PasswordField();
        }
        else {
            field   = new TextField();
        }
        field.setWidth("100%");
        VerticalLayout  layout = new VerticalLayout();
        layout.setMargin(true);
        layout.setSpacing(true);
        layout.setWidth("100%");
        setContent(layout);
        layout.addComponent(field);
        layout.addComponent(new Button("OK", this));
        center();
        setResizable(resizable);
        setClosable(closable);
    }
    
    public void setCallback(ICallback<String> callback) {
        this.callback = callback;
    }
    
    @Override
    public void buttonClick(Button.ClickEvent event) {
        if (callback != null) {
            callback.handleEvent("ENTERED", field.getValue());
        }
    }
}
