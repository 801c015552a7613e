/*
 * Contract every view implements: create, destroy and refresh, each given an untyped data
 * argument.
 */
package com.eldanex.desktop.shared.ui;

public interface IView {

    public void onCreate(Object data);
    public void onDestroy(Object data);
    public void refresh(Object data);
}
