/*
 * Holds one notice: caption, message and severity come from the constructor, the creation time is
 * stamped then, and details starts null.
 */
package com.eldanex.desktop.shared;

import java.util.Date;
import java.util.UUID;

public class Notification {
	public enum TYPE {ERROR, INFO, WARNING};
	public enum EVENTS {NOTIFICATION};
	public String	caption;
	public String	message;
	public TYPE type;
	public Date created=new Date();
	public String details=null;
	public Notification(String caption,String message,TYPE type) {
		super();
		this.caption=caption;
		this.message=message;
		this.type=type;
	}
	/**
	 * Returns a new random UUID on each call, so two calls on one notification give different
	 * values.
	 */
	public UUID getUID() {return UUID.randomUUID();}
}
