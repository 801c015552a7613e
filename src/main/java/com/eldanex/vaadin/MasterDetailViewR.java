/*
 * Builds a responsive master-detail view: one row with a master column holding an optional toolbar
 * and a Tree of ItemBean, and a details column for content. The tree reads from a TreeData through
 * a TreeDataProvider. itemsByName indexes the items by getName() so menu entries can be replaced,
 * removed or opened by title, and every change to treeData is followed by refreshAll(). Clicking a
 * tree item, or calling clickNavItem(), puts the view that viewProvider builds for that item into
 * the details column.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.jarektoro.responsivelayout.ResponsiveColumn;
import com.jarektoro.responsivelayout.ResponsiveLayout;
import com.jarektoro.responsivelayout.ResponsiveRow;
import com.vaadin.data.TreeData;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.IconGenerator;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.Map;

public class MasterDetailViewR extends ResponsiveLayout {
    private ResponsiveRow row;


    private ResponsiveColumn masterColumn;

    private ResponsiveColumn detailsColumn;


    private VerticalLayout leftColumn;

    private IViewProvider<ItemBean> viewProvider;

    public Toolbar leftColToolbar;

    /**
     * Every key is a value's getName(), and every value is in treeData; the add and remove methods
     * prune it to keep that true.
     */
    private Map<String, ItemBean> itemsByName;


    private Tree<ItemBean> tree;

    private TreeData<ItemBean> treeData;
    private com.vaadin.data.provider.TreeDataProvider<ItemBean> dataProvider;

    private Button.ClickListener buttonClickListener = new Button.ClickListener() {
        @Override
        public void buttonClick(Button.ClickEvent event) {
            ItemBean itemBean = ItemBean.class.cast(event.getButton().getData());
            AbstractComponent view = viewProvider.getView(itemBean);
            detailsColumn.setContent(view);
        }
    };


    public MasterDetailViewR(int rowHeight, boolean showCaptions, boolean showIcons, boolean showToolbarButtons) {
        // Starts with no view provider, so tree clicks report "No view provider" until
        // setViewProvider() is called.
        this(rowHeight, showCaptions, showIcons, showToolbarButtons, null);
    }

    public MasterDetailViewR(int rowHeight, boolean showCaptions, boolean showIcons, boolean showToolbarButtons, IViewProvider<ItemBean> viewProvider) {
        tree = new Tree<>();
        itemsByName = new HashMap<>();
        row = new ResponsiveRow();
        this.viewProvider = viewProvider;

        addRow(row);
        leftColumn = new VerticalLayout();
        leftColumn.setMargin(false);
        leftColumn.setSpacing(true);

        leftColToolbar = new Toolbar();
        if (showToolbarButtons) {
            leftColumn.addComponent(leftColToolbar);
        }

        treeData = new TreeData<>();
        dataProvider = new com.vaadin.data.provider.TreeDataProvider<>(treeData);


        tree.setDataProvider(dataProvider);

        // Zero or a negative number keeps the tree's default row height.
        if (rowHeight > 0) {
            tree.setRowHeight(rowHeight);
        }
        tree.setResponsive(true);
        tree.setItemCaptionGenerator(new ItemCaptionGenerator<ItemBean>() {
            @Override
            public String apply(ItemBean itemBean) {
                // With captions off each item shows an empty caption but stays in the tree and can
                // be clicked.
                return showCaptions ? itemBean.getName() : "";
            }
        });

        tree.setItemIconGenerator(new IconGenerator<ItemBean>() {
            @Override
            public Resource apply(ItemBean itemBean) {
                if (showIcons == true) {
                    try {
                        // if icon not defined, return null
                        if (itemBean.getProperty("ICON") == null) {
                            return null;
                        }
                        // The ICON property is taken as a path inside the theme; an exception
                        // while reading it is printed and gives no icon.
                        return new ThemeResource(itemBean.getProperty("ICON").toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }
        });

        leftColumn.addComponent(tree);


        // Columns are added in order, so the master column is first and sits on the left.
        masterColumn = row.addColumn().withComponent(leftColumn);
        detailsColumn = row.addColumn();


        // The left column takes the full width on extra small screens and
        // 3 of 12 columns otherwise; the details column takes the rest
        masterColumn.addRule(DisplaySize.XS, 12);
        masterColumn.addRule(DisplaySize.SM, 3);
        masterColumn.addRule(DisplaySize.MD, 3);
        masterColumn.addRule(DisplaySize.LG, 3);

        detailsColumn.addRule(DisplaySize.XS, 12);
        detailsColumn.addRule(DisplaySize.SM, 9);
        detailsColumn.addRule(DisplaySize.MD, 9);
        detailsColumn.addRule(DisplaySize.LG, 9);

        leftColumn.addStyleName("b-rmd-left-column");
        detailsColumn.addStyleName("b-rmd-main-column");

        // The field initializer for itemClickListener runs before this constructor body, despite
        // its place lower in the class, so the listener is not null here.
        tree.addItemClickListener(itemClickListener);


    }

    public void setViewProvider(IViewProvider<ItemBean> viewProvider) {
        this.viewProvider = viewProvider;
    }

    /**
     * A null parent makes the child a root. A name already present replaces the old item and its
     * whole subtree: with A at the root and B under A, adding a new A drops old A and B, leaving
     * only the new A.
     */
    public void addLeftMenuItem(ItemBean parent, ItemBean child) {
        if (itemsByName.get(child.getName()) != null) {
            treeData.removeItem(itemsByName.get(child.getName()));
            // The names of the descendants removed with it go too.
            itemsByName.values().removeIf(item -> !treeData.contains(item));
        }

        itemsByName.put(child.getName(), child);

        treeData.addItem(parent, child);

        try {
            // Expanding the new item lets children added under it later show at once; failures are
            // ignored.
            tree.expand(child);
        } catch (Exception e) {
            // ignored
        }
        dataProvider.refreshAll();

    }

    /**
     * Empties the tree and the name index; whatever is in the details column stays.
     */
    public void clear() {
        treeData.clear();
        itemsByName.clear();
        dataProvider.refreshAll();
    }

    /**
     * An unknown title does nothing. A known one is removed along with its descendants.
     */
    public void removeLeftMenuItem(String leftMenuTitle) {
        if (itemsByName.get(leftMenuTitle) != null) {
            treeData.removeItem(itemsByName.get(leftMenuTitle));
            itemsByName.remove(leftMenuTitle);
            // TreeData removed the item's descendants as well: their names go with it.
            itemsByName.values().removeIf(item -> !treeData.contains(item));
            dataProvider.refreshAll();
        }
    }

    public void setContent(AbstractComponent content) {
        detailsColumn.setContent(content);
    }

    /**
     * Shows the view and selects the tree row. Selecting is not a click, so the item click
     * listener does not run.
     */
    public void clickNavItem(String leftMenuTitle) {
        if (itemsByName.get(leftMenuTitle) != null) {
            detailsColumn.setContent(viewProvider.getView(itemsByName.get(leftMenuTitle)));
            tree.select(itemsByName.get(leftMenuTitle));
        }
    }

    public ItemBean getSelectedItem() {
        try {
            // With nothing selected the iterator's next() throws, and null is returned.
            return tree.getSelectedItems().iterator().next();
        } catch (Exception e) {
            return null;
        }
    }


    private Tree.ItemClickListener<ItemBean> itemClickListener = new Tree.ItemClickListener<ItemBean>() {
        @Override
        public void itemClick(Tree.ItemClick<ItemBean> event) {
            try {
                if (viewProvider == null) {
                    // Thrown so a missing provider reaches the same notification as a failure
                    // inside getView().
                    throw new Exception("No view provider");
                }
                setContent(viewProvider.getView(event.getItem()));

            } catch (Exception ex) {
                Notification.show("Failed to show item because " + ex.getMessage(), Notification.Type.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    };

}
