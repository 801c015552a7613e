/*
 * Keeps the items list and the rowContainer children as parallel sequences, where item i is shown
 * by row i. addRow appends to both. removeRow and a confirmed removal delete the same index from
 * both, which keeps them aligned. A confirmed removal first calls the removal handler and drops
 * the row only if the handler does not throw.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

import java.util.LinkedList;

/**
 * Holds items in a vertical list, one row per item with a 'remove' button. Confirming the removal calls the
 * provided handler before the row is dropped.
 */
public class RemovableRowItems extends VerticalLayout  {
    
    /**
     * Holds one row per item, in the same order as items; the index of a row is the index of its
     * item.
     */
    VerticalLayout      rowContainer = new VerticalLayout();
    /**
     * No two entries are equal, because addRow rejects an item that equals one already present.
     */
    LinkedList<ItemBean>items        = new LinkedList<>();
    IWebApp             webApp;
    IItemRemovedHandler removedHandler;
    /**
     * Replaced by a new dialog on each remove click.
     */
    YesNoDialog         dialog;
    public RemovableRowItems(IWebApp webApp, IItemRemovedHandler rh) {
        this.webApp = webApp;
        this.removedHandler = rh;
        setSpacing(true);
        setMargin(false);
        rowContainer.setSpacing(true);
        rowContainer.setMargin(false);
        addComponent(rowContainer);
    }
    
    public int getItemCount() {
        return 0;
    }
    public LinkedList<ItemBean> getItems() {
        return this.items;
    }
    
    /**
     * With duplicates rejected there is at most one match. An absent item gives -1, which makes
     * getComponent throw, and the catch leaves both lists unchanged.
     */
    public void removeRow(ItemBean item) {
        try
        {
            int index = items.lastIndexOf(item);
            rowContainer.removeComponent(rowContainer.getComponent(index));
            items.remove(index);
        }
        catch (Exception ex)
        {}
    }
    
    /**
     * Replaces the layout's own version: only the rows and items are cleared, and rowContainer
     * stays attached so new rows can still be added.
     */
    public void removeAllComponents() {
        this.rowContainer.removeAllComponents();
        items.clear();
    }
    public void addRow(ItemBean newItem) {
        if (items.contains(newItem))
        {
            return;
        }
        HorizontalLayout itemLayout = new HorizontalLayout();
        itemLayout.setMargin(false);
        itemLayout.setSpacing(false);
        itemLayout.setWidth("100%");
        itemLayout.setSpacing(true);
        Button removeButton = new Button("REMOVE");
        // The row travels with its button so that the click handler can find the row's current
        // position, which shifts as earlier rows are removed.
        removeButton.setData(itemLayout);
        items.add(newItem);
        
        Label label = new Label(newItem.getName());
        itemLayout.addComponents(label, removeButton);
        itemLayout.setExpandRatio(label, 1.0f);
        itemLayout.setComponentAlignment(label, Alignment.MIDDLE_LEFT);
        removeButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                dialog = new YesNoDialog(webApp.getApplication(), "Remove?", "Are you sure that you want to remove this item?", new YesNoDialog.IYesNoHandler() {
                    @Override
                    public void handleYesClicked() {
                        HorizontalLayout workingRow = (HorizontalLayout) event.getButton().getData();
                        // The index is looked up at confirmation time, not when the row was built.
                        // A row already removed gives -1, and items.get then throws into the catch
                        // below.
                        int position = rowContainer.getComponentIndex(workingRow);
                        try {
                            // The handler runs before anything is removed; if it throws, the row
                            // and the item both stay and an error notification is shown.
                            removedHandler.handleItemRemoved(items.get(position));
                            rowContainer.removeComponent(workingRow);
                            items.remove(position);
                        } catch (Exception ex) {
                            Notification.show("Failed to remove: " + ex.getMessage(), Notification.Type.ERROR_MESSAGE);
                        }
                        
                    }
                });
                dialog.setWidth("400px");
                
            }
        });
        
        rowContainer.addComponent(itemLayout);
    }
    
    /**
     * Throwing from this handler cancels the removal.
     */
    public interface IItemRemovedHandler {
        void handleItemRemoved(ItemBean bean) throws Exception;
    }
    
    
}
