/*
 * Builds a component for an item, with or without a form action handler.
 */
package com.eldanex.vaadin;

import com.vaadin.ui.AbstractComponent;

public interface IViewProvider<T> {
	AbstractComponent getView(T item, IFormActionHandler<T> handler);

	AbstractComponent getView(T item);
}
