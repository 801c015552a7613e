/*
 * Starts and stops the on-prem server as a single static instance. `start` parses the first
 * command-line argument with "," and "=" separators into a property map, fills in defaults and
 * builds the instance. The superclass constructor then does all startup work and calls
 * `loadServlets`, `doInit` and `onReady` on this class. `stop` stops the running instance and then
 * exits the JVM unless the `eldanex.testMode` system property is set to a non-blank value.
 */
package com.eldanex.server.main;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.Collections;
import com.eldanex.web.shared.servlets.ActionsSvt;
import com.eldanex.web.shared.servlets.FileSvt;
import com.eldanex.web.shared.servlets.GetFXSvt;
import com.eldanex.web.shared.servlets.GetMessageSvt;
import com.eldanex.web.shared.servlets.GetSvt;
import com.eldanex.web.shared.servlets.LANAuthSvt;
import com.eldanex.web.shared.servlets.PostFXSvt;
import com.eldanex.web.shared.servlets.PostSvt;
import com.eldanex.web.shared.servlets.PutMessageSvt;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.jetty.servlet.ServletHandler;

/**
 * The constructor is private, so `start` is the only way an instance gets built.
 */
public class EldanexOnPremServer extends EldanexServer {
	
	/**********************************************************************************************************************************************/
	
	private EldanexOnPremServer(Map<String, String> args) throws Exception {
		super(args);
	}
	
	/**********************************************************************************************************************************************/
	
	@Override
	public void doInit() throws Exception {
		
	}
	
	/**********************************************************************************************************************************************/
	
	@Override
	public void loadServlets(ServletHandler servletHandler) throws Exception {
		
		// These paths are mapped inside the "/b4" servlet context that the superclass builds, so
		// `ActionsSvt` answers at "/b4/x/a".
		servletHandler.addServletWithMapping(ActionsSvt.class, "/x/a");
		
		servletHandler.addServletWithMapping(LANAuthSvt.class, "/la");
				
		servletHandler.addServletWithMapping(GetMessageSvt.class, "/x/gm");
		servletHandler.addServletWithMapping(PutMessageSvt.class, "/x/pm");
		
		servletHandler.addServletWithMapping(GetFXSvt.class, "/rfx");
		servletHandler.addServletWithMapping(PostFXSvt.class, "/sfx");
		
		servletHandler.addServletWithMapping(GetSvt.class, "/rdx");
		servletHandler.addServletWithMapping(PostSvt.class, "/sdx");
		
		servletHandler.addServletWithMapping(FileSvt.class, "/gf");
	}
	
	/**********************************************************************************************************************************************/
	
	@Override
	public void onReady() throws Exception {
		
	}
	
	/**********************************************************************************************************************************************/
	
	private static EldanexOnPremServer instance;
	
	/**
	 * `instance` is assigned only after the whole superclass constructor returns, including the
	 * availability wait. Calls made during startup, such as from `doInit` or `onReady`, therefore
	 * get null and a SEVERE log.
	 */
	public static EldanexOnPremServer getInstance()
	{
		if(instance == null) LogService.log(">> Instance requested but it has not been inited yet.", Level.SEVERE);
		return instance;
	}
	
	/**********************************************************************************************************************************************/
	
	public static void start(String[] args)
	{
		Map<String, String> props = null;
		try
		{	
			// A repeated call is a no-op once an instance exists.
			if(instance == null)
			{
				try
				{
					// An empty args array throws here and falls through to the empty-map branch.
					props = Collections.paramsToMap(args[0], ",", "=");
				}
				catch(Exception e)
				{
					props = new HashMap<String, String>();
					LogService.log("no properties supplied via args", Level.SEVERE);
				}
				
				if(!props.containsKey(IPreferences.INSTALLDIR))
				{
					// `new File("")` resolves to the process working directory.
					File rootPath = new File("");
					props.put(IPreferences.INSTALLDIR, rootPath.getAbsolutePath());
				}
				
				// Always overrides any supplied value, so the superclass starts Jetty.
				props.put("STARTJETTY", "true");
				
				// Unlike STARTJETTY, a caller-supplied value is kept.
				if(!props.containsKey("JCR_STANDALONE")) props.put("JCR_STANDALONE", "true");
				
				instance = new EldanexOnPremServer(props);
			}
		}
		catch(Exception e)
		{
			// A failed construction leaves `instance` null, so a later `start` tries again. A
			// `System.exit` inside the constructor is not caught here.
			LogService.log(">> failed to start because "+e.getMessage()+", props:"+EldanexProperties.withoutSecrets(props), Level.SEVERE);
		}
	}
	
	/**********************************************************************************************************************************************/
	
	public static void stop(String[] args)
	{
		try
		{
			LogService.log("service stop called", Level.SEVERE);
			if(instance != null)
			{
				instance.stopServer();
			}
		}
		catch(Exception e)
		{
			LogService.log("Failed to stop because "+e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		finally
		{
			String testMode;
			// When not in test mode, `stopServer` has normally already exited before this point.
			if((testMode = System.getProperty("eldanex.testMode")) == null || testMode.trim().isEmpty())
			{
				LogService.log("stopping service.exiting", Level.WARNING);
				System.exit(0);
			}
			else
				LogService.log("stopping service.in test mode. exit from test case", Level.WARNING);
		}
	}
	
	/**********************************************************************************************************************************************/
	
	public static void main(String[] args)
	{
		// No shutdown hook is registered, so `stop` has to be called explicitly.
		start(args);
	}
	
	/**********************************************************************************************************************************************/
	
	public boolean isJetty()
	{
		// Reflects the STARTJETTY value, which `start` always sets to true.
		return startJetty;
	}
	
	/**********************************************************************************************************************************************/
}
