/*
 * Contract for the main window: swapping its icon, title and body nodes, dispatching action
 * commands, and reporting login outcomes.
 */
package com.eldanex.desktop.shared;

import javafx.scene.Node;

public interface IMainFrame {
	public static enum LOGIN_STATUS {
		SUCCESS, MANUAL, FAILED
	}
	public void setNavIcon(Node node);
	public void setTitle(Node node);
	public Node getBody();
	public void setBody(Node node);
	public void handleAction(String actionCommand, Object obj) throws Exception;
}
