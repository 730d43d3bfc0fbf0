/*
 * A JFace action that collapses every node of the tree viewer it was built with whenever it runs.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

public class CollapseAllAction extends Action {

    /**
     * Set once in the constructor and never replaced, so the action always works on that same
     * viewer.
     */
    private TreeViewer fViewer;

    /**
     * Label and tooltip share one message key. The icon comes from collapseall.gif.
     */
    public CollapseAllAction(TreeViewer viewer) {
        super(Messages.getString("CollapseAllAction.CollapseAll")); //$NON-NLS-1$
        fViewer = viewer;
        setToolTipText(Messages.getString("CollapseAllAction.CollapseAll")); 
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_COLLAPSE);
    }

    public void run() {
        fViewer.collapseAll();
    }
}
