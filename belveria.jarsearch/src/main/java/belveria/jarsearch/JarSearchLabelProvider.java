package belveria.jarsearch;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Provides labels within JarSearchViewer
 */
public class JarSearchLabelProvider extends LabelProvider
{

	// Images
	
	private Image fEarIcon;
	private Image fJarIcon;
	private Image fSarIcon;
	private Image fWarIcon;
	private Image fZipIcon;
	private Image fZipfIcon;
	/**
	 * Shared workbench images are fetched at construction, so the workbench must already be
	 * running.
	 */
	private Image fElemIcon   = PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_ELEMENT);
	private Image fFolderIcon = PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_FOLDER);
	private Image fClassIcon;
	private Image fJavaIcon;
	private Image fPropIcon;

	public JarSearchLabelProvider(JarSearchResultPage page)
	{
		
		// Images
		fEarIcon       = JarSearchImages.get(JarSearchImages.IMG_OBJ_EAR);
		fJarIcon       = JarSearchImages.get(JarSearchImages.IMG_OBJ_JAR);
		fSarIcon       = JarSearchImages.get(JarSearchImages.IMG_OBJ_SAR);
		fWarIcon       = JarSearchImages.get(JarSearchImages.IMG_OBJ_WAR);
		fZipIcon       = JarSearchImages.get(JarSearchImages.IMG_OBJ_ZIP);
		fZipfIcon      = JarSearchImages.get(JarSearchImages.IMG_OBJ_ZIPF);
		
		fClassIcon     = JarSearchImages.get(JarSearchImages.IMG_OBJ_CLASS);
		fJavaIcon      = JarSearchImages.get(JarSearchImages.IMG_OBJ_JCU);
		fPropIcon      = JarSearchImages.get(JarSearchImages.IMG_OBJ_FILE);
	}
	
	/**
	 * Returns image for element
	 */
	public Image getImage(Object element)
	{
		if(element instanceof MatchContainer)
		{
			MatchContainer container = (MatchContainer)element;
			
			// Type codes: 2 ear, 3 jar, 4 sar, 5 war, 6 zip, 8 zip inner folder (from
			// makeContainers), 0 and 1 folders (the engine builds folder containers as type 1).
			// Anything else gets the generic element icon.
			switch(container.getType())
			{
			case 2:
				return fEarIcon;               
			case 3:
				return fJarIcon;
			case 4:
				return fSarIcon;
			case 5:
				return fWarIcon;
			case 6:
				return fZipIcon;
			case 8:
				return fZipfIcon;				
			case 0:
			case 1:
				return fFolderIcon;
			default:
				return fElemIcon;
			}
		}
		else if(element instanceof JarSearchMatch)
		{
			JarSearchMatch match = (JarSearchMatch)element;
			switch(match.getType())
			{
			case JarSearchMatch.CLASS: 
				return fClassIcon;               
			case JarSearchMatch.JAVA:
				return fJavaIcon;
			case JarSearchMatch.PROP:
				return fPropIcon;
			default:
				return fElemIcon;
			}
		}
		return super.getImage(element);
	}
	
	/**
	 * Returns text for element
	 */
	public String getText(Object element)
	{
		if(element instanceof MatchContainer)          // Print name if container
		{
			MatchContainer container = (MatchContainer) element;
			int            matchCount = container.getMatchCount();
			
			// Every container shows as its name followed by " (n match)" or " (n matches)", with
			// the singular form only for exactly 1.
			String         matchLabel        = (new StringBuffer(" (")).
			append(matchCount).
			append((matchCount == 1)?
                Messages.getString("JarSearchLabelProvider.Match"):
                	Messages.getString("JarSearchLabelProvider.Matches")).toString();

			switch(container.getType())
			{
			case 2:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case 3:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case 4: 
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case 5:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case 6:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case 8:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case 0:
			case 1:
			default:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			}
		}
		else if (element instanceof JarSearchMatch)
		{
			JarSearchMatch match = (JarSearchMatch)element;
			// Match names are already display-ready, for example dotted class names.
			switch(match.getType())
			{
			case JarSearchMatch.CLASS: 
				return match.getName();               
			case JarSearchMatch.JAVA:
				return match.getName();
			case JarSearchMatch.PROP:
				return match.getName();
			default:
				return match.getName();
			}
		}
		
		return super.getText(element);
	}
}
