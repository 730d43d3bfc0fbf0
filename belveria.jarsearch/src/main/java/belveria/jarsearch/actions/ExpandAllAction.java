/*
 * Toolbar action that expands every node of the tree viewer it was built with; the same message
 * key serves as label and tooltip, and the expand icon is set through JarSearchImages.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

public class ExpandAllAction extends Action {

    private TreeViewer fViewer;

    public ExpandAllAction(TreeViewer viewer) {
        super(Messages.getString("ExpandAllAction.Label")); //$NON-NLS-1$
        fViewer = viewer;
        setToolTipText(Messages.getString("ExpandAllAction.Label")); //$NON-NLS-1$
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_EXPAND);
    }

    public void run() {
        fViewer.expandAll();
    }
    
    
}
