/*
 * Puts the app in the system tray and turns core events into tray balloons. The constructor builds
 * the icon and a two-item menu. Clicking the icon or "Bring to front" reshows the JavaFX stage,
 * and "Quit" logs out through EldanexApplication. The callback field maps each IEvent to a caption
 * and text. setNotfn then moves the display onto the FX application thread, where _setNotfn maps
 * the severity to a TrayIcon type. close removes the callback from NOTIFY events and ends the
 * JavaFX platform.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.StringUtil;
import com.eldanex.base.util.Xfer;
import com.eldanex.core.service.IService;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.stage.Stage;

import javax.swing.AbstractAction;

public class SystemTrayHelper {
	/**
	 * Stays null when the tray is unsupported or when construction throws before the icon is
	 * built.
	 */
	private TrayIcon	trayIcon;
	private Stage stage;
	private IService service;
	
	public SystemTrayHelper(final Stage stage,IService service) {
		this.stage=stage;
		this.service=service;
		try {
			Toolkit.getDefaultToolkit();
			// Without tray support the constructor returns early, leaving no icon and no menu.
			if(!SystemTray.isSupported()) {
				LogService.log("System does not support tray", Level.SEVERE);
				return;
			}
			PopupMenu popup = new PopupMenu();
			Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/icons/logo48.png"));
			
			trayIcon = new TrayIcon(image, "Eldanex", popup);
			// Scales the logo image to the tray's icon size.
			trayIcon.setImageAutoSize(true);

			final SystemTray tray = SystemTray.getSystemTray();

			MenuItem bring_to_front_menuitem = new MenuItem("Bring to front");
			popup.add(bring_to_front_menuitem);
			bring_to_front_menuitem.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					bringToFront();
				}
			});
			MenuItem quit_menuitem = new MenuItem("Quit");
			popup.add(quit_menuitem);
			quit_menuitem.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Passes true here, while the forced-logout events below pass false.
					EldanexApplication.getInstance().logout(true);
				}
			});
			trayIcon.setPopupMenu(popup);
			trayIcon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					bringToFront();
				}
			});
			try {
				tray.add(trayIcon);
			} catch(AWTException e) {
				e.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (System.getProperty("os.name").contains("ind")) {
		}
	}
	public void close() {
		// Removes only the NOTIFY subscription for this callback, then exits the JavaFX platform.
		EventService.unSubscribe(IEvent.EVENT.NOTIFY, callback);
		Platform.exit();
	}
	private void bringToFront() {
		// Stage calls are queued on the FX thread with runLater because the tray listeners fire on
		// the AWT event thread.
		try {
			Platform.runLater(() -> {
				stage.show();
				stage.requestFocus();
				stage.toFront();
			});
		}catch(Throwable e) {e.printStackTrace();}
	}
	/**
	 * Only requests focus, without show or toFront, so a hidden stage stays hidden.
	 */
	private void bringToFrontFocus() {
		Platform.runLater(
				new Runnable(){@Override public void run() {stage.requestFocus();}}
		);
	}
	/**
	 * Runs _setNotfn directly when already on the FX thread and queues it otherwise; without tray
	 * support it only logs the caption and message.
	 */
	public void setNotfn(final String caption,final String message,final Notification.TYPE type) {
		try {
			if (SystemTray.isSupported()) {
				if(Platform.isFxApplicationThread()) {
					_setNotfn(caption,message,type);
				}
				else {
					Platform.runLater(
							new Runnable(){
								@Override
								public void run() {
									_setNotfn(caption,message,type);
								}
							}
					);
				}
			}
			else
				LogService.log("systray notifications not supported.message:"+caption+", "+message, Level.WARNING);
		}catch(Throwable e) {e.printStackTrace();}
	}
	/**
	 * Maps the notice severity to the matching TrayIcon type, defaulting to INFO; any exception
	 * from displaying the message is dropped silently.
	 */
	private void _setNotfn(String caption,String message,Notification.TYPE _type) {
		try {
			Notification notfn=new Notification(caption, message, _type);
			TrayIcon.MessageType type = TrayIcon.MessageType.INFO;
			switch (notfn.type) {
			case ERROR:
				type=TrayIcon.MessageType.ERROR;
				break;
			case INFO:
				type=TrayIcon.MessageType.INFO;
				break;
			case WARNING:
				type=TrayIcon.MessageType.WARNING;
				break;
			}
			
			trayIcon.displayMessage(notfn.caption, notfn.message, type);
		}catch(Throwable e) {
		}
	}
	/**
	 * The outer catch swallows any exception inside the handler, so a bad payload never propagates
	 * to the caller of handleEvent.
	 */
	ICallback<IEvent.EVENT, Object> callback=new ICallback<IEvent.EVENT, Object>() {
		@Override
		public void handleEvent(IEvent.EVENT event, Object arg) {
			try {
				switch (event) {
				case FILERECEIVED:
					bringToFrontFocus();
					Xfer xfer_r = Xfer.class.cast(arg);
					setNotfn("File received", xfer_r.filename+
							" received from "+ service.getContactsService().getFirstName(xfer_r.from),Notification.TYPE.INFO);
					break;
				case FILESENT:
					Xfer xfer_s=Xfer.class.cast(arg);
					// If the thumbnails directory lookup fails, thumbnailDirPath stays an empty
					// string, startsWith is then true for every path, and no FILESENT notice is
					// shown.
					File thumbnailsDir = null;
					try {
						thumbnailsDir = DownloadService.getThumbnailsDir();
					}catch(Exception e) {}
					String thumbnailDirPath = "";
					if(thumbnailsDir != null) {
						thumbnailDirPath = thumbnailsDir.getAbsolutePath();
					}
					// Files under the thumbnails directory are skipped, so thumbnail transfers
					// raise no notice.
					if(!xfer_s.file.getAbsolutePath().startsWith(thumbnailDirPath)) {
						// When sender and recipient match, the notice shows contactIP rather than
						// a first name.
						if(xfer_s.from.equalsIgnoreCase(xfer_s.to)) {
							setNotfn("File sent",
									xfer_s.filename+" sent to "+xfer_s.contactIP, Notification.TYPE.INFO);
						} else {
							setNotfn("File sent", xfer_s.filename+
									" sent to "+ service.getContactsService().getFirstName(xfer_s.to),Notification.TYPE.INFO);
						}
					}
					break;
				case QUOTAFINISHED:
					setNotfn("License limit reached", service.getLicenseService().getLicenseOverMessage(),Notification.TYPE.WARNING);
					break;
				case MESSAGE:
					@SuppressWarnings("unchecked")
					Map<String, String> vals = (Map<String, String>) arg;
					// Notifies only for a non-empty description whose FLOW is "0", the string form
					// of byte 0; the text is shortened to 100 characters.
					if (!vals.get(IMessage.DESCRIPTION).isEmpty() && vals.get(IMessage.FLOW).equalsIgnoreCase(Byte.toString((byte) 0))) {
						bringToFrontFocus();
						setNotfn("Chat", service.getContactsService().getFirstName(vals.get(IUser.USERID))+ " says "+ new StringUtil().shorten(vals.get(IMessage.DESCRIPTION), 100),Notification.TYPE.INFO);
					}
					break;
				case PENDINGCONNECTION:
					try {
						@SuppressWarnings("unchecked")
						Map<String, String> contact=Map.class.cast(arg);
						// The notice text is the raw user id, not a first name.
						setNotfn("Pending connection requests", contact.get(IUser.USERID),Notification.TYPE.INFO);
					} catch (Exception e) {
					}
					break;
				case WEBDROPDISABLED:
					if(arg!=null)
						setNotfn("Web Drop disabled", arg.toString(),Notification.TYPE.ERROR);
					break;
				case PROBLEM:
					if(arg!=null)
						setNotfn("Problem", arg.toString(),Notification.TYPE.ERROR);
					break;
				// Shows the error before logging out with false, the same logout that FORCELOGOUT
				// performs.
				case ACCOUNTDEACTIVATED:
					EldanexApplication.getInstance().showError("Account has been deactivated");
					EldanexApplication.getInstance().logout(false);
					break;
				case FORCELOGOUT:
					EldanexApplication.getInstance().logout(false);
					break;
				case NOTIFY:
					try {
						String subject="";
						String desc="";
						// A Map payload supplies the subject and description; any other payload
						// uses the event name NOTIFY as the subject and its toString as the text.
						if(arg instanceof Map) {
							@SuppressWarnings("unchecked")
							Map<String, String> _arg=(Map<String, String>) arg;
							desc=_arg.get(ISpace.DESCRIPTION).toString();
							subject=_arg.get(ISpace.SUBJECT).toString();
						}
						else {
							subject=event.name();
							desc=arg.toString();
						}
						// HTML is stripped before shortening to 100 characters; if either step
						// throws, the unprocessed text is kept.
						try {
							StringUtil su = new StringUtil();
							desc=su.shorten(su.stripHTML(desc), 100);
						}catch(Exception e) {}
						// Guards against a null result from the string helpers before display.
						if(desc==null)
							desc="";
						setNotfn(subject, desc,Notification.TYPE.INFO);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				} catch (Exception e) {
				}
			}
		};
}
