/*
 * Selects every item of the result tree, once a viewer has been supplied through setViewer.
 */
package belveria.jarsearch.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;

public class SelectAllAction extends Action {
    
    private TreeViewer fViewer;
    
    public SelectAllAction() {
        super(Messages.getString("SelectAllAction.Label")); //$NON-NLS-1$
        setText(Messages.getString("SelectAllAction.Label")); //$NON-NLS-1$
        setToolTipText(Messages.getString("SelectAllAction.Label")); //$NON-NLS-1$
    }

    public void setViewer(TreeViewer viewer) {
        fViewer= viewer;
    }

    public void run() {
        // Does nothing before setViewer is called, after the tree is disposed, or while the tree
        // lacks focus, so select-all acts only while the tree has keyboard focus.
        if ((fViewer != null) && (!fViewer.getTree().isDisposed())) {
            if (fViewer.getTree().isFocusControl()) {
                fViewer.getTree().selectAll();
                // Selecting through the SWT tree directly sends no viewer events; setting the
                // viewer's selection to its own current value makes the viewer notify its
                // selection listeners.
                fViewer.setSelection(fViewer.getSelection());
            }
        }
    }
}
