/*
 * An abstract responsive row for a view. An optional title heading sits at the top, with a "?"
 * marker beside it when a help URL is given. A toolbar menu bar is added on first use, and content
 * columns come from addView. On detach it removes all its children.
 */
package com.eldanex.vaadin;

import com.jarektoro.responsivelayout.ResponsiveColumn;
import com.jarektoro.responsivelayout.ResponsiveRow;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;

public abstract class ResponsiveView extends ResponsiveRow {

    /**
     * Placed inside an h1 in an HTML label, so it is rendered as markup.
     */
    protected String                    title;
    protected String                    helpURL;
    private MenuBar                     menuBar = new MenuBar();
    private boolean                     toolBarAdded = false;

    public ResponsiveView() {
        super();
        setSpacing(true);
        menuBar.setResponsive(true);
        menuBar.addStyleName("b-view-toolbar");
    }

    /**
     * With a help URL, the title narrows to 11 of the widths so that the "?" label fits in the
     * remaining 1.
     */
    public ResponsiveView(String title, String helpURL) {
        this();
        this.title = title;
        this.helpURL = helpURL;
        if (title != null) {
            if (helpURL == null) {
                addColumn().withComponent(new Label("<h1>" + title + "</h1>", ContentMode.HTML)).withDisplayRules(12,12,12,12);
            } else  {
                addColumn().withComponent(new Label("<h1>" + title + "</h1>", ContentMode.HTML)).withDisplayRules(11,11,11,11);
                addColumn().withComponent(new Label("<b>?</b>", ContentMode.HTML)).withDisplayRules(1,1,1,1).setAlignment(ResponsiveColumn.ColumnComponentAlignment.RIGHT);
            }
        }
    }
    /**
     * The menu bar column is added on the first call only, so it lands after any columns added
     * before that call.
     */
    public void addToolBarItem(String title, MenuBar.Command cmd) {
        if (!toolBarAdded) {
            addColumn().withComponent(menuBar).withDisplayRules(12,12,12,12);
            toolBarAdded = true;
        }
        menuBar.addItem(title, cmd);
    }
    public void addView(Component com, int proportionalWidth) {
        // Uses one width for all four display sizes.
        addView(com,proportionalWidth,proportionalWidth,proportionalWidth,proportionalWidth);
    }
    public void addView(Component com, int xs, int sm, int md, int lg) {
        addColumn().withComponent(com).withDisplayRules(xs,sm,md,lg);
    }

    /**
     * Children are removed before the row itself detaches; close swallows any failure.
     */
    @Override
    public void detach() {
        this.close();
        super.detach();
    }

    public void close() {
        try{ removeAllComponents(); }catch(Exception ex){return;}
    }
    
}
