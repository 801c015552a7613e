// Stand-in for the com.jarektoro:responsive-layout add-on (not served by Maven Central): plain server-side Vaadin 8 layouts.
package com.jarektoro.responsivelayout;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

/**
 * One column of a {@link ResponsiveRow}, holding a single component. Its width for each
 * {@link ResponsiveLayout.DisplaySize} is a style name such as col-md-2 (2 of 12).
 */
public class ResponsiveColumn extends CssLayout {

	/** Where the content sits across the column. */
	public enum ColumnComponentAlignment {
		LEFT, CENTER, RIGHT
	}

	public ResponsiveColumn() {
		addStyleName("rl-col");
	}

	/** Replaces the content with the given component; null leaves the column empty. */
	public void setContent(Component content) {
		removeAllComponents();
		if (content != null) addComponent(content);
	}

	public ResponsiveColumn withComponent(Component content) {
		setContent(content);
		return this;
	}

	/** Sets the width, out of 12, for each size from XS to LG. */
	public ResponsiveColumn withDisplayRules(int xs, int sm, int md, int lg) {
		addRule(ResponsiveLayout.DisplaySize.XS, xs);
		addRule(ResponsiveLayout.DisplaySize.SM, sm);
		addRule(ResponsiveLayout.DisplaySize.MD, md);
		addRule(ResponsiveLayout.DisplaySize.LG, lg);
		return this;
	}

	/** Sets the width, out of 12, the column takes on the given size; it replaces an earlier rule. */
	public void addRule(ResponsiveLayout.DisplaySize size, int width) {
		String prefix = "col-" + size.name().toLowerCase() + "-";
		for (int n = 0; n <= 12; n++) {
			removeStyleName(prefix + n);
		}
		addStyleName(prefix + width);
	}

	public void setAlignment(ColumnComponentAlignment alignment) {
		for (ColumnComponentAlignment a : ColumnComponentAlignment.values()) {
			removeStyleName("rl-align-" + a.name().toLowerCase());
		}
		addStyleName("rl-align-" + alignment.name().toLowerCase());
	}
}
