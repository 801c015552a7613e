/*
 * Lays out a horizontal master-detail view: a 300px master column of item buttons beside a details
 * column that takes the remaining width. addItem() adds one button per ItemBean and stores the
 * bean as the button's data. This class is every button's click listener. A click clears the
 * details column and shows the view that viewProvider builds for that bean. A toolbar can head the
 * master column, and clear() puts it back after removing the items.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.vaadin.server.Responsive;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * All item buttons share this one listener, so buttonClick() finds the clicked item through the
 * button's data rather than through per-button code.
 */
public class MasterDetailView extends HorizontalLayout implements Button.ClickListener {

    private VerticalLayout masterColumn;

    private VerticalLayout detailsColumn;
    private IViewProvider<ItemBean> viewProvider;

    public Toolbar leftColToolbar;
    private boolean showLeftColumnToolbar;


    public MasterDetailView(IViewProvider<ItemBean> viewProvider, boolean showLeftColumnToolbar) {
        this.viewProvider = viewProvider;
        this.showLeftColumnToolbar = showLeftColumnToolbar;
        setWidth("100%");
        // Top margin only; the columns sit flush at the sides and bottom.
        setMargin(new MarginInfo(true, false, false, false));

        masterColumn = new VerticalLayout();
        detailsColumn = new VerticalLayout();

        masterColumn.setWidth("300px");
        detailsColumn.setWidth("100%");

        masterColumn.setStyleName("b-mdv-master-column");
        detailsColumn.setStyleName("b-mdv-details-column");

        masterColumn.setSpacing(true);
        masterColumn.setMargin(false);
        detailsColumn.setSpacing(true);
        detailsColumn.setMargin(new MarginInfo(true, true, false, true));

        // Always created, so leftColToolbar is never null even when it is not shown.
        leftColToolbar = new Toolbar();
        if (showLeftColumnToolbar) {
            masterColumn.addComponent(leftColToolbar);
        }

        addComponents(masterColumn, detailsColumn);
        // Ratio 1 on the only expanding child gives the details column all width beyond the master
        // column's 300px.
        setExpandRatio(detailsColumn, 1);

        Responsive.makeResponsive(this);
        Responsive.makeResponsive(masterColumn);
        Responsive.makeResponsive(detailsColumn);
    }

    /**
     * Names are not checked, so adding two beans with the same name gives two buttons.
     */
    public void addItem(ItemBean itemBean) {
        Button element;
        element = new Button(itemBean.getName());
        element.setWidth("100%");
        element.setData(itemBean);
        element.addClickListener(this);
        element.setStyleName("b-mdv-details-item");
        element.addStyleName("small");
        masterColumn.addComponent(element);
    }

    public void clear() {
        // Removes every item button, then adds a shown toolbar back so it comes first again.
        masterColumn.removeAllComponents();
        if (showLeftColumnToolbar) {
            masterColumn.addComponent(leftColToolbar);
        }
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        detailsColumn.removeAllComponents();
        // Only buttons made by addItem() register this listener, and each carries an ItemBean as
        // its data, so the cast holds for them.
        ItemBean itemBean = ItemBean.class.cast(event.getButton().getData());
        detailsColumn.addComponent(viewProvider.getView(itemBean));
    }

    /**
     * Replaces the details view directly, leaving the master column and any button state
     * unchanged.
     */
    public void setContent(AbstractComponent content) {
        detailsColumn.removeAllComponents();
        detailsColumn.addComponent(content);
    }
}
