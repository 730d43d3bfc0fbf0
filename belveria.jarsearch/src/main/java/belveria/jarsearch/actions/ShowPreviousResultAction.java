/*
 * Toolbar action that moves the search page to its previous match. JFace reads the text after '@'
 * in the label as the accelerator, here Ctrl plus comma, and the label without it is used as the
 * tooltip.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.jface.action.Action;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;

public class ShowPreviousResultAction extends Action {
    
    private AbstractTextSearchViewPage fPage;
    
    public ShowPreviousResultAction(AbstractTextSearchViewPage page) {
        super(Messages.getString("ShowPreviousResultAction.Label")+"@Ctrl+,"); //$NON-NLS-1$
        fPage= page;
        setToolTipText(Messages.getString("ShowPreviousResultAction.Label"));
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_PREV);
    }

    public void run() {
        fPage.gotoPreviousMatch();
    }
}
