package belveria.jarsearch;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Provides images, lazy loading of descriptors.
 */
public class JarSearchImages {
     
	// Location
	private static URL fIconLocation = null;
	static {
		String pathSuffix = "icons/full/";
		// Icon keys resolve against this base. For example, IMG_OBJ_JAR resolves to
		// icons/full/obj16/jar_obj.gif under the bundle root. If the URL is malformed, the base
		// stays null.
		try {
			fIconLocation = new URL(JarSearchPlugin.getDefault().getBundle().getEntry("/"), pathSuffix);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}		
	}
	
	// Plugin image registry
	private static final ImageRegistry PLUGIN_REGISTRY  = JarSearchPlugin.getDefault().getImageRegistry();
			
	// Icon locations
	private static final String T_OBJ   = "obj16/";
	private static final String T_WIZBAN = "wizban/";
	private static final String T_LCL   = "lcl16/";
	
	// Various icons
	public static final String IMG_OBJ_CLASS    = T_OBJ + "classf_obj.gif";
	public static final String IMG_OBJ_EAR      = T_OBJ + "ear_obj.gif";
	public static final String IMG_OBJ_FILE     = T_OBJ + "file_obj.gif";
	public static final String IMG_OBJ_JAR      = T_OBJ + "jar_obj.gif";
	public static final String IMG_OBJ_JCU      = T_OBJ + "jcu_obj.gif";
	public static final String IMG_OBJ_SAR      = T_OBJ + "sar_obj.gif";
	public static final String IMG_OBJ_WAR      = T_OBJ + "war_obj.gif";
	public static final String IMG_OBJ_ZIP      = T_OBJ + "zip_obj.gif";
	public static final String IMG_OBJ_ZIPF     = T_OBJ + "zipf_obj.gif";

	// Various actions
	public static final String IMG_ACT_COLLAPSE  = "collapseall.gif";
	public static final String IMG_ACT_COPY      = "copy_edit.gif";
	public static final String IMG_ACT_EXPAND    = "expandall.gif";
	public static final String IMG_ACT_IMP       = "import_wiz.gif";
	public static final String IMG_ACT_NEXT      = "search_next.gif";
	public static final String IMG_ACT_PREV      = "search_prev.gif";
	public static final String IMG_ACT_REM       = "search_rem.gif";
	public static final String IMG_ACT_REMALL    = "search_remall.gif";
	
	// Wizard banner images
	public static final String IMG_WIZ_IMPORT    = T_WIZBAN + "jarsearch_imp.gif";
	
	// Main icon
	public static final String IMG_OBJ_JARSEARCH = T_OBJ + "jar_search.gif";

	/**
	 * Returns the Image corresponding to key.
	 * If not existent, builds it in PLUGIN_REGISTRY for subsequent return
	 */
	
	public static Image get(String key) {
		
		// Try to find Image
		Image img = PLUGIN_REGISTRY.get(key);
		
		// If fails then we build Image here -- initialize descriptor
		if(img == null) {
			
			// Initialize descriptor
			ImageDescriptor imgDesc = null;
			try {
				imgDesc = ImageDescriptor.createFromURL(new URL(fIconLocation, key));
			} catch (MalformedURLException e) { }
			
			// Register descriptor
			if(imgDesc != null) {
				// Putting the descriptor in the registry lets the next get() create and cache the
				// image, so the file is loaded once per key.
				PLUGIN_REGISTRY.put(key, imgDesc);
				img = PLUGIN_REGISTRY.get(key);				
			} else {
				img = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
			}
		}
		
		return img;
	}
	
	/**
	 * Returns the imageDescriptor corresponding to key.
	 * If not existent, builds it in PLUGIN_REGISTRY
	 * for subsequent return
	 */
	public static ImageDescriptor getDesc(String key) {
		
		// Try to find Descriptor
		ImageDescriptor imgDesc = PLUGIN_REGISTRY.getDescriptor(key);
		
		// If fails then we build Descriptor here -- initialize descriptor
		if(imgDesc == null) {
			
			try {
				imgDesc = ImageDescriptor.createFromURL(new URL(fIconLocation, key));
			} catch (MalformedURLException e) { }
			
			// Register descriptor
			if(imgDesc != null) {
				PLUGIN_REGISTRY.put(key, imgDesc);
			}
		}
		
		// Null only when the URL could not be built.
		return imgDesc;
	}
	
	/**
	 * Sets all necessary ImageDescriptors
	 */
	public static void setImageDescriptors(IAction action, String key) {			
		action.setDisabledImageDescriptor(getDesc("dlcl16/" + key));
		// The hover and enabled images share the same elcl16 file.
		action.setHoverImageDescriptor   (getDesc("elcl16/" + key));
		action.setImageDescriptor        (getDesc("elcl16/" + key));
	}
}
