/*
 * Runs the whole server startup inside the constructor, with all settings kept in the static
 * `EldanexProperties` store. It merges the given args into the stored settings and sets up file
 * logging. It then decides whether the install is "inited": if so it reloads the saved settings,
 * otherwise it backs up the settings file and rewrites it from args. Next it may start Jetty, with
 * a WAR at "/b6" and subclass servlets at "/b4", and polls a local ping URL for up to 30 seconds,
 * exiting the JVM if that fails. For an inited install it then checks required properties, logs
 * in, and registers updater and forced-logout handlers before calling `doInit` and `onReady`.
 * Because the subclass hooks run from this constructor, subclass field initializers have not yet
 * run when they are called.
 */
package com.eldanex.server.main;

import com.eldanex.autoupdater.AbstractAutoUpdaterService;
import com.eldanex.autoupdater.AutoUpdaterService;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.webapp.WebAppContext;

public abstract class EldanexServer 
{
	
	/**
	 * Stays null when STARTJETTY is false.
	 */
	private Server jettyServer;
	private ContextHandlerCollection handlers;
	
	/**
	 * Set before `jettyServer.start()` runs, so it means Jetty was configured, not that it is
	 * listening.
	 */
	private boolean jettyStarted = false;
	private boolean serviceStarted = false;

	private String os;
	private WebAppContext webApp;
	/**
	 * Package-private so the subclass can read it; replaced by the STARTJETTY value when that key
	 * is present.
	 */
	boolean startJetty = true;
	/**
	 * Becomes true only after `onReady` returns without throwing.
	 */
	private boolean ready = false;
	
	/**
	 * Called once, before Jetty starts, and only when Jetty is started here.
	 */
	public abstract void loadServlets(ServletHandler servletHandler) throws Exception;
	public abstract void doInit() throws Exception;
	public abstract void onReady() throws Exception;
	
	/**********************************************************************************************************************************************/
	
	protected EldanexServer(Map<String, String> args) throws Exception
	{
		os = System.getProperty("os.name");
		
		// The caller's map is cleared and refilled below, so it ends up holding the merged
		// property set.
		if(args == null) args = new HashMap<String, String>();
		
		// The settings file as it was before args are merged and saved over it: the backup below.
		byte[] settingsBefore = EldanexProperties.loadFromArgs(args);
		
		String root;
		if((root = EldanexProperties.getProperty(IPreferences.INSTALLDIR)) == null || root.isEmpty())
		{
			root = (new File("")).getAbsolutePath();
		}
		
		File logDir = new File(root, "logs");
		logDir.mkdirs();
		LogService.setLogger(logDir, "eldanex", IEldanex.defaultLevel);
				
		// `parseBoolean` turns any value other than a case-insensitive "true" into "false", so
		// ISINITED is stored only as true or false.
		try{if(EldanexProperties.hasProperty("ISINITED")) EldanexProperties.setProperty("ISINITED", Boolean.parseBoolean(EldanexProperties.getProperty("ISINITED"))+"");}catch(Exception e){EldanexProperties.setProperty("ISINITED", false+"");}
		
		LogService.log("EldanexProperties.args:"+EldanexProperties.withoutSecrets(args)+"\n"
		+ ">props:"+EldanexProperties.withoutSecrets(EldanexProperties.getProperties()), Level.WARNING);
		
		// From here on, `args` mirrors every stored property, not just what was passed in.
		args.clear();
		args.putAll(EldanexProperties.propertiesToMap());
		
		//mark as inited when all needed properties are present
		{
			// Inited needs four checks to pass: the data dir exists, the system dir exists, a pc
			// file exists and HTTPPORT parses to a positive number.
			if(!isInited())
			{
				boolean downloadPath = false;
				boolean systemPath = false;
				boolean httpPort = false;
				boolean pcFileRead = false;
				
				try
				{
					File f;
					if((f = DownloadService.getDataDir()) != null)
					{
						f.mkdirs();
						// `mkdirs` may fail silently, so existence is checked afterwards.
						if(f.exists()) downloadPath = true;
					}
					
				}
				catch(Exception e)
				{
					LogService.log("Issue with download path. path:"+DownloadService.getDataDir()+", error:"+e.getMessage(), Level.SEVERE);
				}
				
				try
				{
					File f;
					if((f = DownloadService.getSystemDirectory()) != null)
					{
						f.mkdirs();
						if(f.exists()) systemPath = true;
					}
					
				}
				catch(Exception e)
				{
					LogService.log("Issue with system path. path:"+DownloadService.getSystemDirectory()+", error:"+e.getMessage(), Level.SEVERE);
				}
				
				try
				{
					// A missing PCFILE value makes `new File(null)` throw a
					// `NullPointerException`, which is swallowed and leaves the flag false.
					if((new File(EldanexProperties.getProperty("PCFILE"))).exists())
					{
						pcFileRead = true;
					}
				}
				catch(Exception e)
				{}
				
				try
				{
					// The lowercase "pcfile" key is tried only when both directories are usable.
					if(downloadPath && systemPath && !pcFileRead)
					{
						if((new File(EldanexProperties.getProperty("pcfile"))).exists())
						{
							pcFileRead = true;
						}
					}
				}
				catch(Exception e)
				{}
				
				try
				{
					// A missing, non-numeric, zero or negative port leaves the install uninited.
					// For example, "0" fails this check.
					if(Integer.parseInt(EldanexProperties.getProperty(INetwork.HTTPPORT)) > 0)
					{
						httpPort = true;
					}
				}
				catch(Exception e)
				{}
				
				if(downloadPath && systemPath && pcFileRead && httpPort)
				{
					EldanexProperties.setProperty("ISINITED", true+"");
					EldanexProperties.save();
					LogService.log("marking as inited as all needed props are present", Level.WARNING);
				}
			}
		}

		if(isInited())
		{
			// REALSYSTEMPATH, when present, replaces SYSTEMPATH in both `args` and the properties.
			if(EldanexProperties.hasProperty("REALSYSTEMPATH"))
			{
				args.put(IPreferences.SYSTEMPATH, EldanexProperties.getProperty("REALSYSTEMPATH"));
				EldanexProperties.setProperty(IPreferences.SYSTEMPATH, EldanexProperties.getProperty("REALSYSTEMPATH"));
			}
			
			EldanexProperties.load();
			// Refreshes `args` from the reloaded settings.
			args.putAll(EldanexProperties.propertiesToMap());
			LogService.log("already inited.props:"+EldanexProperties.withoutSecrets(EldanexProperties.getProperties()), Level.WARNING);
		}
		else
		{
			try
			{
				// When not inited, the file as it was before this start is backed up under a
				// timestamped name. It is then wiped and rewritten from args alone.
				if(settingsBefore != null) Files.write(new File(EldanexProperties.getFile().getParentFile(), "eldanex.properties."+System.currentTimeMillis()+".bak").toPath(), settingsBefore);
			}
			catch(Exception e)
			{
				LogService.log("EXPN.failed creating backup:"+EldanexProperties.withoutSecrets(EldanexProperties.getProperties())+", err:"+e.getMessage()+"\n>"+LogService.getCallTrace(10), Level.SEVERE);
			}
			
			// Runs whether or not the backup above succeeded.
			EldanexProperties.getProperties().clear();
			EldanexProperties.delete();
			
			EldanexProperties.getProperties().putAll(args);
			
			EldanexProperties.save();
			LogService.log("not inited.props:"+EldanexProperties.withoutSecrets(EldanexProperties.getProperties())+". Eldanex system needs to be config again", Level.WARNING);
		}
		
		try
		{
			{
				// Any value other than "true" disables Jetty.
				if(args.containsKey("STARTJETTY"))
					startJetty = Boolean.parseBoolean(args.get("STARTJETTY"));
			}
		}
		catch(Exception e)
		{}
		
		if(startJetty)
		{
			jettyStarted = true;
			// A missing or non-numeric HTTPPORT throws here and aborts construction.
			jettyServer = new Server(Integer.parseInt(args.get(INetwork.HTTPPORT)));
			
			handlers = new ContextHandlerCollection();
			
			jettyServer.setHandler(handlers);
			
			webApp = new WebAppContext();
	        webApp.setContextPath("/b6");
	        String path;
	        if((path = args.get(IPreferences.INSTALLDIR)) == null || path.isEmpty())
	        {
	        	path = new File("").getAbsolutePath();
	        	args.put(IPreferences.INSTALLDIR, path);
	        	LogService.log("!install path not found in props. setting to "+path, Level.WARNING);
	        }
	        
	        File warFile;
	        // Looks for the WAR under INSTALLDIR first and then under the working directory. The
	        // fallback rewrites INSTALLDIR in `args` only, not in the properties.
	        if((warFile = new File(path, "eldanex.server.war")).exists() && warFile.length() > 0)
	        {
	        	
	        }
	        else
	        {
	        	path = new File("").getAbsolutePath();
	        	args.put(IPreferences.INSTALLDIR, path);
	        	warFile = new File(path, "eldanex.server.war");
	        	LogService.log("startJetty. war file does not exist. setting installPath to "+path, Level.WARNING);
	        }
	        
	        if(warFile.exists() && warFile.length() > 0)
	        {
	        	
	        }
	        else
	        {
	        	LogService.log("No war file found at location "+path, Level.SEVERE);
	        	// The exception has no message, so the caller logs null as the reason.
	        	throw new Exception();
	        }
	        
	        // Jetty serves the WAR in place without unpacking it.
	        webApp.setExtractWAR(false);
	        webApp.setWar(warFile.getAbsolutePath());

	        handlers.addHandler(webApp);
	        
	        // Session-enabled context whose servlet handler receives the subclass mappings.
	        ServletContextHandler v1Handler = new ServletContextHandler(handlers, "/b4", ServletContextHandler.SESSIONS);
	        ServletHandler servletHandler = v1Handler.getServletHandler();
	        
	        loadServlets(servletHandler);
	        
	        jettyServer.start();
	    }
		
		//wait for jetty server to come up before logging in
		boolean available = false;
		// The ping is sent even when Jetty was not started here. The reply must contain "Eldanex".
		String targetURL = "http://127.0.0.1:"+getPort()+"/b6/rdx?ping=true";
		{
			// `timeOut` grows by 5000 before each attempt. Attempts run at 5000, 10000 … 30000,
			// which makes six tries with a 5-second sleep between them and no sleep after the
			// last.
			long timeOut = 0;
			AtomicBoolean wait = new AtomicBoolean(true);
			
			while(wait.get())
			{
				timeOut += 5000;
				try
				{
					LogService.log("waiting for server to be avail at url:"+targetURL+", time:"+timeOut, Level.WARNING);
					
					// Each request uses a timeout of 5000. Any exception counts as a failed
					// attempt.
					if(NetworkService.get(targetURL, new HashMap<String, String>(), new HashMap<String, String>(), 5000, INetwork.TRANSPORT.HUC).contains("Eldanex"))
					{
						available = true;
						wait.set(false);
						break;
					}
				}
				catch(Throwable e)
				{
					LogService.log("EXPN.server unavailable:"+e.getMessage(), Level.WARNING);	
				}
				
				if(timeOut >= 30000)
				{
					LogService.log("!!timeout exceeded:"+timeOut, Level.WARNING);
					wait.set(false);
					break;
				}
				
				Thread.sleep(5000);
			}
		}
			
		if(!available)
		{
			LogService.log("failed to start server:"+targetURL, Level.SEVERE);
			// Exits even when test mode is set.
			System.exit(1);
		}
		else
		{
			LogService.log("server is available at:"+targetURL, Level.WARNING);
		}
        
        if(isInited())
        {
        	// checkProperty stops Jetty and throws, so a missing or empty value aborts the
        	// constructor.
        	checkProperty(IPreferences.INSTALLTYPE);
        	checkProperty(IPreferences.INSTALLDIR);
			
			if(isInited())
			{
	        	// INSTALLTYPE is matched against the SERVER enum name ignoring case. Only SERVER
	        	// installs also need the repository and user credentials.
	        	if(EldanexProperties.getProperty(IPreferences.INSTALLTYPE).equalsIgnoreCase(IEldanex.INSTALL_TYPE.SERVER.name()))
				{
					checkProperty("JCR_WORKSPACE");
					checkProperty("JCR_ADMINID");
					checkProperty("JCR_ADMINPASSWORD");
					checkProperty("JCR_STANDALONE");
					
					checkProperty(IUser.USERID);
					checkProperty(IUser.PASSWORD);					
				}
				
				checkProperty(IPreferences.SYSTEMPATH);
				checkProperty(IPreferences.DOWNLOADPATH);
			}
			
	        // Login happens only after every required property has passed `checkProperty`.
	        EldanexServerService.login();
	        
	        // Every install type except SERVER_MANAGED gets the auto updater.
	        if(NetworkService.getInstallType() != IEldanex.INSTALL_TYPE.SERVER_MANAGED)
	        {
	        	AutoUpdaterService.getInstance(EldanexServerService.getInstance().getCoreService());
	        	LogService.log("Auto updater was registered. Install type:"+NetworkService.getInstallType(), Level.WARNING);
	        }
	        else
	        {
	        	LogService.log("EXPN. Auto updater was not registered. Install type:"+NetworkService.getInstallType(), Level.SEVERE);
	        }
	        
	        // Any failure while registering the update-protocol handler is ignored.
	        try{EldanexServerService.getInstance().getCoreService().getMessageService().setProtocolHandler(AbstractAutoUpdaterService.UPDATE_PROTOCOL, new UpdateMessageHandler(EldanexServerService.getInstance().getCoreService()));}catch(Exception e){}
	        
	        try
	        {
	        	String testMode;
				// The `stopServer` handler is subscribed only outside test mode.
				if((testMode = System.getProperty("eldanex.testMode")) == null || testMode.trim().isEmpty())
				{
			        EventService.subscribe(IEvent.EVENT.FORCELOGOUT, (event, status) ->
			        {
						LogService.log("logout command received", Level.WARNING);
						stopServer();
					});
				}
        	}
	        catch(Exception e)
	        {
	        	
	        }
	        
	        // Subscribed in every mode, in addition to the handler above. It goes through the
	        // static `stop`, which acts on the subclass's static instance.
	        EventService.subscribe(IEvent.EVENT.FORCELOGOUT, (event, status) ->
	        {
				LogService.log("logout command received\n"+status, Level.WARNING);
				EldanexOnPremServer.stop(new String[0]);
			});
		}
		else
		{
			LogService.log("not logging in because service is not inited", Level.WARNING);
		}
		
		try 
		{
			doInit();
			
			// `join` blocks until Jetty stops, so it runs on its own thread and leaves the
			// constructor free to continue.
			if(startJetty)
				new Thread(new Runnable()
				{
					public void run()
					{
						try 
						{
							jettyServer.join();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							
							stopServer();
						}
					}
				}).start();
		}
		catch (Exception e) 
		{
			// In test mode `stopServer` returns, so the constructor still goes on to `onReady`.
			e.printStackTrace();
			stopServer();
		}
		
		// An exception here escapes the constructor and leaves `ready` false.
		onReady();
		
		LogService.log(">>>> EldanexServer started with properties:"+EldanexProperties.withoutSecrets(EldanexProperties.getProperties()), Level.WARNING);
		
		ready = true;
	}
	
	/**********************************************************************************************************************************************/
	
	public boolean isReady()
	{
		return ready;
	}
	
	/**********************************************************************************************************************************************/
	
	private void checkProperty(String propName) throws Exception
	{
		String value;
		// An empty value is rejected like null, and both give the same message. Jetty, started
		// before the checks, is stopped first.
		if((value = EldanexProperties.getProperty(propName)) == null || value.toString().isEmpty())
		{
			if(jettyServer != null) jettyServer.stop();
			throw new Exception(propName +" is null");
		}
	}
	
	/**********************************************************************************************************************************************/
	
	public void stopServer()
	{
		// Logs out first, then stops Jetty in `finally` so that Jetty is stopped even if logout
		// fails. After that it exits the JVM unless test mode is set.
		try
		{
			LogService.log("stopping service.logout start", Level.WARNING);
			EldanexServerService.getInstance().logout();
			LogService.log("stopping service.logout done", Level.WARNING);
		}
		catch(Exception e)
		{
			LogService.log("stopping service.logout failed because "+e.getMessage(), Level.SEVERE);
		}
		finally
		{
			if(jettyServer != null)
			{
				try
				{
					LogService.log("stopping service.server stop start", Level.WARNING);
					jettyServer.stop();
					LogService.log("stopping service.server stop done", Level.WARNING);
				}
				catch(Exception e)
				{
					LogService.log("stopping service.server stop failed because "+e.getMessage(), Level.SEVERE);
				}
			}
			
			String testMode;
			if((testMode = System.getProperty("eldanex.testMode")) == null || testMode.trim().isEmpty())
			{
				LogService.log("stopping service.exiting in prod mode", Level.WARNING);
				System.exit(0);
			}
			else
				LogService.log("stopping service.in test mode. exit from test case", Level.WARNING);
		}
	}
	
	/**********************************************************************************************************************************************/
	
	public Server getServer()
	{
		return jettyServer;
	}
	
	/**********************************************************************************************************************************************/
	
	public ContextHandlerCollection getContextHandlerCollection()
	{
		return handlers;
	}
	
	/**********************************************************************************************************************************************/
	
	public boolean isJettyStarted()
	{
		return jettyStarted;
	}
	
	/**********************************************************************************************************************************************/
	
	public boolean isServiceStarted()
	{
		return serviceStarted;
	}
	
	/**********************************************************************************************************************************************/
	
	public String getOs()
	{
		return os;
	}
	
	/**********************************************************************************************************************************************/
	
	public int getPort()
	{
		// Re-parses HTTPPORT on every call; a missing or non-numeric value throws
		// `NumberFormatException`.
		return Integer.parseInt(EldanexProperties.getProperty(INetwork.HTTPPORT));
	}
	
	/**********************************************************************************************************************************************/
	
	public static boolean isInited()
	{
		// Defaults to false when ISINITED is absent.
		return EldanexProperties.getBooleanProperty("ISINITED", false);
	}
	
	/**********************************************************************************************************************************************/
}
