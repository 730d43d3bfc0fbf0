package belveria.jarsearch;

import java.net.URI;

import org.eclipse.search.ui.text.Match;

/**
 * Saves the URI of a matched entry together with its container,
 * its type and its display name.
 */
public class JarSearchMatch extends Match
{
	// Types
	public static final int OTH   = 0;
	public static final int CLASS = 1;
	public static final int JAVA  = 2;
	public static final int PROP  = 3;

	//-- Data
	
	// Container holding the match and type of match
	private MatchContainer fParent;
	private int            fType;
			
	// Uri and name of match			
	private URI            fUri;
	private String         fName;
	
	/**
	 * Constructs a match from absolute URI in filesystem or zip file
	 */
	public JarSearchMatch(URI resource, MatchContainer container, int type, String name)
	{
		// The container is the search element. Offset and length are 0 because a match covers a
		// whole entry.
		super(container, 0, 0);
		fUri                 = resource;
		fParent              = container;
		fType                = type;
		fName                = name;
		
		// Save in container
		if(container != null) container.addMatch(this);
	}

	/**
	 * Returns URI of the match
	 */
	public URI getResource()
	{
		return fUri;
	}
	
	/**
	 * Returns container of the match
	 */
	public MatchContainer getParent()
	{
		return fParent;
	}
	
	/**
	 * Returns type of the match
	 */
	public int getType()
	{
		return fType;
	}
	
	/**
	 * Returns display name of the match
	 */
	public String getName()
	{
		return fName;
	}
	
	/**
	 * Return type from zip entry name
	 */
	public static int getMatchType(String name)
	{		
		// Suffixes are tested in this order; any other name is OTH.
		if(name.endsWith(".class")) return CLASS;
		else if(name.endsWith(".java")) return JAVA;
		else if(name.endsWith(".properties")) return PROP;
		return OTH;
	}
}
