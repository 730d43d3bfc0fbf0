/*
 * Action that copies the text of the rows selected in a tree viewer to the system clipboard.
 * setViewer must be called before run, which reads the viewer's label provider and selection
 * without a null check.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class CopyToClipboardAction extends Action {

    private TreeViewer fViewer;

    public CopyToClipboardAction() {
        setText(Messages.getString("CopyToClipboardAction.Label")); //$NON-NLS-1$
        setToolTipText(Messages.getString("CopyToClipboardAction.Tooltip")); //$NON-NLS-1$
        JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_COPY);
    }

    public void setViewer(TreeViewer viewer) {
        fViewer = viewer;
    }

    /**
     * Puts the labels of the selected rows, as the tree shows them, on the clipboard, one a line.
     */
    public void run() {
        // The cast requires the viewer's label provider to be an ILabelProvider.
        ILabelProvider labels = (ILabelProvider) fViewer.getLabelProvider();
        StringBuffer text = new StringBuffer();
        for (Iterator iter = ((IStructuredSelection) fViewer.getSelection()).iterator(); iter.hasNext();) {
            // Every label, the last included, ends with the platform line separator, so two rows
            // give "a\nb\n" on Unix.
            text.append(labels.getText(iter.next())).append(System.lineSeparator());
        }
        // An empty selection leaves the clipboard untouched and creates no Clipboard.
        if (text.length() == 0)
            return;
        Clipboard clipboard = new Clipboard(fViewer.getControl().getDisplay());
        try {
            clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            // Disposing in finally frees the Clipboard even if setContents throws.
            clipboard.dispose();
        }
    }
}
