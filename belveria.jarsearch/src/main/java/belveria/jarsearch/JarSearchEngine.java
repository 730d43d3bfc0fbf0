package belveria.jarsearch;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * This class is the searching engine, a different instance
 * is run for each query.
 * 
 * Moreover it is heavily recursive as it searches:
 * 
 * recursively for files in folders,
 * recursively for files in ZIP files,
 * recursively for ZIP files in ZIP files,
 * recursively for ZIP entries in ZIP entries.
 */
public class JarSearchEngine {

	//-------------- Data
	
	// To show progress in search we initialize with a big task size
	private final int resolution        = Integer.MAX_VALUE;
	
	// Zip files extensions
	private final String[] STD_ZIP_EXTS = {".jar", ".zip", ".war", ".ear", ".sar"};
	
	// Prefixes to be removed
	private final String[] PREFIXES     = {"lib/", "src/", "classes/",
		                                   "META-INF/lib/", "META-INF/src/", "META-INF/classes/",
		                                   "WEB-INF/lib/", "WEB-INF/src/", "WEB-INF/classes/"};
	
	private JarSearchResults    fResults;
	private JarSearchQuery      fQuery;
	private IProgressMonitor    fMonitor;
	
	private boolean             fSearchForClass;
	private boolean             fSearchForSource;
	private boolean             fSearchForProps;
	private boolean             fExact;
	private boolean             fMatchCase;
	private boolean             fMatchPackage;
	private boolean             fSearchInJar;
	private boolean             fSearchInAll;
	private boolean             fSearchInOth;
	private boolean             fRecursive;
	private boolean             fEmbedded;
	
	private String              fSearchOtherExt;
	private String              fTopFolder;
	private String              fClassName;
	private String              fSearchPattern;
	private String              fTaskName;
	
	private Pattern             fCompiledPattern;
	private FileFilter          fFilter;
	private String[]            fExtensions;
		
	/**
	 * Builds the engine from the query options
	 */	
	public JarSearchEngine(JarSearchResults results, JarSearchQuery query, IProgressMonitor monitor) {
		
		// Save arguments
		fResults            = results;
		fQuery              = query;
		fMonitor            = monitor;
		
		// Get options from query
		fSearchForClass     = query.isSearchForClass();
		fSearchForSource    = query.isSearchForSource();
		fSearchForProps     = query.isSearchForProps();
		
		fSearchInJar        = query.isSearchInJar();
		fSearchInAll        = query.isSearchInAll();
		fSearchOtherExt     = query.getOtherExtension().trim();
		fSearchInOth        = fSearchOtherExt.length() > 0;
		
		fExact              = query.isExact();
		fMatchCase          = query.isMatchCase();
		fMatchPackage       = query.isMatchPackage();
		
		fTopFolder          = query.getTopFolder();
		fClassName          = query.getClassName();
		
		fRecursive          = query.isIncludeSubFolders();
		fEmbedded           = query.isIncludeEmbeddedZips();

		// Clean previous results
		fResults.clear();
		
		// Build extensions
		if(fSearchInJar) {
			
			// Shortcut
			fExtensions = new String[] { "jar" };
			
		} else {
			
			Vector allExts = new Vector();
			
			if(fSearchInOth) {
				String[] otherExts = fSearchOtherExt.split(",");
				for(int i = 0; i < otherExts.length; i++) {
					String ext = otherExts[i].trim();
					// Empty pieces from input such as "txt, ,dat" are skipped, giving ".txt" and
					// ".dat".
					if(ext == null || ext.length() == 0) {
						continue;
					}
					if(!ext.startsWith(".")) {
						// A leading dot is added so "war" matches only as an extension, ".war".
						ext = (new StringBuffer(".")).append(ext).toString();
					}
					// Names are lowercased before they are compared, so the extension is too.
					allExts.add(ext.toLowerCase());
				}
			}
			if(fSearchInAll) {
				for(int i = 0; i < STD_ZIP_EXTS.length; i++) {
					String ext = STD_ZIP_EXTS[i].trim();
					allExts.add(ext);
				}
			}
			
			fExtensions = (String[]) allExts.toArray(new String[0]);
			Arrays.sort(fExtensions);
		}				
				
		fFilter = new FileFilter() {
			public boolean accept(File pathname) {
				
				// Dig recursively within directories
				if(fRecursive && pathname.isDirectory()) {
					// Without recursion, folders are filtered out entirely.
					return true;
				}
				
				// Parse files (only zips)
				for(int i = 0; i < fExtensions.length; i++) {
					if(pathname.getName().toLowerCase().endsWith(fExtensions[i])) {
						return true;
					}
				}
			
				return false;
			}
		};
			
		//-- Now we build the approriate jar classname search string
		
		if(!fExact) {
			// A non-exact name may appear anywhere in the entry path.
			fSearchPattern = (new StringBuffer("*")).append(fClassName.trim()).append("*").toString();
				
			// Transform class search string into regex pattern:
			fSearchPattern = fSearchPattern.replaceAll("\\*\\*", "*");
			// Each pass turns every "**" into "*" without overlap, so two passes collapse runs of
			// up to four stars. For example, "*Foo" wrapped to "**Foo*" becomes "*Foo*".
			fSearchPattern = fSearchPattern.replaceAll("\\*\\*", "*");
			// Dots must become slashes before "*" becomes ".*", or the dots just added would turn
			// into slashes too. For example, "java.util.Vec?or" ends up as
			// ".*java/util/Vec.?or.*".
			fSearchPattern = fSearchPattern.replaceAll("\\.", "/");
			fSearchPattern = fSearchPattern.replaceAll("\\*", ".*");
			fSearchPattern = fSearchPattern.replaceAll("\\?", ".?");
			
		} else {
			// In exact mode the name is compiled as a regex as it stands, so a dot matches any
			// character, including the '/' of entry paths.
			fSearchPattern = fClassName.trim();
		}

		// Compile pattern
		if(fMatchCase) {
			fCompiledPattern = Pattern.compile(fSearchPattern);
		} else {
			// The candidate is lowercased at the matcher too; both sides must change together or
			// case-insensitive search stops matching.
			fCompiledPattern = Pattern.compile(fSearchPattern.toLowerCase());
		}
		
	}
	
	/**
	 * Run search
	 */
	public IStatus search() {			
		
		//-- Prepare monitor
			
		fTaskName = fQuery.getLabel();
		if(fMonitor != null) fMonitor.setTaskName(fTaskName);
		if(fMonitor != null) fMonitor.beginTask(
				(new StringBuffer(String.valueOf(fTaskName))).append(Messages.getString("JarSearchEngine.Matches")).append(fResults.getMatchCount()).toString(), 
				resolution);

		//-- Initialize returned status
			
		IStatus status = new MultiStatus(
				"org.eclipse.search",
				IStatus.OK,
				Messages.getString("JarSearchEngine.Start"),
				null);
		
		//-- Run search	

		try {
			
			// Instantiate top folder
			File search = new File(fTopFolder);
			
			// Must be a folder
			if(!search.isDirectory()) {
				throw new IOException((new StringBuffer(String.valueOf(fTopFolder))).append(Messages.getString("JarSearchEngine.NotAfolder")).toString());
			}
				
			// Prepare root container
			MatchContainer root = fResults.getRootContainer();
				
			// Explore
			int count = searchInto(
					root,
					search,
					resolution);
				
			// Updated match count for page title
			root.setMatchCount(count);
			// The count shown in the final status is read back from the root.
			count = root.getMatchCount();

			// FINALLY:
			status = new Status(
					IStatus.OK,
					"org.eclipse.search",
					IStatus.OK,
					(new StringBuffer(String.valueOf(Messages.getString("JarSearchEngine.Found")))).
						append(count).
						append((count == 1)?
								Messages.getString("JarSearchEngine.Match"):
								    Messages.getString("JarSearchEngine.Matches2")).toString(),
					null);
				
		} catch (OperationCanceledException oc) {
			// A cancel is reported as an ERROR status carrying the cancel message.
			status = new Status(
					IStatus.ERROR,
					"org.eclipse.search",
					IStatus.OK,
					oc.getMessage(),
					oc);
		} catch (Exception ex) {
			status = new Status(
					IStatus.ERROR,
					"org.eclipse.search",
					IStatus.OK,
					ex.getMessage(),
					ex);
		} finally {
			// Runs on success, cancel and failure alike.
			if(fMonitor != null) fMonitor.done();
		}
		
		return status;
	}
	
	/**
	 * Recursively searches into a directory (really called only recursively from within).
	 */
	private int searchInto(MatchContainer parent, File folder, int budget) {
		
		// List of files on which to perform recursive search; a folder that cannot be listed has
		// none
		File[] files        = folder.listFiles(fFilter);
		if(files == null) {
			files = new File[0];
		}

		// Recursively Match found
		int matchCount = 0;
		
		// Used to split budget	
		int branches = files.length;

		// Take only zip files
		for(int i = 0; i < files.length; i++) {
		
			File file  = files[i];
			
			// Must this search be stopped ?
			if((fMonitor != null) && fMonitor.isCanceled()) {
				// Checked once per directory entry; the exception unwinds every recursion level
				// and becomes the status in search().
				throw new OperationCanceledException(Messages.getString("JarSearchEngine.Canceled"));
			}
		
			// Box for folders
			if(file.isDirectory()) {
			
				// Ok, save reference to this container in parent
				MatchContainer newContainer = new MatchContainer(parent, file.toURI(), file.getName(), MatchContainer.FOLDER);
			
				// Scroll the lists here, see progress
				String currentPath = file.getPath();
			
				if(fMonitor != null) fMonitor.setTaskName((new StringBuffer(String.valueOf(fTaskName))).
						append(" (").
						append(fResults.getRootContainer().getMatchCount()).
						append((matchCount == 1)? Messages.getString("JarSearchEngine.match2"):
							Messages.getString("JarSearchEngine.Matches3")).
						append(currentPath.substring(0, Math.min(currentPath.length(), 20))).
						append("...").toString());

				// Search this folder 
				if(fRecursive) {
					
					// Integer division splits the progress budget evenly. For example,
					// Integer.MAX_VALUE over 3 branches gives 715827882 per branch.
					int newMatches = searchInto(newContainer, file, budget / branches);
				
					// If matches, save container as last child 
					if(newMatches != 0) {
						matchCount += newMatches;
						parent.addContainer(newContainer);
						newContainer.setMatchCount(newMatches);
					}
				}
			}

			// Will this file possibly be a ZipFile ?
			if(mightBeZip(file.getName())) {

				// Ok, save reference to this container in parent
				MatchContainer newContainer = new MatchContainer(parent, file.toURI(), file.getName(), MatchContainer.getContainerType(file.getName()));
			
				int newMatches = exploreZip(newContainer, file);
			
				// If matches, save container as last child 
				if(newMatches != 0) {
					matchCount += newMatches;
					parent.addContainer(newContainer);
					newContainer.setMatchCount(newMatches);
				}
			}
		}
		
		// Only folders with no accepted entries report work, spending their whole share of the
		// budget.
		if((branches == 0) && (fMonitor != null)) {
			fMonitor.worked(budget);
		}
		
		return matchCount;    
	}
	
	//-- This recursive method searchs into (embedded) zip files
	
	/**
	 * Explore a ZipFile and recursively explore entries that might be ZipFiles,
	 * registering MatchContainers in hierarchical order.
	 */
	private int exploreZip(MatchContainer parent, File file) {
		
		ZipFile zf       = null;
		int matchCount   = 0;
		
		try {
			// Counts gathered before a read error are kept.
			zf = new ZipFile(file, ZipFile.OPEN_READ);
			
			Enumeration entries = zf.entries(); 
			while(entries.hasMoreElements()) {
				
				ZipEntry ze = (ZipEntry) entries.nextElement();
				String   zipEntryName = ze.getName();
				
				// Recursive if a zipfile
				if(fEmbedded && mightBeZip(zipEntryName)) {
				
					try {
						// For example, "lib/a.jar" yields head "lib" and tail "a.jar"; the links
						// below the head are already wired, so only the head is added to parent.
						MatchContainer[] newContainer = makeContainers(parent, zipEntryName, false);
	
						// Recursive call on enclosed zip
						int newMatches = exploreZipEntry(
								newContainer[1],
								zf.getInputStream(ze));
						
						// We will include any zip entry that has been
						// read correctly
						if(newMatches > 0) {
							matchCount += newMatches;
							parent.addContainer(newContainer[0]);        // Reference head
							// Update matches count
							updateMatchCount(newMatches, parent, newContainer[1]);
						}
					} catch (Exception ex) {
						// Failed reading zip entry -- go on
					}
				} else {

					// Let's evaluate wether zipentry could match
					if(
							(fSearchForClass  && zipEntryName.endsWith(".class")) ||
							(fSearchForSource && zipEntryName.endsWith(".java")) ||
							(fSearchForProps  && zipEntryName.endsWith(".properties")))
					{
						matchCount += evaluateMatch(parent, zipEntryName);
					}
				}
			}
			return matchCount;
		} catch (Throwable e) {			
			// Unreadable zip file -- skip it
		} finally {
			// Close failures are ignored, so they cannot replace the count.
			try {
				// Close zip file
				if(zf != null)
					zf.close();
			} catch (IOException io) {
			}
		}
		// Reached after a failure; matches counted before it are returned, and they are already in
		// fResults.
		return matchCount;
	}
	
	
	/**
	 * Explore a zip entry stream and recursively explore entries that might be ZipFiles,
	 * registering MatchContainers in hierarchical order.
	 */
	private int exploreZipEntry(MatchContainer parent, InputStream stream) throws IOException
	{
			
		int matchCount   = 0;
		ZipInputStream zs = new ZipInputStream(stream);
		
		// ze will be our cursor
		for(ZipEntry ze = zs.getNextEntry(); ze != null; ze = zs.getNextEntry()) {

			String   zipEntryName = ze.getName();
			

			// Recursive if a zipfile
			if(mightBeZip(zipEntryName))
			{
			
				try
				{
					// This is not one of mine, do not close
					MatchContainer[] newContainer = makeContainers(parent, zipEntryName, false);

					// The inner ZipInputStream reads only the current entry's bytes from zs and is
					// never closed, because closing it would close zs.
					int newMatches = exploreZipEntry(newContainer[1], zs);
					if(newMatches > 0)
					{
						matchCount += newMatches;
						parent.addContainer(newContainer[0]);         // Box head of container
						updateMatchCount(newMatches, parent, newContainer[1]);
					}
								
				}
				catch (Exception ex)
				{
					// Failed reading zip entry-- go on
				}
				
			}
			else     // We will evaluate wether zipentry could match
			{
				// Directory entry names end in '/', so they could never end in a searched suffix.
				if(!ze.isDirectory())   // Skip directory entries
				{
				
				if(
					(fSearchForClass  && zipEntryName.endsWith(".class")) ||
					(fSearchForSource && zipEntryName.endsWith(".java")) ||
					(fSearchForProps  && zipEntryName.endsWith(".properties")))
				{
							matchCount += evaluateMatch(parent, zipEntryName);
				}
				}
			}
			
			// Skips whatever is left of this entry so the next getNextEntry starts at the
			// following header.
			zs.closeEntry();
		}

		return matchCount;
	}

	//-- Create necessary containers to display ZipFile First container is top of returned container hierarchy
	
	private MatchContainer[] makeContainers(
			MatchContainer parent,
			String zipEntryName,
			boolean folders) {
		
		// Returns {head, tail}; for a single-segment name both are the same container. The caller
		// must add the head to parent itself.
		String[]       path        = zipEntryName.split("/");
		String	       curPath     = "";
		String         parentURI   = parent.getResource().toString();
		
		MatchContainer containers[] = new MatchContainer[2]; 
		MatchContainer head         = null;
		MatchContainer currentParent = parent; 
		// Search containers, create non existing
		for(int i = 0; i < path.length; i++) {

			boolean    isHead    = (i == 0);
			boolean    isTail    = (i == path.length - 1);
			
			String     name      = path[i];

			// Construct relative path in soon to be created container
			curPath = new StringBuffer(curPath).
			append((curPath.length() == 0)? "" : "/").
			append(name).toString();
		
			// Search for name in current parent 
			MatchContainer container = currentParent.getContainer(name);
			
			// Create if not found with name
			if(container == null) {
				
				URI uri = null;
				try {
					uri = new URI(
							"jar",
							(new StringBuffer(parentURI)).
							append("!/").
							append(curPath).toString(),
							null);
				} catch (URISyntaxException e) {
					// On failure the container is still created, with a null URI.
					e.printStackTrace();
				}
				
				int containerType;
				
				// Last is container only when file (not folder)
				if(folders || !isTail) {
					containerType = MatchContainer.ZIPFOLDER;
				} else {
					containerType = MatchContainer.getContainerType(name);
				}
				
				container = new MatchContainer(
					currentParent,
					uri,
					name,
					containerType);                         
			} 

			// Add to head if first, add to tree if not head
			if(isHead) {
				head = container;
			} else {
				currentParent.addContainer(container);
			}
			
			// Next parent iteration
			currentParent = container;
			
		}  // End of for i

		//-- Return references to head and tail
		containers[0]    = head;
		containers[1]    = currentParent;
		
		return containers;
	}
	

	//-- Update match count between container and parent
	
	private void updateMatchCount(int newMatches, MatchContainer head, MatchContainer tail) {
		// Walks from tail up to head, leaving head out. Head must be a strict ancestor of tail, or
		// the walk continues past it.
		MatchContainer currentContainer = tail;
		do {
			currentContainer.setMatchCount(currentContainer.getMatchCount() + newMatches);
			currentContainer = currentContainer.getParent();
		} while(currentContainer != head);
	}
	
	private boolean mightBeZip(String filename) {
		
		String entryName = filename.toLowerCase();
		for(int i = 0; i < fExtensions.length; i++) {
			if(entryName.endsWith(fExtensions[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	
	//-- Update fields after a match
	private int evaluateMatch(MatchContainer parent, String zipEntryName)
	{

		int      match     = 0;
		int      prefix    = 0;
		String   folders   = "";
		
		//-- Evaluate possible match
		
		// Exclude extension
		String candidate = zipEntryName.substring(0, zipEntryName.lastIndexOf('.'));
			
		// Remove package if exact search and don't match package
		if(fExact && !fMatchPackage) {
			// The candidate is a prefix of zipEntryName, so the slash index carries over. For
			// example, "com/x/Foo.class" becomes "Foo".
			candidate = candidate.substring(zipEntryName.lastIndexOf('/') + 1);
		}
			
		// Do not show folder in name within match if Library and prefix exists
		if(
			(parent.getType() == MatchContainer.WAR) ||
			(parent.getType() == MatchContainer.JAR) ||
			(parent.getType() == MatchContainer.EAR))
		{
					
			// Remove prefix if exists and if list of prefixes not empty
			prefix = getPrefixLength(candidate); 
			if(prefix > 0) {
				// For example, "WEB-INF/classes/com/x/Foo" becomes "com/x/Foo".
				candidate = candidate.substring(prefix);
			}
		}
			
		// Now compare to search pattern, lower case unless matching case
		// Build matcher.
		Matcher matcher = null;
		if(fMatchCase) {
			matcher = fCompiledPattern.matcher(candidate);
		} else {
			matcher = fCompiledPattern.matcher(candidate.toLowerCase());
		}

		// New Container to be built if matched
		MatchContainer tail = parent;

		// If matched
		if(matcher.matches()) {
			
			// Construct saved directories if needed
			if(prefix > 0) {				
				// prefix - 1 drops the trailing slash, so "WEB-INF/classes/" gives the folders
				// "WEB-INF/classes".
				folders = zipEntryName.substring(0, prefix - 1);					
				MatchContainer[] containers = makeContainers(parent, folders, true);
				tail                          = containers[1];				
				parent.addContainer(containers[0]);		
			}

			// Define URI
			URI uri = null;
			try {
				uri = new URI(
						"jar",
						(new StringBuffer(parent.getResource().toString())).
						append("!/").
						append(zipEntryName).toString(),
						null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			// Save match once 			
			JarSearchMatch newMatch = new JarSearchMatch(
					uri,
					tail,
					JarSearchMatch.getMatchType(zipEntryName),
				    pretty(zipEntryName.substring(prefix)));

			// updated matchcount under new hierarchy
			if(prefix > 0) {
				// Only the new folder chain is counted here; parent is counted by the caller
				// through the returned 1.
				updateMatchCount(1, parent, tail);
			}	
				
			fResults.addMatch(newMatch);

			match = 1;
		}

		return match;		
	}
	
	private int getPrefixLength(String matchPath) {		
		// The first prefix in array order wins. The length includes the trailing slash, and 0
		// means no prefix.
		for(int i = 0; i < PREFIXES.length; i++) {
			String prefix = PREFIXES[i];
			if(matchPath.startsWith(prefix)) {
				return prefix.length();
			}
		}
		return 0;
	}
	
	/**
	 * Strips the .class or .java extension and turns the path into a dotted name
	 */
	private String pretty(String matchName) {
		String result    = matchName;
		boolean isSource = matchName.endsWith(".java");
		boolean isByteCode = matchName.endsWith(".class");
		
		if(isByteCode) {
			result = result.substring(0, result.length() - ".class".length());
		}
		if(isSource) {
			result = result.substring(0, result.length() - ".java".length());
		}
		if(isByteCode || isSource) {
			// Only .class and .java names become dotted; .properties paths keep their slashes.
			result = result.replaceAll("\\/", ".");
		}

		return result;
	}
}
