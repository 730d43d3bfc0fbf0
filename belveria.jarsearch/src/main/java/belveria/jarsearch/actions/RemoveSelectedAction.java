/*
 * Toolbar action that passes removal of the selected results to the result page's
 * internalRemoveSelected; it keeps no state besides that page, and its text and icon are fixed at
 * construction.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;
import belveria.jarsearch.JarSearchResultPage;

import org.eclipse.jface.action.Action;

public class RemoveSelectedAction extends Action {
    
    private JarSearchResultPage fPage;
    
    public RemoveSelectedAction(JarSearchResultPage page) {
        fPage= page;
        setText(Messages.getString("RemoveSelectedAction.Label")); //$NON-NLS-1$
        setToolTipText(Messages.getString("RemoveSelectedAction.Tooltip")); //$NON-NLS-1$
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_REM);
    }
    
    public void run() {
        fPage.internalRemoveSelected();
    }
}
