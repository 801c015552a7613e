package resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * load the Resourcebundle
 */

public class RB {

	private static ResourceBundle rb = null;	
	
	public static void load(Locale locale){

		rb = ResourceBundle.getBundle("resources/Bundle",locale); 
	}

    /**
     * Get the resource bundle 
     * @return The ResourceBundle
     */
	public static ResourceBundle getGlobalResourceBundle() {
	    
		   // Null until load() has been called.
		   return rb;
	  }

    /**
     * Get a string from the Resourcebundle with given propertyKey 
     * @param prop The key of property in RessourceBundle 
     * @return value as string by given key or ""
     */
	public static String getString(String prop){
		// Before load() or for an unknown key, the exception is swallowed and "" is returned.
		try{
			
			return rb.getString(prop);
			
		}catch(Exception e){
			
			return "";
		}
	}
	
	
}
