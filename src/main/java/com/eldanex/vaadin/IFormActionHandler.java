/*
 * Receives a form's save and delete actions for an item; either may throw.
 */
package com.eldanex.vaadin;

public interface IFormActionHandler<T> {
	public void handleSaveClicked(T item) throws Exception;

	public void handleDeleteClicked(T item) throws Exception;
}
