// Stand-in for the com.jarektoro:responsive-layout add-on (not served by Maven Central): plain server-side Vaadin 8 layouts.
package com.jarektoro.responsivelayout;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.vaadin.ui.CssLayout;
import com.vaadin.ui.UI;

/**
 * A vertical stack of {@link ResponsiveRow}s. Columns are sized by their style names (col-xs-N,
 * col-sm-N, col-md-N, col-lg-N, N out of 12), which the grid styles added once to each page turn
 * into widths per screen size.
 */
public class ResponsiveLayout extends CssLayout {

	/** The screen sizes a column's width is given for, from phones to wide screens. */
	public enum DisplaySize {
		XS(0), SM(768), MD(992), LG(1200);

		/** The smallest page width, in pixels, the size applies from. */
		final int minWidth;

		DisplaySize(int minWidth) {
			this.minWidth = minWidth;
		}
	}

	private static final Map<UI, Boolean> styledUIs = Collections.synchronizedMap(new WeakHashMap<>());

	public ResponsiveLayout() {
		addStyleName("rl-layout");
		setWidth("100%");
	}

	public void setScrollable(boolean scrollable) {
		if (scrollable) addStyleName("rl-scrollable");
		else removeStyleName("rl-scrollable");
	}

	public ResponsiveRow addRow(ResponsiveRow row) {
		addComponent(row);
		return row;
	}

	/** Adds the grid styles to the page of the given UI, once for each UI. */
	static void addGridStyles(UI ui) {
		if (ui == null || styledUIs.putIfAbsent(ui, Boolean.TRUE) != null) return;
		StringBuilder css = new StringBuilder(
				".rl-layout,.rl-col{box-sizing:border-box}.rl-scrollable{overflow:auto}"
				+ ".rl-row{display:flex;flex-wrap:wrap;width:100%;box-sizing:border-box}.rl-col{width:100%}"
				+ ".rl-spacing>.rl-col{padding:0 6px}.rl-grow>.rl-col{flex-grow:1}"
				+ ".rl-v-top{align-items:flex-start}.rl-v-middle{align-items:center}.rl-v-bottom{align-items:flex-end}"
				+ ".rl-h-left{justify-content:flex-start}.rl-h-center{justify-content:center}.rl-h-right{justify-content:flex-end}"
				+ ".rl-align-left{text-align:left}.rl-align-center{text-align:center}.rl-align-right{text-align:right}");
		for (DisplaySize size : DisplaySize.values()) {
			css.append("@media (min-width:").append(size.minWidth).append("px){");
			for (int n = 1; n <= 12; n++) {
				css.append(".rl-row>.col-").append(size.name().toLowerCase()).append('-').append(n)
						.append("{width:").append(n * 100.0 / 12).append("%}");
			}
			css.append('}');
		}
		ui.getPage().getStyles().add(css.toString());
	}
}
