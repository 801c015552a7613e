// Stand-in for the com.jarektoro:responsive-layout add-on (not served by Maven Central): plain server-side Vaadin 8 layouts.
package com.jarektoro.responsivelayout;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.CssLayout;

/**
 * A row of {@link ResponsiveColumn}s that wrap onto further lines when their widths add up to
 * more than 12.
 */
public class ResponsiveRow extends CssLayout {

	public ResponsiveRow() {
		addStyleName("rl-row");
	}

	public ResponsiveColumn addColumn() {
		ResponsiveColumn column = new ResponsiveColumn();
		addComponent(column);
		return column;
	}

	/** Puts a gap between the columns. */
	public void setSpacing(boolean spacing) {
		if (spacing) addStyleName("rl-spacing");
		else removeStyleName("rl-spacing");
	}

	/** Lets the columns grow to fill what their widths leave of the row. */
	public void setGrow(boolean grow) {
		if (grow) addStyleName("rl-grow");
		else removeStyleName("rl-grow");
	}

	/** Places the columns in the row: vertically in a taller row, horizontally in a shorter one. */
	public void setDefaultComponentAlignment(Alignment alignment) {
		for (String name : new String[] { "rl-v-top", "rl-v-middle", "rl-v-bottom", "rl-h-left", "rl-h-center", "rl-h-right" }) {
			removeStyleName(name);
		}
		addStyleName(alignment.isTop() ? "rl-v-top" : alignment.isBottom() ? "rl-v-bottom" : "rl-v-middle");
		addStyleName(alignment.isLeft() ? "rl-h-left" : alignment.isRight() ? "rl-h-right" : "rl-h-center");
	}

	@Override
	public void attach() {
		super.attach();
		ResponsiveLayout.addGridStyles(getUI());
	}
}
