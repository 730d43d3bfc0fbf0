/*
 * Toolbar action that passes removal of all results to the result page's internalRemoveAll; it
 * holds only that page, and its label, tooltip and icon are set once in the constructor.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;
import belveria.jarsearch.JarSearchResultPage;

import org.eclipse.jface.action.Action;

public class RemoveAllAction extends Action {
    
    private JarSearchResultPage fPage;
    
    public RemoveAllAction(JarSearchResultPage page) {
        fPage= page;
        setText(Messages.getString("RemoveAllAction.Label")); //$NON-NLS-1$
        setToolTipText(Messages.getString("RemoveAllAction.Tooltip")); //$NON-NLS-1$
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_REMALL);
    }
    
    public void run() {
        fPage.internalRemoveAll();
    }
}
