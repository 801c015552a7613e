/*
 * Base class for one module tile: a vertical layout with the icon above the module name.
 * Subclasses supply loadNavigation() and showView(). The first click on the tile calls
 * loadNavigation(), and the loaded flag blocks later clicks from calling it again.
 * setNotSelected() resets the tile's style and that flag, so the next click loads again.
 */
package com.eldanex.vaadin;

import com.vaadin.event.LayoutEvents;
import com.vaadin.server.Resource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Module {
    private String name;

    protected ResponsiveApp app;

    private VerticalLayout layout;

    /**
     * Guards loadNavigation() so it runs once per selection; cleared by setNotSelected().
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public Module(String moduleName, Resource icon, ResponsiveApp application) {
        name = moduleName;
        app = application;
        layout = new VerticalLayout();
        Image iconImg = new Image(null, icon);
        layout.addComponent(iconImg);
        layout.setComponentAlignment(iconImg, Alignment.BOTTOM_CENTER);
        Label titleLabel = new Label(moduleName);
        layout.addComponent(titleLabel);
        layout.setComponentAlignment(titleLabel, Alignment.TOP_CENTER);

        layout.addStyleName("b-module");
        layout.setSpacing(false);

        LayoutEvents.LayoutClickListener tabClickListener = event -> {
            // getAndSet returns the old value, so only the first click after creation or after
            // setNotSelected() loads. For example, click, click gives one load; setNotSelected()
            // then one more click gives a second load.
            if (loaded.getAndSet(true) == false) {
                loadNavigation();
            }
        };

        layout.addLayoutClickListener(tabClickListener);

    }

    public abstract void loadNavigation();

    public abstract void showView(String viewName);

    public String getName() {
        return name;
    }

    public void setNotSelected() {
        layout.removeStyleName("b-module-selected");
        layout.addStyleName("b-module");
        // Resetting the flag makes the next click on this tile call loadNavigation() again.
        loaded.set(false);

    }

    public VerticalLayout getLayout() {
        return layout;
    }
}
