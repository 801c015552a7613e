/*
 * Edits an ItemBean's properties as a form with SAVE and DELETE buttons. The bean constructor adds
 * one field per visible property, sorted by name: a DateField for Date values and a TextField for
 * the rest, each keeping the original value as its data. save copies the field values back into
 * the bean, converting text to the type of the original value, then hands the bean to the handler.
 * DELETE passes the bean straight to the handler, and both actions report through notifications.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.eldanex.common.util.TimeUtil;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ItemBeanForm extends FormLayout {
	ItemBean bean;
	private Button saveButton;
	private Button deleteButton = new Button("DELETE");

	private Set<String> readonlyFields = new HashSet<String>();
	private HorizontalLayout buttonRow = new HorizontalLayout();

	/**
	 * Fields by property name; a property whose field could not be built has no entry.
	 */
	private Map<String, AbstractField> fields = new HashMap<String, AbstractField>();

	private IFormActionHandler<ItemBean> handler;

	public ItemBeanForm(IFormActionHandler<ItemBean> handler) {
		this.handler = handler;

		saveButton = new Button("SAVE", new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				try {
					save();

				}
				catch (Exception e) {
					Notification.show("Problem saving " + bean.getName() + " because " + e.getMessage(), Notification.Type.WARNING_MESSAGE);

				}

			}
		});
		buttonRow.addComponent(saveButton);
		buttonRow.addComponent(deleteButton);

		deleteButton.addClickListener(new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				try {
					handler.handleDeleteClicked(bean);
					Notification.show("Deleted " + bean.getName());
				}
				catch (Exception e) {
					Notification.show("Problem deleting " + bean.getName() + " because " + e.getMessage());
				}

			}
		});

		setStyleName("g-itembeanform");

		this.setSizeUndefined();
		this.setWidth("100%");

	}

	@SuppressWarnings("unchecked")
	public ItemBeanForm(ItemBean bean, IFormActionHandler<ItemBean> handler) {
		this(handler);

		this.bean = bean;

		// With no bean the form has neither fields nor buttons, because the button row is added
		// only at the end.
		if (bean == null) {
			System.err.println("EXPN.ItembeanForm.bean is null!1");
			return;

		}

		Map<String, Object> props = bean.getProperties();
		// The TreeSet orders the fields alphabetically by property name.
		Set<String> names = new TreeSet<String>(props.keySet());

		for (String name : names) {
			try {
				if (bean.isPropertyHidden(name))
					continue;

				AbstractField f;
				Object obj = props.get(name);

				// TimeUtil turns the Date into the LocalDate a DateField needs, so only the date
				// part is editable.
				if (obj instanceof Date) {
					DateField dt = new DateField(name, LocalDate.MAX);
					LocalDate inst = TimeUtil.convertToLocalDateTime(Date.class.cast(obj));

					dt = new DateField(name, inst);
					f = dt;
				}
				else {
					// A null property value throws here, and the catch below skips that property,
					// leaving it without a field.
					f = new TextField(name, obj.toString());
				}

				// The original value is kept so save can tell which type to parse the text back
				// into.
				f.setData(obj);

				this.addComponent(f);
				f.setWidth("100%");
				fields.put(name, f);

				if (bean.isPropertyReadOnly(name)) {
					f.setReadOnly(true);
				}

			}
			catch (Exception e) {
			}

		}

		this.addComponent(buttonRow);

	}

	public void save() throws Exception {
		try {
			Set<String> props = bean.getProperties().keySet();

			for (String key : props) {
				// Properties whose keys start with "jcr" are never written back.
				if (key.startsWith("jcr"))
					continue;

				if (bean.isPropertyHidden(key))
					continue;

				if (bean.isPropertyReadOnly(key)) {

					continue;
				}

				try {
					AbstractField field;
					Object value;
					// A property with no field, such as one that had a null value at build time,
					// makes the calls below throw NullPointerException, and that catch sets the
					// property to null. An emptied DateField ends the same way.
					field = fields.get(key);

					if (field instanceof AbstractField)
						value = field.getValue();
					else
						value = field.getValue();

					String valueString = field.getValue().toString();

					// A TextField value is always a String: the property's own value, kept as the
					// field's data, tells a Long, Integer or Boolean to be parsed back. An emptied
					// text becomes null.
					if (value instanceof String && (valueString.isEmpty() || field.getData() instanceof String)) {
						if (valueString.isEmpty())
							bean.setProperty(key, null);
						else
							bean.setProperty(key, valueString);
					}
					else {
						// For example, data 5L with text "12" becomes 12L, while text "abc" throws
						// NumberFormatException; the generic catch logs it and leaves the property
						// unchanged.
						if (field.getData() instanceof Long)
							bean.setProperty(key, Long.parseLong(valueString));
						else if (field.getData() instanceof Integer)
							bean.setProperty(key, Integer.parseInt(valueString));
						else if (field.getData() instanceof Boolean)
							bean.setProperty(key, Boolean.parseBoolean(valueString));
						else if (value instanceof Date)
							bean.setProperty(key, value);
						else if (value instanceof LocalDate) {
							bean.setProperty(key, TimeUtil.convertLocalDateToDate(LocalDate.class.cast(value)));
						}
						else
							bean.setProperty(key, value);

					}
				}
				catch (NullPointerException nfe) {
					bean.setProperty(key, null);
					nfe.printStackTrace();
				}
				catch (Exception nfe) {
					nfe.printStackTrace();
				}

			}

			// Runs after every property has been processed, even if some failed to parse. An
			// exception from the handler ends in the "Update failed" notification.
			if (handler != null)
				handler.handleSaveClicked(bean);

			Notification.show("Updated " + bean.getName());

		}
		catch (Exception e) {
			e.printStackTrace();
			Notification.show("Update failed " + bean.getPath() + " err:" + e.getMessage());
		}

	}

}
