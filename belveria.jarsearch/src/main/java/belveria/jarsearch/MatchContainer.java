/*
 * Models one node of the search result tree: a root, a folder or an archive reached through a URI,
 * holding child containers, matches and a match count. The count is set from outside through
 * setMatchCount. Removing a match lowers the count here and on every ancestor, and a non-root
 * container whose count falls to zero detaches itself from its parent, which can cascade further
 * up. getFile turns the URI, which may be nested inside archive URIs, back into the outermost file
 * on disk. getContainerType classifies a name by its extension.
 */
package belveria.jarsearch;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatchContainer {

    /**
     * Type codes kept in fType. getContainerType returns only the archive codes and OTH;
     * ImportWizardAction acts only on JAR.
     */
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
    private int fMatchCount;

    MatchContainer(MatchContainer parent, URI resource, String name, int type) {
        fParent = parent;
        fResource = resource;
        fName = name;
        fType = type;
        reset();
    }

    /**
     * Drops the children and the count but keeps the parent link, name and URI. The constructor
     * calls it to create the lists.
     */
    void reset() {
        fContainers = new ArrayList();
        fMatches = new ArrayList();
        fMatchCount = 0;
    }

    void addContainer(MatchContainer container) {
        // Duplicates are detected with equals, so adding the same child twice keeps a single
        // entry.
        if (!fContainers.contains(container)) {
            fContainers.add(container);
        }
    }

    void addMatch(JarSearchMatch match) {
        if (!fMatches.contains(match))
            fMatches.add(match);
    }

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

    public void setMatchCount(int matchCount) {
        fMatchCount = matchCount;
    }

    // Returns the File associated to this MatchContainer.
    // Can be an embedded jar, war... file in which case we only return the
    // jar|war file (without the internal path)
    public File getFile() {
        String uriString = fResource.toString();
        // Everything from "file:" up to the first "!/" names the outer archive; the entry path
        // after "!/" is dropped.
        int filePos = uriString.indexOf("file:");
        int exclPos = uriString.indexOf("!/");
        if (exclPos == -1) {
            exclPos = uriString.length();
        }
        // The file URI quotes the path once, and each "jar:" before it quotes its '%' once more,
        // so "/a b" stands as "/a%20b" in "file:" and as "/a%2520b" in "jar:file:".
        String path = uriString.substring(filePos + 5, exclPos);
        // Runs one decoding pass for the file URI plus one for each four characters before
        // "file:". Example: "jar:file:/a%2520b.jar!/x" has filePos 4, so two passes turn
        // "/a%2520b.jar" into "/a%20b.jar" and then into "/a b.jar".
        for (int level = 0; level <= filePos / "jar:".length(); level++) {
            path = URI.create("file:" + path).getPath();
        }
        return new File(path);
    }
    
    // Returns the type of container from its name
    public static int getContainerType(String name) {
        // Only the suffix is compared, and case-sensitively, so "lib.JAR" yields OTH.
        if (name.endsWith(".ear")) {
            return EAR;
        } else if (name.endsWith(".jar")) {
            return JAR;
        } else if (name.endsWith(".sar")) {
            return SAR;
        } else if (name.endsWith(".war")) {
            return WAR;
        } else if (name.endsWith(".zip")) {
            return ZIP;
        }
        return  OTH;
    }
    
    // Returns the direct child with the given name, or null if there is none
    public MatchContainer getContainer(String name) {
        // Linear scan of direct children only; the first child whose name matches wins.
        for (Iterator iter = fContainers.iterator(); iter.hasNext();) {
            MatchContainer cont = (MatchContainer)iter.next();
            if (cont.fName.equals(name)) {
                return cont;
            }
        }
        return null;
    }

    public void remove(JarSearchMatch match) {
        // Only a match this container actually holds lowers the counts. If that empties a non-root
        // container, the container asks its parent to drop it.
        if (fMatches.remove(match)) {
            decrementMatchCount();
            if (fMatchCount == 0 && fParent != null)
                fParent.remove(this);
        }
    }
    
    private void decrementMatchCount() {
        // Every ancestor also loses one, so the counts along the path stay in step with this
        // container's.
        fMatchCount--;
        MatchContainer parent= fParent;
        while (parent != null) {
            int parentMatchCount= parent.getMatchCount();
            parent.setMatchCount(parentMatchCount - 1);
            parent= parent.getParent();
        }        
    }

    private void remove(MatchContainer container) {
        // After a child leaves, this container detaches itself as well when its own count is zero
        // and it has a parent.
        if (fContainers.remove(container))
            
            if (fMatchCount == 0 && fParent != null) {
                fParent.remove(this);
            }
    }
}
