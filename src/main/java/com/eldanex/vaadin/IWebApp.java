package com.eldanex.vaadin;

import com.eldanex.common.user.AccountBean;
import com.vaadin.ui.UI;

import java.io.File;
import java.util.Collection;

/**
 * A web application as the components see it: the visitor, the page parameters, cookies,
 * session attributes, sign-in and the pages it opens.
 */
public interface IWebApp {

	/** Keys of the visitor data kept in the HTTP session. */
	public static enum VISITOR {
		IP, UA, REFERER, UID, COOKIESALLOWED
	}

	/** Keys of the page data kept among the parameters. */
	public static enum PAGE {
		DOMAIN, URL
	}

	public boolean isSignedIn();

	/** All values of a page or request parameter, or null. */
	public Collection<String> getParam(String name);

	public String getParamFirstValue(String name);

	public UI getApplication();

	/** Whether the browser can drop files by HTML5 drag and drop. */
	public boolean hasHTML5DnD();

	public String getUserIPAddress();

	public String getVisitorUA();

	/** The visitor's lasting id: the "vuid" cookie, or one made from address and user agent. */
	public String getVisitorID();

	public String getReferer();

	public void setCookie(String key, String value);

	/** The value of the cookie sent with the current request, or null. */
	public String getCookie(String key);

	public Object getSessionAttribute(String key);

	/** Sets a session attribute; null removes it. */
	public void setSessionAttribute(String key, Object value);

	public String getApplicationName();

	public String getCurrentURL();

	public String getDomain();

	public void openFile(File file);

	public void openPage(String url);

	public void openPage(String url, String target);

	public void printSessionSize();

	public AccountBean getCurrentUser();

	/** Closes the application and its session, then opens redirectURL when not null. */
	public void logout(String redirectURL);

	public void showSpinner();

	public void hideSpinner();
}
