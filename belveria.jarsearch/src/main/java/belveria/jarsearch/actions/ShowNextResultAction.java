/*
 * Toolbar action that moves the search page to its next match. JFace reads the text after '@' in
 * the label as the accelerator, here Ctrl plus period, and the plain label serves as the tooltip.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.jface.action.Action;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;

public class ShowNextResultAction extends Action  {
    
    private AbstractTextSearchViewPage fPage;
    
    public ShowNextResultAction(AbstractTextSearchViewPage page) {
        super(Messages.getString("ShowNextResultAction.Label")+"@Ctrl+."); //$NON-NLS-1$
        fPage= page;
        setToolTipText(Messages.getString("ShowNextResultAction.Label"));
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_NEXT);
    }

    public void run() {
        fPage.gotoNextMatch();
    }
}
