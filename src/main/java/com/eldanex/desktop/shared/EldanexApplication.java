/*
 * Base JavaFX application that owns the main stage and swaps FXML views into the center of one
 * BorderPane. start builds the window through loadApp, shows a loading view, runs the subclass's
 * onBeforeReady on a background thread and then onReady on the FX thread. A static instance and a
 * static key/value cache let other code reach the application and share objects across views. The
 * other methods are helpers for dialogs, popups, the wait cursor, window placement and saved
 * window geometry; most dialogs are owned by the window that getTopmostWindow picks, or by the
 * main stage when it finds none.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.PreferencesService;
import com.eldanex.desktop.shared.ui.IView;
import com.eldanex.desktop.shared.ui.popup.PopupController;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.SystemTray;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import resources.RB;

public abstract class EldanexApplication extends Application {
	/**
	 * Copy of the raw launch parameters, filled in init before start runs.
	 */
	protected String[] args;
	protected Stage stage;	
	protected Scene rootScene;		
	/**
	 * Root layout of the only scene; setView replaces its center, so it must exist (created in
	 * loadApp) before any view is set.
	 */
	BorderPane main;
	protected static	ICallback callback;
	/**
	 * Static and process-wide: one map shared by every caller, where a second put with the same
	 * key replaces the earlier value.
	 */
	private static final	Map<String, Object>		cache = new HashMap<>();	
	private static	EldanexApplication	instance;
	
	public abstract void login();
	public abstract void logout(boolean quit);
	
	/**
	 * Runs on a plain background thread from start, so it must not touch JavaFX nodes directly.
	 */
	protected abstract void onBeforeReady();
	/**
	 * Runs on the FX thread after onBeforeReady returns normally; an exception here is logged and
	 * shown with showError.
	 */
	protected abstract void onReady();	
	protected abstract String getIconResource();
	
	public static EldanexApplication getInstance(){
		return instance;
	}
	
	public EldanexApplication() throws Exception{
		super();
		// Keeps the JavaFX runtime alive when the last window is hidden, which the close handler
		// relies on when it hides the stage instead of exiting.
		Platform.setImplicitExit(false);
		instance = this;
	}
	
	public void init() throws Exception{
		super.init();
		// getRaw returns the arguments unparsed, in command-line order.
		final List<String>	arr = getParameters().getRaw();
		try{
			args = new String[arr.size()];
			for(int i=0; i<arr.size(); i++){
				args[i] = arr.get(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

	@Override
	public void start(Stage stage) throws Exception {
		this.stage = stage;		
		// Must come before setView, since loadApp creates main; without it the view would fail to
		// attach.
		loadApp();
		setView("/com/eldanex/desktop/shared/ui/loading.fxml");
		// The slow startup work runs off the FX thread so the loading view stays responsive; the
		// succeeded and failed handlers below are called back on the FX thread.
		final Task<Void>	task = new Task<Void>() {			
			@Override
			protected Void call() throws Exception {
				onBeforeReady();
				return null;
			}
		};
		task.setOnSucceeded( e ->{
			try{
				onReady();
			}catch(Exception e1){
				LogService.log("Failed to start app because " + e1.toString() + ", " +  e.getSource().getMessage(), Level.SEVERE);
				showError("Failed to start app because " + e1.toString());
			}
	    });
		// Covers onBeforeReady throwing; onReady is not called in that case.
		task.setOnFailed( e ->{
			LogService.log("Failed to start because " + e.toString() + ", " +  e.getSource().getMessage(), Level.SEVERE);
			showError("Failed to start because " + e.toString());
	    });
		final Thread	thread = new Thread(task);
		thread.start();
	}
	
	public Stage getStage(){
		return stage;
	}

	private void loadApp() throws Exception{	    
		try{
			stage.getIcons().add(new Image(getIconResource()));
		    stage.setOnCloseRequest(event -> {
		    	// Consumed so the default close never runs. The process exits while ISINITED is
		    	// false, which is also its default, or while there is no tray icon to bring the
		    	// window back; otherwise the stage is just hidden and a notification is published.
		    	event.consume();
		    	// getTrayIcons().length == 0 means no tray icon is registered, so hiding would
		    	// leave nothing to reopen the window.
		    	if(EldanexProperties.getBooleanProperty("ISINITED", false) == false || !SystemTray.isSupported() || SystemTray.getSystemTray().getTrayIcons().length == 0){
		    		Platform.exit();
		    		System.exit(0);
		    	}else{
			        stage.hide();
			        final	Map<String, String>	params = new HashMap<>();
			       	params.put(ISpace.SUBJECT, "Corvane is running in the background");
		        	params.put(ISpace.DESCRIPTION, "Click 'Quit' to close Corvane completely.");        	
		        	EventService.publish(IEvent.EVENT.NOTIFY, params);
		    	}
		    });		
			main = new BorderPane();
			rootScene = new Scene(main);
			
		    // The light theme is bound to the scene before the application's own stylesheet and
		    // style class are added.
		    JMetro jMetro = new JMetro(Style.LIGHT);
		    jMetro.setScene(rootScene);
		    
			rootScene.getStylesheets().add("/resources/styles.css");
			main.getStyleClass().add("eldanex");

			stage.setScene(rootScene);
			stage.setMinWidth(IEldanex.mainMinWidth);
			stage.setMinHeight(IEldanex.mainMinHeight);
			stage.show();
		}catch(Exception e){
			final Alert alert = new Alert(Alert.AlertType.ERROR, e.getMessage(), new ButtonType[0]);
			alert.getDialogPane().setMinWidth(600);
			alert.showAndWait();
			System.exit(0);
		}
	}

	public void centerStage(){
		final	Rectangle2D	screenSize = Screen.getPrimary().getVisualBounds();
 	    // Uses only the screen's size, not its origin; e.g. a 1920x1040 visual area and a 1000x600
 	    // stage give x=460, y=220.
 	    final	double	x = (screenSize.getWidth() - stage.getWidth()) / 2;
 	    final	double	y = (screenSize.getHeight() - stage.getHeight()) / 2;
 	    stage.setX(x);
 	    stage.setY(y);
	}
	
	public Point getCenter(){
		final	Rectangle2D	screenSize = Screen.getPrimary().getVisualBounds();
 	    final	double	x = (screenSize.getWidth() - stage.getWidth()) / 2;
 	    final	double	y = (screenSize.getHeight() - stage.getHeight()) / 2;
 	    // The halves are truncated to int, so 460.5 becomes 460.
 	    return new 	Point( (int)x, (int)y);
	}
		
	public void setView(final String fxmlPath, final Object data){
		try{
			final ViewHolder	vh = createView(fxmlPath, data);			
			main.setCenter(vh.node);
		}catch(Throwable e){
			e.printStackTrace();
		}	
	}
	
	public void setView(final String fxmlPath){
		// Passes an empty string rather than null, so an ICallback controller still receives
		// SETPARAMS in createView.
		setView(fxmlPath, "");
	}
	
	public boolean showYesNoDialog(String desc){
		boolean	confirmed = false;
		try{	
			final ButtonType yes = new ButtonType( "Yes" );
			final ButtonType no = new ButtonType( "No" );
			// Custom Yes/No buttons; only an identity match with yes below counts as confirmation,
			// so closing the window or pressing No gives false.
			final Alert alert = new Alert( Alert.AlertType.CONFIRMATION, desc, yes, no );	
			
			final Label label = new Label ( desc);
		    label.setWrapText( true );
		    alert.getDialogPane().setContent( label );
		    alert.getDialogPane().setMinWidth( 600 );			
			final Stage	alertWindow = (Stage)alert.getDialogPane().getScene().getWindow();
			alertWindow.setOnCloseRequest(event -> alertWindow.close());
			alert.setHeaderText("Please confirm");
			
			// The screen-centre position is a fallback; when a window is found, the dialog moves
			// to that window's top-left corner instead.
			final	Point	center = getCenter();
			alert.setX(center.x);
			alert.setY(center.y);
			
			
			Window	w = getTopmostWindow();
			if(w != null){
				alert.initOwner(w);
				alert.setX(w.getX());
				alert.setY(w.getY());				
			}else{
				alert.initOwner(stage);
			}
			alert.showAndWait();
			
			if(alert.getResult() == yes){
				confirmed = true;
			}
		}catch(Exception e1){
		}
		return confirmed;
	}
	
	/**
	 * Modal; blocks until the dialog closes and returns the entered text.
	 */
	public String showInputDialog(String title, String header){
		final TextInputDialog dialog = new TextInputDialog();	
		dialog.setTitle(title);
		dialog.setHeaderText(header);
		
		final	Point	center = getCenter();
		dialog.setX(center.x);
		dialog.setY(center.y);

		Window	w = getTopmostWindow();
		if(w != null){
			dialog.initOwner(w);
			dialog.setX(w.getX());
			dialog.setY(w.getY());				
		}else{
			dialog.initOwner(stage);
		}
		final Optional<String> result = dialog.showAndWait();
		return result.get();
	}	
	
	public void startWaitCursor(){
		try{
			// Both branches first reset to the default cursor and then set WAIT; off the FX thread
			// both steps are queued together with runLater, and stopWaitCursor then runs
			// synchronously because it is already on the FX thread.
			if(Platform.isFxApplicationThread()){
				stopWaitCursor();
				try{
					stage.getScene().setCursor(Cursor.WAIT);
				}catch(Exception e1){
				}
			}else{
				Platform.runLater(new Runnable(){										
					public void run(){
						stopWaitCursor();
						try{
							stage.getScene().setCursor(Cursor.WAIT);
						}catch(Exception e){
							e.printStackTrace();
						}
					}											
				});						
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}	
	}
	
	public void stopWaitCursor(){
		try{
			// A scene without a cursor change or a missing scene is ignored silently in either
			// branch.
			if(Platform.isFxApplicationThread()){
				try{
					stage.getScene().setCursor(Cursor.DEFAULT);
				}catch(Exception e1){
				}
			}else{
				Platform.runLater(new Runnable(){										
					public void run(){
						try{
							stage.getScene().setCursor(Cursor.DEFAULT);
						}catch(Exception e){
						}
					}											
				});						
			}
		}catch(Exception e1){
		}	
	}
	
	public void showPopup(String message){
		// Default width of 150 and no anchor control.
		showPopup(message, null, 150);
	}
	
	public void showPopup(String message, Node nearControl, int maxWidth){
		final   Popup	popup = new Popup();		
	    // autoFix keeps the popup on screen, and autoHide plus hideOnEscape close it on an outside
	    // click or Escape.
	    popup.setAutoFix(true);
	    popup.setAutoHide(true);
	    popup.setHideOnEscape(true);	    
	    popup.setWidth(maxWidth);	    
	    // The message reaches the shared popup view's controller through createView.
	    final ViewHolder	view = createView(PopupController.VIEW_SHARED_POPUP, message);
	    popup.getContent().add(view.node);	    
	    Window	w = getTopmostWindow(); 
	    if(w == null){
	    	popup.show(stage);	    	
	    }else{
	    	// Placed at the top-left corner of the chosen window rather than near any control.
	    	popup.show(w, w.getX(), w.getY());
	    }
	}
	
	// returns the first showing window, or the last one iterated if none is showing
	private Window getTopmostWindow(){
		Window	w = null;
		try{
			final Iterator<Window>	itr = Window.getWindows().iterator();
			while(itr.hasNext()){
				w = itr.next();
				if(w.isShowing()){
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return w;
	}
	
	public void showError(final String message){
		try{
			// Case-sensitive substring test; only messages containing exactly "license" take the
			// Upgrade variant.
			if(message.contains("license")){
				// Alerts must be built and shown on the FX thread, so each variant runs inline
				// there and is otherwise queued with runLater; the queued form returns to the
				// caller at once instead of blocking.
				if(Platform.isFxApplicationThread()){
					final ButtonType upgrade = new ButtonType( "Upgrade" , ButtonBar.ButtonData.OK_DONE);
					final Alert alert = new Alert( Alert.AlertType.ERROR );
					alert.setResult(upgrade);
					
					final Label label = new Label ( message );
				    label.setWrapText( true );
				    alert.getDialogPane().setContent( label );
				    alert.getDialogPane().setMinWidth( 600 );
				    
				    final	Point	center = getCenter();
					alert.setX(center.x);
					alert.setY(center.y);
					
					alert.setTitle("Error");
					alert.setHeaderText("Error");

					Window	w = getTopmostWindow();
					if(w != null){
						alert.initOwner(w);
						alert.setX(w.getX());
						alert.setY(w.getY());				
					}else{
						alert.initOwner(stage);
					}
					final Optional<ButtonType>	result = alert.showAndWait();
					if(result.isPresent()){
						alert.close();
					}
				}else{
					Platform.runLater(new Runnable(){										
						public void run(){
							final ButtonType upgrade = new ButtonType( "Upgrade" , ButtonBar.ButtonData.OK_DONE);
							final Alert alert = new Alert( Alert.AlertType.ERROR );
							alert.setResult(upgrade);
							
							final Label label = new Label ( message );
						    label.setWrapText( true );
						    alert.getDialogPane().setContent( label );
						    alert.getDialogPane().setMinWidth( 600 );
						    
						    final	Point	center = getCenter();
							alert.setX(center.x);
							alert.setY(center.y);

							alert.setTitle("Error");
							alert.setHeaderText("Error");
							
							Window	w = getTopmostWindow();
							if(w != null){
								alert.initOwner(w);
								alert.setX(w.getX());
								alert.setY(w.getY());				
							}else{
								alert.initOwner(stage);
							}
							final Optional<ButtonType>	result = alert.showAndWait();
							if(result.isPresent()){
								alert.close();
							}	
						}											
					});						
				}
			}else{
				// Same dialog with an Ok label for every other message.
				if(Platform.isFxApplicationThread()){
					final ButtonType ok = new ButtonType( "Ok" );
					
					final Alert	alert = new Alert( Alert.AlertType.ERROR );
					alert.setResult(ok);
					
					final Label label = new Label ( message );
				    label.setWrapText( true );
				    alert.getDialogPane().setContent( label );
				    alert.getDialogPane().setMinWidth( 600 );			
					
					alert.setTitle("Error");
					alert.setHeaderText("Error");
					
					Point	center = getCenter();
					alert.setX(center.x);
					alert.setY(center.y);
					
					Window	w = getTopmostWindow();
					if(w != null){
						alert.initOwner(w);
						alert.setX(w.getX());
						alert.setY(w.getY());				
					}else{
						alert.initOwner(stage);
					}				
					alert.showAndWait();
				}else{
					Platform.runLater(new Runnable(){										
						public void run(){
							final ButtonType ok = new ButtonType( "Ok" );
							
							final Alert	alert = new Alert( Alert.AlertType.ERROR );
							alert.setResult(ok);
							
							final Label label = new Label ( message );
						    label.setWrapText( true );
						    alert.getDialogPane().setContent( label );
						    alert.getDialogPane().setMinWidth( 600 );			
							
							alert.setTitle("Error");
							alert.setHeaderText("Error");
							Point	center = getCenter();
							alert.setX(center.x);
							alert.setY(center.y);

							Window	w = getTopmostWindow();
							if(w != null){
								alert.initOwner(w);
								alert.setX(w.getX());
								alert.setY(w.getY());				
							}else{
								alert.initOwner(stage);
							}				
							alert.showAndWait();	
						}											
					});						
				}					
			}
		}catch(Exception e1){
		}
	}

	/**
	 * No thread check here or in showWarning: callers must already be on the FX thread, since
	 * JavaFX rejects showAndWait from other threads.
	 */
	public void showInfo(final String message){
		final Alert	alert = new Alert( Alert.AlertType.INFORMATION );
		final Label label = new Label ( message );
	    label.setWrapText( true );
	    alert.getDialogPane().setContent( label );
	    alert.getDialogPane().setMinWidth( 600 );			
		Point	center = getCenter();
		alert.setX(center.x);
		alert.setY(center.y);	
		
		Window	w = getTopmostWindow();
		if(w != null){
			alert.initOwner(w);
			alert.setX(w.getX());
			alert.setY(w.getY());				
		}else{
			alert.initOwner(stage);
		}
		alert.showAndWait();
	}

	public void showWarning(final String message){
		final Alert	alert = new Alert( Alert.AlertType.WARNING );
		final Label label = new Label( message );
	    label.setWrapText( true );
	    alert.getDialogPane().setContent( label );
	    alert.getDialogPane().setMinWidth( 600 );

		final Point	center = getCenter();
		alert.setX(center.x);
		alert.setY(center.y);
		final Window	w = getTopmostWindow();
		if(w != null){
			alert.initOwner(w);
			alert.setX(w.getX());
			alert.setY(w.getY());				
		}else{
			alert.initOwner(stage);
		}
		alert.showAndWait();
	}
	
	/**
	 * The wait cursor is set only for the browse call itself; a failure is reported through
	 * showError, which takes care of threading.
	 */
	public void openURI(final URI uri){	
		try{
			startWaitCursor();
			Desktop.getDesktop().browse(uri);
		}catch(Exception e){
			showError("Unable to open because " + e.getMessage());
		}finally{
			stopWaitCursor();
		}
	}
	
	public void showHelpPageFromRightSideMenu(){
		// Queued on the FX thread so the cursor calls and any error dialog run there.
		Platform.runLater(new Runnable(){									
			public void run(){
				startWaitCursor();
				try{
					openURI(new URI("https://help.corvane.example/portable"));
				}catch(Exception e){
				}finally{
					stopWaitCursor();
				}
			}
		});		
	}
	
	public static ViewHolder createView(String fxmlPath, Object data){
		Parent  node = null;
		Object	controller = null;
		try{
			// Resolves the path as a classpath resource next to this class and gives FXML the
			// global resource bundle for %key lookups.
			final FXMLLoader loader = new FXMLLoader(EldanexApplication.class.getResource(fxmlPath), RB.getGlobalResourceBundle());
			node	    = loader.load();
			controller    = loader.getController();
			
			if(controller != null){
				// The controller is stored as the root node's user data so code holding only the
				// node can get it back.
				node.setUserData(controller);
				// IView takes precedence: such a controller receives onCreate even when data is
				// null, while a plain ICallback controller is sent SETPARAMS only for non-null
				// data.
				if(controller instanceof IView){
					IView.class.cast(controller).onCreate(data);
				}else if(controller instanceof ICallback){
					if(data != null){
						ICallback.class.cast(controller).handleEvent(IUIEvent.EVENT.SETPARAMS, data);
					}
				}
			}
		}catch(Throwable e){
			LogService.log("failed to create view: " + fxmlPath + ", err:" + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}	
		return new ViewHolder(node, controller);
	}	
	
	public static Bounds getBounds(Node n){
        final	Bounds 		bounds = n.getBoundsInLocal();
        // JavaFX returns null here when the node is not in a scene shown in a window.
        return n.localToScreen(bounds);
	} 
	
	/**
	 * Blocks until the dialog closes, then returns the holder, whose dialog field is set; returns
	 * null if setup throws.
	 */
	public ViewHolder showViewInDialog(final String viewName, Object data, String title, String desc, boolean showOkButton, ICallback callback){
		try{
			final ViewHolder view = createView(viewName, data);
			
			final Dialog	dialog = new Dialog();
			view.dialog = dialog;
			dialog.initOwner(stage);
			dialog.getDialogPane().setContent(view.node);
		    final Window	window = dialog.getDialogPane().getScene().getWindow();
		    // Closing through the window and pressing OK both hide it and send VIEW_CLOSED to the
		    // callback parameter (not the static field), with a single space as data.
		    window.setOnCloseRequest(event -> {
		    	window.hide();
		    	if(callback != null){
		    		callback.handleEvent(IUIEvent.EVENT.VIEW_CLOSED, " ");
		    	}
		    });
		    
			dialog.setTitle(title);
			dialog.setHeaderText(desc);
			dialog.setResizable(true);
			
			if(showOkButton){
				dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK);	
				final Button	okButton = (Button)dialog.getDialogPane().lookupButton(ButtonType.OK);
				okButton.setOnAction(event -> {
					window.hide();
			    	if(callback != null){
			    		callback.handleEvent(IUIEvent.EVENT.VIEW_CLOSED, " ");
			    	}
				});
			}
			
			// Sized 60 smaller than the main stage and offset 15 right and 10 down; e.g. a
			// 1200x800 stage at (100,50) gives a 1140x740 pane at (115,60).
			double	height = stage.getHeight();
			double	width = stage.getWidth();
			height -= 60;
			width -= 60;
			dialog.getDialogPane().setPrefHeight(height);
			dialog.getDialogPane().setPrefWidth(width);
				
			double	x = stage.getX();
			double	y = stage.getY();
			x += 15;
			y += 10;	    				
			dialog.setX(x);
			dialog.setY(y);
			
			dialog.showAndWait();
			return view;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	protected void applyPrefDimensions(){
		// Sizes are stored as integers but parsed as doubles; an unparsable value is not caught
		// here and propagates to the caller.
		double	width = Double.parseDouble(PreferencesService.getPref("framesizewidth", Double.toString(IEldanex.mainWidth)));
		double	height = Double.parseDouble(PreferencesService.getPref("framesizeheight", Double.toString(IEldanex.mainHeight)));
		// Zero or negative saved sizes fall back to the built-in defaults.
		if(height <= 0){
			height = IEldanex.mainHeight;
		}
		if(width <= 0){
			width = IEldanex.mainWidth;
		}
		stage.setHeight(height);
		stage.setWidth(width);
		
		int	x = 0, y = 0;
		try{
			x = Integer.parseInt(PreferencesService.getPref("framelocationx", "0"));
			y = Integer.parseInt(PreferencesService.getPref("framelocationy", "0"));
		}catch(Exception e){
		}
		// Both coordinates reset together: a saved (-8, 200) becomes (0, 0), which also means a
		// window saved exactly on the left or top edge comes back at the origin.
		if(x <= 0 || y <= 0){
			x = 0;
			y = 0;
		}
		stage.setX(x);
		stage.setY(y);
	}
		
	public void savePrefDimensions(){
		// Keys match those read by applyPrefDimensions; values are truncated to int, and save
		// persists them.
		PreferencesService.setPref("framesizewidth", Integer.toString((int)stage.getWidth()));
		PreferencesService.setPref("framesizeheight", Integer.toString((int)stage.getHeight()));
		PreferencesService.setPref("framelocationx", Integer.toString((int)stage.getX()));
		PreferencesService.setPref("framelocationy", Integer.toString((int)stage.getY()));
		PreferencesService.save();
	}
	
	public void setTitle(String title){
		stage.setTitle(title);
	}
	
	public void maximizeScreen(){
		// Sets the stage to the primary screen's visual bounds before maximizing, so the restored
		// size matches the screen area.
		Platform.runLater(() -> {
			Screen screen = Screen.getPrimary();
			Rectangle2D bounds = screen.getVisualBounds();
	
			stage.setX(bounds.getMinX());
			stage.setY(bounds.getMinY());
			stage.setWidth(bounds.getWidth());
			stage.setHeight(bounds.getHeight());
			stage.setMaximized(true);
		});
	}
		
	/**
	 * Static, so it needs no instance and may be called before start.
	 */
	public static void setCacheObject(final String key, final Object data){
		cache.put(key, data);
	}
	
	public static Object getCacheObject(final String key){
		return cache.get(key);
	}	
	
	/**
	 * Must run on the FX thread because it ends with showInfo; any failure, including the
	 * clipboard one, is swallowed.
	 */
	public void copyToClipboard(String	text){
		try{
			final Clipboard 		clipboard = Clipboard.getSystemClipboard();
			final ClipboardContent	content = new ClipboardContent();
			content.putString(text);
			clipboard.setContent(content);
			this.showInfo("Device id copied to clipboard.");
		}catch(Exception e){
		}
	}	
}
