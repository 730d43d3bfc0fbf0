package belveria.jarsearch;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatchContainer {

	public static final int ROOT = 0;
	public static final int FOLDER = 1;
	public static final int EAR = 2;
	public static final int JAR = 3;
	public static final int SAR = 4;
	public static final int WAR = 5;
	public static final int ZIP = 6;
	public static final int OTH = 7;
	public static final int ZIPFOLDER = 8;

	private MatchContainer fParent;
	private int fType;
	private URI fResource;
	private String fName;

	private List fContainers;
	private List fMatches;
	/**
	 * Not kept in step with addMatch; it stays 0 until setMatchCount is called.
	 */
	private int fMatchCount;

	MatchContainer(MatchContainer parent, URI res, String name, int type) {
		fParent = parent;
		fResource = res;
		fName = name;
		fType = type;
		fContainers = new ArrayList();
		fMatches = new ArrayList();
		fMatchCount = 0;
	}

	void addContainer(MatchContainer cont) {
		fContainers.add(cont);
	}

	void addMatch(JarSearchMatch match) {
		fMatches.add(match);
	}

	/**
	 * Returns the live list, so caller changes alter this container.
	 */
	public List getContainers() {
		return fContainers;
	}

	public List getMatches() {
		return fMatches;
	}

	public MatchContainer getParent() {
		return fParent;
	}

	public int getType() {
		return fType;
	}

	public URI getResource() {
		return fResource;
	}

	public String getName() {
		return fName;
	}

	public int getMatchCount() {
		return fMatchCount;
	}

	public void setMatchCount(int count) {
		fMatchCount = count;
	}

	/**
	 * Suffix test is case-sensitive, so "LIB.JAR" yields OTH; ROOT, FOLDER and ZIPFOLDER are never
	 * returned here.
	 */
	public static int getContainerType(String name) {
		if (name.endsWith(".ear"))
			return EAR;
		else if (name.endsWith(".jar"))
			return JAR;
		else if (name.endsWith(".sar"))
			return SAR;
		else if (name.endsWith(".war"))
			return WAR;
		else if (name.endsWith(".zip"))
			return ZIP;
		else
			return OTH;
	}

	/**
	 * Linear scan of direct children only; returns the first exact name match, or null when none
	 * matches.
	 */
	public MatchContainer getContainer(String name) {
		MatchContainer cont;
		for (Iterator iter = fContainers.iterator(); iter.hasNext(); ) {
			cont = (MatchContainer)iter.next();
			if (cont.fName.equals(name))
				return cont;
		}
		return null;
	}


}
