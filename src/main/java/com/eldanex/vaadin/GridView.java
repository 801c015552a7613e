/*
 * A single-select, full-width grid whose rows are maps, with each column looking up its value by
 * key. It keeps its own row list. Each setter and addItem resets the grid's items to that list and
 * sizes the grid to show every row without scrolling.
 */
package com.eldanex.vaadin;

import com.eldanex.common.util.ItemBean;
import com.vaadin.ui.Grid;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GridView extends Grid<Map<String, Object>> {

	private List<Map<String, Object>> items = new LinkedList<Map<String, Object>>();

	/**
	 * Maps each caption to a row key. For example, {"Name" → "name"} adds a column captioned Name
	 * that shows row.get("name") and has id "name". The LinkedHashMap keeps the column order.
	 */
	public GridView(LinkedHashMap<String, ? extends Object> columns) {
		super();

		setSelectionMode(SelectionMode.SINGLE);
		super.setWidth(100, Unit.PERCENTAGE);

		Column<Map<String, Object>, ?> col;

		for (String caption : columns.keySet()) {
			col = addColumn((item) -> {
				return item.get(columns.get(caption));
			});

			col.setCaption(caption);
			col.setId(columns.get(caption).toString());
		}
	}

	public void setItemsAsBeans(Collection<ItemBean> items) {
		this.items.clear();

		for (ItemBean in : items) {
			this.items.add(in.getProperties());
		}
		super.setItems(this.items);
		resize();
	}

	public void setItemsAsMap(Collection<Map<String, String>> items) {
		this.items.clear();

		for (Map<String, String> in : items) {
			Map<String, Object> row = new HashMap<String, Object>();
			// Copies each string map into a new HashMap so that rows have the Object-valued type.
			in.entrySet().forEach(entry -> {
				try {
					row.put(entry.getKey(), entry.getValue());
				}
				catch (Exception ignore) {
				}
			});
			this.items.add(row);
		}

		super.setItems(this.items);
		resize();

	}

	/**
	 * Appends the row and resets all items, so the grid reloads every row.
	 */
	public void addItem(Map item) {
		this.items.add(item);

		super.setItems(this.items);

		resize();
	}

	@SuppressWarnings("rawtypes")
	public List getItems() {
		return this.items;
	}

	/**
	 * With no rows setHeightByRows throws; the exception is swallowed and the height stays
	 * unchanged.
	 */
	public void resize() {
		try {
			int rows = this.items.size();
			setHeightByRows(rows);

		}
		catch (Exception ignore) {
		}

	}

}
