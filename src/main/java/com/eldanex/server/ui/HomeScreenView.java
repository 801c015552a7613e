package com.eldanex.server.ui;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.core.service.IService;
import com.eldanex.vaadin.BaseResponsiveApp;
import com.eldanex.vaadin.GridView;
import com.eldanex.vaadin.IWebApp;
import com.eldanex.vaadin.TextInputDialog;
import com.vaadin.ui.Notification;

import java.util.LinkedHashMap;
import java.util.logging.Level;

/**
 * The server's home view after the web login: the logo, the right menu with Logout and the
 * devices the core knows.
 */
@SuppressWarnings("deprecation")
public class HomeScreenView extends BaseResponsiveApp {
	
	private final long accountId;
	private final IWebApp app;
	private final IService service;
	
	public HomeScreenView(long accountId, IWebApp app, IService service) {
		this.accountId = accountId;
		this.app = app;
		this.service = service;
	}
	
	/**
	 * Sets the logo and the menus; the right menu's title stays as the caller set it.
	 */
	public void setupApp() {
		setupApp(null);
	}
	
	@Override
	public void setupModuleMenu() {
	}
	
	@Override
	public void setupRightHandMenu() {
		getResponsiveApp().addRightMenuItem("logout", "Logout", null, item -> app.logout("/b6"));
	}
	
	/**
	 * Shows every device the core knows in a grid in the main column.
	 */
	public void refreshDevices() {
		LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
		columns.put("User", IUser.USERID);
		columns.put("Device", IUser.DEVICENAME);
		columns.put("Device ID", IUser.DEVICEID);
		GridView devicesGrid = new GridView(columns);
		devicesGrid.setItemsAsMap(service.getContactsService().getDevices(true));
		getResponsiveApp().setContent(devicesGrid);
	}
	
	/**
	 * Has the cloud send a verification code to the signed-in user and asks for it; the right code
	 * opens the home view, a wrong one is refused and asked for again.
	 */
	public void showMFAVerification() throws Exception {
		String userId = (String)app.getSessionAttribute(IUser.USERID);
		String code = NetworkService.createVerificationCode(userId);
		if(code == null) LogService.log("no verification code for "+userId+", account "+accountId, Level.SEVERE);
		
		TextInputDialog dialog = new TextInputDialog("Enter the verification code sent to "+userId, false, false, false);
		dialog.setCallback((event, value) ->
		{
			if(code != null && value != null && code.equals(value.trim()))
			{
				dialog.close();
				setupApp();
				refreshDevices();
			}
			else
			{
				Notification.show("Invalid verification code", Notification.Type.ERROR_MESSAGE);
			}
		});
		app.getApplication().addWindow(dialog);
	}
}
