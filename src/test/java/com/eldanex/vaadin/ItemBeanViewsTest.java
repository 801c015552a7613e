/*
 * Exercises the Vaadin views built on ItemBean, each on a fresh mocked UI from VaadinMocks: the
 * form that saves edits back into a bean, removable rows that ask before removing, the
 * master-detail tree keyed by item name, and a tree view over a file-system provider. Components
 * are found by type in the component tree, and Button.click runs their listeners as a browser
 * click would.
 */
package com.eldanex.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.common.util.ICallback;
import com.eldanex.common.util.ItemBean;
import com.vaadin.data.provider.HierarchicalQuery;
import com.vaadin.data.provider.TreeDataProvider;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.Tree;
import com.vaadin.ui.UI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemBeanViewsTest {

	/**
	 * Returns the first field whose caption is the property name, or null when the form made none,
	 * as for a hidden property.
	 */
	@SuppressWarnings("unchecked")
	private static AbstractField<Object> field(ItemBeanForm form, String caption) {
		return VaadinMocks.find(form, AbstractField.class).stream().filter(f -> caption.equals(f.getCaption())).findFirst().orElse(null);
	}

	@Test
	void formSaveCopiesValuesBackByType() throws Exception {
		// The mocked UI is created before any component is built.
		new VaadinMocks().ui();
		ItemBean bean = new ItemBean("a.txt", "File");
		bean.setProperty("NOTE", "x");
		bean.setProperty("SIZE", 5L);
		bean.setProperty("WHEN", new Date(0));
		bean.setProperty("HIDDEN", "h");
		bean.setProperty("FIXED", "f");
		bean.setProperty("jcr:uuid", "j");
		bean.setHiddenProperties(Set.of("HIDDEN"));
		// A hidden property gets no field; a read-only one gets a field that is read-only.
		bean.setReadOnlyProps(Set.of("FIXED"));
		List<ItemBean> saved = new ArrayList<>();
		ItemBeanForm form = new ItemBeanForm(bean, new IFormActionHandler<ItemBean>() {
			@Override
			public void handleSaveClicked(ItemBean item) {
				saved.add(item);
			}

			@Override
			public void handleDeleteClicked(ItemBean item) {
			}
		});
		assertNull(field(form, "HIDDEN"));
		assertTrue(field(form, "FIXED").isReadOnly());

		// NAME edits the bean's name rather than a property.
		field(form, "NAME").setValue("b.txt");
		field(form, "NOTE").setValue("");
		// SIZE holds a Long, so its text field gives "6" and the save turns it back into 6L.
		field(form, "SIZE").setValue("6");
		field(form, "FIXED").setValue("changed");
		// Values typed into the read-only field and the jcr:uuid field are not copied back, so
		// FIXED stays "f" and jcr:uuid stays "j".
		field(form, "jcr:uuid").setValue("changed");
		// The date field takes a LocalDate; the save stores it as a Date at the start of that day
		// in the system time zone.
		field(form, "WHEN").setValue(LocalDate.of(2020, 1, 2));
		form.save();

		assertEquals("b.txt", bean.getName());
		assertTrue(bean.hasProperty("NOTE"));
		assertNull(bean.getProperty("NOTE"), "an emptied text is null");
		assertEquals(6L, bean.getProperty("SIZE"), "a Long edited in a text field is parsed back");
		assertEquals(Date.from(LocalDate.of(2020, 1, 2).atStartOfDay(ZoneId.systemDefault()).toInstant()), bean.getProperty("WHEN"));
		assertEquals("h", bean.getProperty("HIDDEN"));
		assertEquals("f", bean.getProperty("FIXED"));
		assertEquals("j", bean.getProperty("jcr:uuid"));
		// The save handler receives the edited bean itself, exactly once.
		assertEquals(List.of(bean), saved);
	}

	@Test
	void removableRowsAddDuplicateAndRemove() throws Exception {
		UI ui = new VaadinMocks().ui();
		// The proxy answers getApplication with the mocked UI and returns null for every other
		// method.
		IWebApp app = (IWebApp) VaadinMocks.proxy(IWebApp.class, (name, args) -> name.equals("getApplication") ? ui : null);
		List<ItemBean> removed = new ArrayList<>();
		// A one-element array, so the handler lambda can read a flag the test changes later.
		boolean[] refuse = { false };
		RemovableRowItems rows = new RemovableRowItems(app, item -> {
			if (refuse[0]) throw new Exception("kept");
			removed.add(item);
		});
		ItemBean a = new ItemBean("a", "File"), b = new ItemBean("b", "File"), c = new ItemBean("c", "File");
		rows.addRow(a);
		// Adding the same bean twice keeps one row: three rows for a, b and c.
		rows.addRow(a);
		rows.addRow(b);
		rows.addRow(c);
		assertEquals(List.of(a, b, c), rows.getItems());
		assertEquals(3, rows.rowContainer.getComponentCount());

		rows.removeRow(a);
		// A second removal of a bean named a changes nothing.
		rows.removeRow(new ItemBean("a", "File"));
		assertEquals(List.of(b, c), rows.getItems());
		assertEquals("b", VaadinMocks.find(rows, Label.class).get(0).getValue());

		// REMOVE on c's row asks first; YES hands c to the handler, then drops its row.
		VaadinMocks.find(rows, Button.class).get(1).click();
		VaadinMocks.find(ui.getWindows().iterator().next(), Button.class).get(0).click();
		assertEquals(List.of(c), removed);
		assertEquals(List.of(b), rows.getItems());
		assertEquals(1, rows.rowContainer.getComponentCount());
		assertTrue(ui.getWindows().isEmpty());

		refuse[0] = true;
		// With c gone, b's REMOVE button is the first button left.
		VaadinMocks.find(rows, Button.class).get(0).click();
		VaadinMocks.find(ui.getWindows().iterator().next(), Button.class).get(0).click();
		// The handler throws when asked to remove b, and the row and its component stay.
		assertEquals(List.of(b), rows.getItems(), "a refusing handler keeps the row");
		assertEquals(1, rows.rowContainer.getComponentCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	void masterDetailReplacesSameNamedItem() throws Exception {
		new VaadinMocks().ui();
		List<ItemBean> shown = new ArrayList<>();
		MasterDetailViewR view = new MasterDetailViewR(-1, true, false, false, new BeanViewProvider() {
			@Override
			public com.vaadin.ui.AbstractComponent getView(ItemBean bean) {
				shown.add(bean);
				return new Label(bean.getName());
			}
		});
		ItemBean folder = new ItemBean("Folder", "Folder"), first = new ItemBean("A", "File"), second = new ItemBean("A", "File");
		view.addLeftMenuItem(null, folder);
		view.addLeftMenuItem(folder, first);
		// A second item with the same name under the same parent replaces the first.
		view.addLeftMenuItem(folder, second);
		TreeDataProvider<ItemBean> data = (TreeDataProvider<ItemBean>) VaadinMocks.find(view, Tree.class).get(0).getDataProvider();
		assertEquals(List.of(second), data.getTreeData().getChildren(folder));

		// The item is found by its name, and only the replacement reaches the view provider.
		view.clickNavItem("A");
		assertEquals(List.of(second), shown);
		assertSame(second, view.getSelectedItem());

		// A same-named root replaces the folder together with its children.
		ItemBean other = new ItemBean("Folder", "Folder");
		view.addLeftMenuItem(null, other);
		assertEquals(List.of(other), data.getTreeData().getRootItems());
		assertFalse(data.getTreeData().contains(second));
		// A is no longer in the tree after its folder was replaced, so removing it by name does
		// nothing; removing Folder leaves no roots.
		view.removeLeftMenuItem("A");
		view.removeLeftMenuItem("Folder");
		assertTrue(data.getTreeData().getRootItems().isEmpty());

		// Replacing or removing a parent forgets its children's names: a former child's title then does nothing.
		view.addLeftMenuItem(null, folder);
		view.addLeftMenuItem(folder, first);
		view.removeLeftMenuItem("Folder");
		view.removeLeftMenuItem("A");
		assertTrue(data.getTreeData().getRootItems().isEmpty());
	}

	@Test
	void treeViewWithACallbackListsTheProvidersNodes(@TempDir Path dir) throws Exception {
		new VaadinMocks().ui();
		Files.writeString(dir.resolve("a.txt"), "a");
		// The provider gets the directory and two empty lists; the callback ignores every event.
		TreeBeanView view = new TreeBeanView(new FileSystemAsItemBeanTreeProvider(dir.toFile(), List.of(), List.of()),
				(ICallback<ItemBean>) (event, bean) -> { });
		// The directory holds only a.txt, so the root query counts one node.
		assertEquals(1, view.getTree().getDataProvider().getChildCount(new HierarchicalQuery<>(null, null)));
	}
}
