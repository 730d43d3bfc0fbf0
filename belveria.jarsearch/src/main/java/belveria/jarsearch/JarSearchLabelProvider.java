/*
 * Supplies the icon and text for each node of the search result tree, where MatchContainer nodes
 * are folders or archives and JarSearchMatch nodes are matched entries. Icons are fetched once in
 * the constructor and reused for every element. getImage picks an icon by node type, and getText
 * gives containers their name plus a match count and gives matches their display name.
 */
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
	 * Taken from the workbench shared images, not the plugin's icon folder; the element icon is
	 * also the fallback for any type without its own icon.
	 */
	private Image fElemIcon   = PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_ELEMENT);
	private Image fFolderIcon = PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_FOLDER);
	private Image fClassIcon;
	private Image fJavaIcon;
	private Image fPropIcon;

	/**
	 * Each JarSearchImages.get call registers the icon in the plugin image registry on first use,
	 * and falls back to the shared element image when no URL can be built for the key.
	 */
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
			
			// Each archive type has its own icon, ZIPFOLDER is a folder inside an archive (from
			// makeContainers), and ROOT and FOLDER are folders (the engine builds folder containers
			// as FOLDER). Anything else gets the generic element icon.
			switch(container.getType())
			{
			case MatchContainer.EAR:
				return fEarIcon;               
			case MatchContainer.JAR:
				return fJarIcon;
			case MatchContainer.SAR:
				return fSarIcon;
			case MatchContainer.WAR:
				return fWarIcon;
			case MatchContainer.ZIP:
				return fZipIcon;
			case MatchContainer.ZIPFOLDER:
				return fZipfIcon;				
			case MatchContainer.ROOT:
			case MatchContainer.FOLDER:
				return fFolderIcon;
			default:
				return fElemIcon;
			}
		}
		else if(element instanceof JarSearchMatch)
		{
			JarSearchMatch match = (JarSearchMatch)element;
			// The type comes from the entry's extension via JarSearchMatch.getMatchType, so
			// entries other than .class, .java and .properties are OTH and take the default
			// branch.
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
		// Elements of any other class fall back to LabelProvider, which gives no image.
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
			
			// Singular or plural is chosen from the count, e.g. 1 uses the Match message and 3
			// gives " (3" followed by the Matches message.
			String         matchLabel        = (new StringBuffer(" (")).
			append(matchCount).
			append((matchCount == 1)?
                Messages.getString("JarSearchLabelProvider.Match"):
                	Messages.getString("JarSearchLabelProvider.Matches")).toString();

			// Every branch builds the same string; String.valueOf makes a null name print as
			// "null" rather than throw.
			switch(container.getType())
			{
			case MatchContainer.EAR:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case MatchContainer.JAR:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case MatchContainer.SAR: 
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case MatchContainer.WAR:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case MatchContainer.ZIP:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case MatchContainer.ZIPFOLDER:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			case MatchContainer.ROOT:
			case MatchContainer.FOLDER:
			default:
				return (new StringBuffer(String.valueOf(container.getName())).append(matchLabel)).toString();
			}
		}
		else if (element instanceof JarSearchMatch)
		{
			JarSearchMatch match = (JarSearchMatch)element;
			// Every branch returns the stored name, which for class and source entries is the
			// engine's dotted form, e.g. "org/x/Foo.class" becomes "org.x.Foo".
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
		
		// LabelProvider returns the element's toString, or an empty string for null.
		return super.getText(element);
	}
}
