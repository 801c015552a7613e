/*
 * Final Vaadin horizontal layout whose only member is an enum of save and cancel actions.
 */
package com.jallevel.vaadin.util;

import com.vaadin.ui.HorizontalLayout;

public final class SaveCancelButtons extends HorizontalLayout {
    public static enum ACTIONS { SAVE, CANCEL };
}
