/*
 * Pairs a loaded view root with its controller and an optional dialog, so that either the node or
 * the controller can identify the holder.
 */
package com.eldanex.desktop.shared;

import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Dialog;

public class ViewHolder {
	public Parent node;
	public Object					controller;
	public Dialog					dialog;

	public ViewHolder(Parent node, Object controller) {
		super();
		this.node = node;
		this.controller=controller;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Parent) {
			return Parent.class.cast(obj).equals(node);
		}
		if(obj instanceof Initializable) {
			return controller.equals(obj);
		}
		return super.equals(obj);
	}
	@Override
	public int hashCode() {
		return node.hashCode();
	}
}
