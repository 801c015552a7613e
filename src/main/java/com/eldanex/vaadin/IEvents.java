/*
 * Holds a string constant naming the item-click event.
 */
package com.eldanex.vaadin;

public interface IEvents {
	String ITEM_CLICKED = "item_clicked";

}
