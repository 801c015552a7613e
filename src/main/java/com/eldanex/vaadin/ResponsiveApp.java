/*
 * Builds a responsive application shell. The header row holds a logo column, a welcome label, a
 * spacer and a right-hand menu bar. The body row holds a left column, with a hidden toolbar above
 * a tree menu, and a main content column. The tree reads treeData through dataProvider, so each
 * change to the tree data is followed by refreshAll. Selecting a tree item asks viewProvider for a
 * component and puts it in the main column. Expand or collapse toggling is remembered in each
 * item's EXPANSION_STATE property.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.jarektoro.responsivelayout.ResponsiveColumn;
import com.jarektoro.responsivelayout.ResponsiveLayout;
import com.jarektoro.responsivelayout.ResponsiveRow;
import com.vaadin.data.TreeData;
import com.vaadin.data.provider.TreeDataProvider;
import com.vaadin.event.selection.SelectionEvent;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Tree;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

public class ResponsiveApp extends ResponsiveLayout {
    
    /**
     * Uses HTML content mode, so setWelcomeMessage text is rendered as markup.
     */
    private Label                           welcomeLabel;
    private ResponsiveColumn                logoColumn;
    private ResponsiveRow   headerRow =     new ResponsiveRow();
    private ResponsiveRow                   bodyRow = new ResponsiveRow();
    private ResponsiveColumn                leftColumn;
    private ResponsiveColumn                mainColumn;
    private MenuBar                         rightMenu = new MenuBar();
    /**
     * The single top-level item of the right menu; entries are added as its children, and clearing
     * removes only those children.
     */
    private MenuBar.MenuItem                rightMenuTitle;
    private Tree<ItemBean>                  leftMenuTree = new Tree<>();
    private TreeData<ItemBean>              treeData     = new TreeData<>();
    /**
     * Wraps treeData; the tree shows changes to treeData only after refreshAll.
     */
    private TreeDataProvider                dataProvider = new TreeDataProvider<>(treeData);
    private SelectionListener<ItemBean>     selectionListener;
    IViewProvider<ItemBean>                 viewProvider;
    private Toolbar                         toolbar;

    /**
     * @param treeRowHeight row height of the left menu tree; ignored unless positive
     * @param showCaption whether the left menu items show their names
     * @param showIcon whether the left menu items show their theme icons
     * @param viewProvider supplies the main content for a selected left menu item
     */
    public ResponsiveApp(int treeRowHeight, boolean showCaption, boolean showIcon, IViewProvider<ItemBean> viewProvider) {
        super();
        this.viewProvider = viewProvider;
        setSizeFull();
        setScrollable(true);
        // Stays empty until setLogo fills it.
        logoColumn = headerRow.addColumn().withDisplayRules(12,12,2,2);
        logoColumn.addStyleName("b-ra-logo");
        welcomeLabel = new Label("", ContentMode.HTML);
        // The four header widths per size are 2, 2, 4 and 4, which fills one line at MD and LG; at
        // XS and SM each column takes the full width and they stack.
        headerRow.addColumn().withComponent(welcomeLabel).withDisplayRules(12,12,2,2); // Welcome
        headerRow.addColumn().withDisplayRules(12,12,4,4);  // Buffer
        headerRow.addColumn().withComponent(rightMenu).withDisplayRules(12,12,4,4).setAlignment(ResponsiveColumn.ColumnComponentAlignment.RIGHT); // Right Menu
        // Starts with an empty caption until setRightMenuTitle sets one.
        rightMenuTitle  = rightMenu.addItem("");
        headerRow.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        headerRow.setGrow(true);
        headerRow.addStyleName("b-ra-header");
        addRow(headerRow);
        bodyRow.addStyleName("b-ra-body");
        addRow(bodyRow);
        
        leftMenuTree.setDataProvider(dataProvider);
        if (treeRowHeight > 0) leftMenuTree.setRowHeight(treeRowHeight);
        leftMenuTree.setResponsive(true);
        // With captions off each item gets an empty caption, so only its icon is shown.
        leftMenuTree.setItemCaptionGenerator(item -> {if (showCaption) return item.getName(); else return "";});
        leftMenuTree.setItemIconGenerator(item ->  {
            if (showIcon){
                try {
                    // ICON holds a theme-relative resource path; a missing value or any error
                    // means no icon.
                    if (item.getProperty("ICON") == null) {
                        return null;
                    }
                    else {
                        return new ThemeResource(item.getProperty("ICON").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        });
        // Hidden until a caller fetches it with getLeftMenuToolbar and shows it.
        toolbar = new Toolbar();
        toolbar.setVisible(false);
        leftColumn = bodyRow.addColumn();
        VerticalLayout verticalPart = new VerticalLayout();
        verticalPart.addComponents(toolbar, leftMenuTree);
        verticalPart.setMargin(false);
        verticalPart.setSizeFull();
        leftColumn.withComponent(verticalPart);
        leftColumn.addStyleName("b-ra-left-column");
        mainColumn = bodyRow.addColumn();
        mainColumn.addStyleName("b-ra-main-column");
        
        // Left and main columns share a line at MD and LG (2 plus 10) and stack at full width on
        // XS and SM.
        leftColumn.addRule(DisplaySize.XS,12);
        leftColumn.addRule(DisplaySize.SM,12);
        leftColumn.addRule(DisplaySize.MD,2);
        leftColumn.addRule(DisplaySize.LG,2);
        mainColumn.addRule(DisplaySize.XS,12);
        mainColumn.addRule(DisplaySize.SM,12);
        mainColumn.addRule(DisplaySize.MD,10);
        mainColumn.addRule(DisplaySize.LG,10);
        // On deselection the Optional is empty and get() throws; that case, a null view and a
        // component that is not an AbstractComponent all leave the main content as it was.
        selectionListener = new SelectionListener<ItemBean>()
        {
            @Override
            public void selectionChange(SelectionEvent<ItemBean> event) {
                try {
                    Component component = viewProvider.getView(event.getFirstSelectedItem().get());
                    if (component != null)
                        setContent((AbstractComponent)component);
                } catch (Exception e) { return; }
            }
        };
        leftMenuTree.addSelectionListener(selectionListener);
        
        
    }

    public void setLogo(Resource resource) {
        Image logo = new Image(null, resource);
        logoColumn.setContent(logo);
    }
    
    public void setWelcomeMessage(String message) {
        welcomeLabel.setValue(message);
    }

    public void setRightMenuTitle(String title) {
        rightMenuTitle.setText(title);
    }

    public MenuBar.MenuItem addRightMenuItem(String key, String title, Resource resource, MenuBar.Command cmd) {
        return rightMenuTitle.addItem(title, resource, cmd);
    }

    /**
     * A null parent puts the entry directly under the menu title; otherwise it is nested under the
     * given item.
     */
    public MenuBar.MenuItem addRightMenuItem(String key, String title, Resource resource, MenuBar.Command cmd, MenuBar.MenuItem item) {
        if (item == null) return addRightMenuItem(key,title,resource,cmd);
        else return item.addItem(title, resource, cmd);
    }

    /**
     * A null parent adds a root entry. Vaadin's TreeData rejects an item already in the tree and a
     * parent not yet added.
     */
    public void addLeftMenuItem(ItemBean parent, ItemBean item) {
        treeData.addItem(parent, item);
        dataProvider.refreshAll();
        
    }

    /**
     * Selecting programmatically fires the selection listener, so the item's view is loaded.
     */
    public void selectLeftMenuItem(ItemBean item) {
        leftMenuTree.select(item);
    }
    /**
     * EXPANSION_STATE holds the action for the next toggle: when it is absent or anything but
     * "collapse", the item expands. The first call expands and stores "collapse", and the second
     * collapses and stores "expand". Expanding by clicking the tree does not update the property.
     */
    public void toggleLeftMenuItem(ItemBean item) {
        boolean expand = true;
        if (item.hasProperty("EXPANSION_STATE")) {
            if (item.getProperty("EXPANSION_STATE").equals("collapse")) {
                expand = false;
            }
        }
        if (expand) {
            try {
                leftMenuTree.expand(item);
                item.setProperty("EXPANSION_STATE", "collapse");
            } catch (Exception e) {
                return;
            }
        } else {
            try {
                leftMenuTree.collapse(item);
                item.setProperty("EXPANSION_STATE", "expand");
            } catch (Exception e) {
                return;
            }
        }
        
    }

    public void setContent(AbstractComponent content) {
        mainColumn.setContent(content);
    }
    
    /**
     * The dialog is not draggable or resizable and takes the full size; it is returned to the
     * caller.
     */
    public GenericDialog showAsPopup(String title, AbstractComponent component, UI ui) {
        GenericDialog dialog = new GenericDialog(ui, title, component);
        dialog.setResizable(false);
        dialog.setDraggable(false);
        dialog.setResponsive(true);
        dialog.setSizeFull();
        return dialog;
    }

    public Toolbar getLeftMenuToolbar() {
        return toolbar;
    }


    public void clearLeftMenu() {
        treeData.clear();
        dataProvider.refreshAll();
        
    }

    public void clearRightMenu() {
        rightMenuTitle.removeChildren();
        
    }
    
    /**
     * The menus are cleared first; a failure while clearing the toolbar is swallowed.
     */
    public void clear() {
        clearLeftMenu();
        clearRightMenu();
        try {toolbar.clear();} catch (Exception e) {return;}
    }
}
