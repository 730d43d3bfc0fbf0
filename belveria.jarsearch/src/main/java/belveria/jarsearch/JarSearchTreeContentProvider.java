/*
 * Supplies a JFace tree viewer with the search result hierarchy: a results object at the top, one
 * root container under it, nested containers below that, and matches as leaves. getChildren,
 * getParent and hasChildren read directly from the containers. A separate map from each parent to
 * the set of children already shown is built by initialize and kept current by insert and remove.
 * elementsChanged drives the incremental updates: containers with matches are linked in bottom-up,
 * emptied ones are pruned along with any ancestors left empty, and labels up the parent chain are
 * redrawn. An input must reach inputChanged before elementsChanged or clear is called, since the
 * map and fResults are first set there.
 */
package belveria.jarsearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class JarSearchTreeContentProvider implements ITreeContentProvider {

    private static Object[] EMPTY_ARRAY = new Object[0];

    private TreeViewer fTreeViewer;
    private JarSearchResults fResults;
    private Map fChildrenMap;

    /**
     * Property names handed to TreeViewer.update in updateLabels, for the element and for each of
     * its ancestors.
     */
    private String[] LABEL_ONLY = {
        "org.eclipse.jface.text"
    };
    

    JarSearchTreeContentProvider(TreeViewer viewer) {
        fTreeViewer = viewer;
    }
    
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public void dispose() {        
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if (newInput instanceof JarSearchResults)
            initialize((JarSearchResults) newInput);
    }
    
    /**
     * Replaces the map and rebuilds it from the results' current elements with refreshViewer
     * false, so the tree itself is not redrawn here. A null result leaves an empty map. The method
     * is synchronized, like elementsChanged, so a rebuild and an update cannot interleave on the
     * map.
     */
    protected synchronized void initialize(JarSearchResults result) {
        fResults= result;
        fChildrenMap= new HashMap();
        if (fResults != null) {
            
            // build children map
            Object[] elements= fResults.getElements();
            for (int i= 0; i < elements.length; i++) {
                insert(elements[i], false);
            }
        }
    }

    public synchronized void elementsChanged(Object[] updatedElements) {
        // Elements that are not MatchContainers are skipped. Labels are redrawn whether the
        // container was inserted or removed.
        for (int i= 0; i < updatedElements.length; i++) {
            if (updatedElements[i] instanceof MatchContainer) {
                MatchContainer container= (MatchContainer) updatedElements[i];
                if (container.getMatchCount() > 0)
                    insert(container, true);
                else
                    remove(container, true);
                updateLabels(container);
            }
        }
    }
    
    // Tries to insert a child and its parents if not already present.
    protected void insert(Object child, boolean refreshViewer) {
        // Walks upward from the child. Each time the parent/child pair is new, the parent becomes
        // the next child. The first pair already in the map means every higher link exists, so
        // only that parent is refreshed and the walk stops. Example: match m in container c under
        // root r, none of them known: m→c and c→r are added, then r is attached to the results
        // object.
        Object parent= getParent(child);
        while (parent != null) {
            if (insertChild(parent, child)) {
                if (refreshViewer)
                    fTreeViewer.add(parent, child);
                child= parent;
                parent= getParent(child);
            } else {
                if (refreshViewer)
                    fTreeViewer.refresh(parent);
                return;
            }
        }
        // Reached only when the topmost element has no parent; that element is attached directly
        // under the results object.
        if (insertChild(fResults, child))
            if (refreshViewer)
                fTreeViewer.add(fResults, child);
    }
    
    private boolean insertChild(Object parent, Object child) {
        // A new top element replaces the previous one: the old root children leave the viewer and
        // the set, so the results object keeps at most one child. This also happens when the same
        // root is inserted again, so add then returns true and the root is added afresh.
        if (parent == fResults) {
            Set rootChildren= (Set) fChildrenMap.get(parent);
            if (rootChildren != null) {
                fTreeViewer.remove(rootChildren.toArray(new MatchContainer[0]));
                rootChildren.clear();
            }
        }
        
        Set children= (Set) fChildrenMap.get(parent);
        if (children == null) {
            children= new HashSet();
            fChildrenMap.put(parent, children);
        }
        // A false result means the link was already known, which ends the upward walk in insert.
        return children.add(child);
    }
        

    public Object[] getChildren(Object parentElement) {
        // Children come from the container itself, not from the map: sub-containers first, then
        // matches. An empty container falls through to the empty array, and a results object
        // yields only its root container, if it has one.
        if (parentElement instanceof MatchContainer) {
            MatchContainer container = (MatchContainer) parentElement;
            List children = new ArrayList(container.getContainers());
            List matches = container.getMatches();
            children.addAll(matches);
            if (children.size() != 0) {
                return children.toArray(new Object[0]);
            }
        }
        if (parentElement instanceof JarSearchResults) {
            JarSearchResults results = (JarSearchResults) parentElement;
            if (results.getRootContainer() != null) {
                return new Object[] { results.getRootContainer() };
            }
        }
        return EMPTY_ARRAY;
    }

    public Object getParent(Object element) {
        if (element instanceof MatchContainer) {
            return ((MatchContainer) element).getParent();
        } else if (element instanceof JarSearchMatch) {
            return ((JarSearchMatch) element).getParent();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        // Only direct contents are checked; the match count plays no part here.
        if (element instanceof MatchContainer) {
            if (((MatchContainer) element).getContainers().size() > 0 ||
                ((MatchContainer) element).getMatches().size() > 0) {
                return true;
            }
        } 
        return false;
    }
    
    /**
     * Needs an input already set, since fResults is used directly. Runs once the results have
     * been cleared, leaves the map empty and redraws the whole tree.
     */
    public void clear() {
        initialize(fResults);
        fTreeViewer.refresh();
    }
    
    protected void remove(Object element, boolean refreshViewer) {
    	// A container that still holds sub-containers or matches stays and is only refreshed. An
    	// element with no children and a match count of zero leaves the map and its parent's set,
    	// and then the parent goes through the same test. Empty ancestors are therefore pruned up
    	// to the first one that still holds something. An element without a parent is detached
    	// from the results object, and the whole tree is redrawn.
    	if (hasChildren(element)) { 
           if (refreshViewer)
                fTreeViewer.refresh(element);
        } else if (fResults.getMatchCount(element) == 0) {
            fChildrenMap.remove(element);
            Object parent= getParent(element);
            if (parent != null) {
                removeFromSiblings(element, parent);
                remove(parent, refreshViewer); // recurse up the hierarchy
            } else {
                removeFromSiblings(element, fResults);
                if (refreshViewer)
                    fTreeViewer.refresh();
            }
        } else {
            if (refreshViewer)
                fTreeViewer.refresh(element);
        }

    }
    
    // Update the count display
    private void updateLabels(Object element) {
        if (element instanceof MatchContainer) {
            MatchContainer container = (MatchContainer) element;
            // Ancestors are redrawn as well, because their match counts change together with this
            // container's.
            fTreeViewer.update(element, LABEL_ONLY);
            MatchContainer parent = container.getParent();
            while (parent != null) {
                fTreeViewer.update(parent, LABEL_ONLY);
                parent = parent.getParent();
            }
        }
    }
    
    
    
    private void removeFromSiblings(Object element, Object parent) {
        // A parent that has no set yet is ignored.
        Set siblings= (Set) fChildrenMap.get(parent);
        if (siblings != null) {
            siblings.remove(element);
        }
    }

}
