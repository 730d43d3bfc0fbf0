package belveria.jarsearch;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: it holds the shared instance, whose bundle, image registry and dialog
 * settings the search page, the images and the actions use.
 */
public class JarSearchPlugin extends AbstractUIPlugin {

	/** The shared instance */
	private static JarSearchPlugin fPlugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fPlugin = this;
	}

	/**
	 * Get the shared instance
	 * 
	 * @return the shared instance
	 */
	public static JarSearchPlugin getDefault() {
		return fPlugin;
	}

	/**
	 * Get the workbench's active window
	 * 
	 * @return the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
}
