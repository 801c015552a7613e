/*
 * Desktop base for the platform service: it picks files with a JavaFX chooser, builds JPEG
 * thumbnails, resolves the system and data folders from properties with home-directory defaults,
 * and leaves the notification and login/logout hooks empty for subclasses to override.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.desktop.shared.image.IImageUtil;
import com.eldanex.desktop.shared.image.ImageUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.Window;

import javax.imageio.ImageIO;

public abstract class GenericPlatformService implements IPlatformService{ 	
	public GenericPlatformService(){
	}
	
	public List<Object> showFileChooser(Object	parent){
    	// The parent must be a JavaFX Window (or null), otherwise the cast throws
    	// ClassCastException.
    	final Window	_parent = Window.class.cast(parent);
		final FileChooser fileChooser = new FileChooser();
    	File f = fileChooser.showOpenDialog(_parent);
    	
    	final List<Object>	list = new LinkedList<>();
    	// Always a one-element list; the element is null when the user cancels.
    	list.add(f);    	
    	return list;
	}	
	
	// also writes the thumbnail to the thumbnail file of the given file
	public byte[] getThumbnailBytes(File file, int width, int height) throws Exception{
		BufferedImage originalBufferedImage = null;
		try{
			originalBufferedImage	= ImageIO.read(file);
			// Scales to exactly width by height, ignoring aspect ratio, and the RGB target drops
			// any alpha. ImageIO.read returns null for unreadable formats, which then fails here
			// and is rethrown.
			final Image scaledImg = originalBufferedImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			final BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			thumbnail.createGraphics().drawImage(scaledImg, 0, 0, null);
			ImageIO.write(thumbnail, "jpg", DownloadService.getThumbnailFile(file));
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The same image is encoded a second time into memory for the returned bytes.
			ImageIO.write(thumbnail, "jpg", baos);
			baos.flush();
			final byte[] imageBytes = baos.toByteArray();
			baos.close();
			return imageBytes;
		}catch(Exception ioe){
			throw ioe;
		}
	}
	
	public void createThumbnail(File file, Object output, int width, int height){
		try{
			// The output object must be a File; any failure, including a wrong type, is swallowed
			// and nothing is written.
			ImageUtil.createThumbnail(file, File.class.cast(output), width, height, IImageUtil.FORMAT.JPG);
		}catch(Exception ioe){
		}
	}
	
	public void showNotification(String subject, String description, boolean persistent, String actionLabel, Object data){
	}
	
	public void postLogin(){		
	}	
	
	public void preLogout(){		
	}	
		
	public void postLogout(){		
	}
	
	public File getSystemDir(){
		// The property is used only when it is set and non-empty. Otherwise the default is
		// Eldanex-Portable under the user's home directory.
		if(EldanexProperties.getProperty(IPreferences.SYSTEMPATH) != null && EldanexProperties.getProperty(IPreferences.SYSTEMPATH).isEmpty() == false){
			return new File(EldanexProperties.getProperty(IPreferences.SYSTEMPATH));
		}
		return new File(getBaseDir(), "Eldanex-Portable");
	}
	
	public File getDataDir(){
		// Same rule as getSystemDir, using the download path property and a Desktop subfolder of
		// the home directory as the default.
		if(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH) != null && EldanexProperties.getProperty(IPreferences.DOWNLOADPATH).isEmpty() == false){
			return new File(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
		}		
		return new File(getBaseDir(), "Desktop/Eldanex-Portable");
	}	
	
	private File getBaseDir(){
		File user_home = null;
		try{
			// Only a thrown exception triggers the fallback below.
			user_home = new File(System.getProperty("user.home"));
		}catch(Exception e){
			user_home = new File("");
		}
		return user_home;
	}
}
