package com.eldanex.vaadin;

import com.eldanex.common.util.ICallback;
import com.eldanex.common.util.ItemBean;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;

/**
 * A view for operating on a Tree Data Provider {@link ITreeProvider}.
 *
 * For the default view renderer, the view is split into two panes. The left-hand
 * side renders the tree. The right-hand side will load the selected items into
 * a 'form' view.
 */
public class TreeBeanView extends HorizontalSplitPanel {

    private VerticalLayout leftLayout = new VerticalLayout();
    private VerticalLayout rightLayout = new VerticalLayout();
    private CustomLayout contentLayout = new CustomLayout();
    private Label headerLabel = new Label();
    private Label subHeaderLabel = new Label();

    /**
     * Both public constructors call this first. Field initializers run before any constructor
     * body, so rootButton (declared further down) already exists when it is added here.
     */
    private TreeBeanView() {
        this.setWidth("800px");
        this.setHeight("800px");

        tree = new Tree();
        tree.setSizeUndefined();
        tree.setSizeFull();
        // Clicks are handled by the item click listener below, not by tree selection.
        tree.setSelectionMode(Grid.SelectionMode.NONE);

        contentLayout.setWidth("100%");
        leftLayout.addComponent(rootButton);
        leftLayout.addComponent(tree);
        rightLayout.setWidth("100%");
        rightLayout.addComponent(headerLabel);
        rightLayout.addComponent(subHeaderLabel);
        rightLayout.addComponent(contentLayout);

        this.setFirstComponent(leftLayout);
        this.setSecondComponent(rightLayout);

        this.setSplitPosition(20, Sizeable.Unit.PERCENTAGE);

        // Returns an empty caption when getName throws, including for a null item.
        tree.setItemCaptionGenerator(new ItemCaptionGenerator<ItemBean>() {
            @Override
            public String apply(ItemBean item) {
                try {
                    return item.getName();
                }
                catch(Exception ex) {
                    return "";
                }
            }
        });
        // With a callback, the click is forwarded as an "item_clicked" event and nothing is
        // rendered here. Without one, the clicked bean's view replaces the right-hand content.
        // Errors become an error notification; a failing getView leaves the content pane empty.
        tree.addItemClickListener(new Tree.ItemClickListener<ItemBean>() {
            @Override
            public void itemClick(Tree.ItemClick<ItemBean> event) {
                try {
                    ItemBean selectedBean = event.getItem();
                    if(callback == null) {
                        contentLayout.removeAllComponents();
                        contentLayout.addComponent(viewProvider.getView(selectedBean, formActionHandler));
                    }
                    else {
                        callback.handleEvent("item_clicked", selectedBean);
                    }
                }
                catch(Exception ex) {
                    Notification.show("Failed to show item because " + ex.getMessage(), Notification.Type.ERROR_MESSAGE);
                }
            }
        });
        // Renders the provider's root node in the form pane, as if the root itself had been
        // clicked.
        rootButton.addClickListener((clickEvent) -> {
           try {
               contentLayout.removeAllComponents();
               contentLayout.addComponent(viewProvider.getView(treeProvider.getRootNode(), formActionHandler));
           }
           catch(Exception ex) {
               Notification.show("Failed to show item because " + ex.getMessage(), Notification.Type.ERROR_MESSAGE);
           }
        });
    }

    /**
     * Create a TreeBeanView with a call back for rendering items on selected.
     * This constructor is used if the caller would like to render a view other than
     * the default view.
     * @param provider the provider containing tree data
     * @param callback the callback to be invoked on item selection; if the provider
     *              is a TreeBean then the selected bean will be passed in as a parameter.
     */
    public TreeBeanView(ITreeProvider<ItemBean> provider, ICallback<ItemBean> callback) {
        this();
        this.callback = callback;
        treeProvider = provider;
        setTreeProvider(provider);
        updateButtonCaption();
    }

    /**
     * Create a TreeBeanView with the default view rendering.
     * @param provider the provider containing the tree data
     * @param viewProvider the view rendering the selected node.
     */
    public TreeBeanView(ITreeProvider<ItemBean> provider, IViewProvider<ItemBean> viewProvider) {
        this();
        this.viewProvider = viewProvider;
        treeProvider = provider;

        // Attaches a TreeDataProvider wrapping the provider, so the tree can fetch nodes lazily.
        setTreeProvider(provider);
        updateButtonCaption();
    }

    public Tree getTree() {
        return tree;
    }

    public void setTreeProvider(ITreeProvider<ItemBean> provider) {
        treeProvider = null;
        treeProvider = provider;
        // A new wrapper is made on every call, so the tree reloads entirely from the new provider.
        TreeDataProvider<ItemBean> dataProvider = new TreeDataProvider<>(provider);
        this.tree.setDataProvider(dataProvider);

        updateButtonCaption();
    }

    /**
     * Returns null rather than throwing if the lookup fails.
     */
    public Collection<ItemBean> getSelected() {
        try {
            return tree.getSelectedItems();
        } catch (Exception e) {
            return null;
        }
    }

    private Tree<ItemBean> tree;
    ITreeProvider<ItemBean> treeProvider;
    private IViewProvider viewProvider;
    private ICallback<ItemBean> callback;
    private Button rootButton = new Button();

    /**
     * Save and delete go to whatever treeProvider holds at click time. After setTreeProvider,
     * existing forms act on the new provider.
     */
    private IFormActionHandler<ItemBean> formActionHandler = new IFormActionHandler<ItemBean>() {
        @Override
        public void handleSaveClicked(ItemBean item) throws Exception {
            treeProvider.updateNode(item);
        }

        @Override
        public void handleDeleteClicked(ItemBean item) throws Exception {
            treeProvider.deleteNode(item);
        }
    };

    public ITreeProvider<ItemBean> getTreeProvider() {
        return treeProvider;
    }

    /**
     * Shows "No Results" when the provider or its root is null, or when getName throws.
     */
    private void updateButtonCaption() {
        try {
            rootButton.setCaption(treeProvider.getRootNode().getName());
        } catch (Exception e) {
            rootButton.setCaption("No Results");
        }
    }
}
