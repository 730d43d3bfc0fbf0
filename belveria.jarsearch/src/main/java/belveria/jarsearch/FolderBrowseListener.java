/*
 * Opens a directory chooser when the browse button is pressed. It starts in the folder already
 * typed in the composite's folder combo or, if that is blank, in the workspace root's file system
 * location, and writes the chosen path back into that combo.
 */
package belveria.jarsearch;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;

final class FolderBrowseListener extends SelectionAdapter {

    final JarSearchComposite composite;

    FolderBrowseListener(JarSearchComposite c)
    {
        composite = c;
    }

    public void widgetSelected(SelectionEvent e)
    {
        DirectoryDialog dialog = new DirectoryDialog(composite.fParent.getShell());
        String filterPath = ""; //$NON-NLS-1$
        String currentPath = composite.fFolderText.getText().trim();
        if (currentPath.equals("")) //$NON-NLS-1$
        {
            filterPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
        }
        else
        {
            filterPath = currentPath;
        }
        dialog.setFilterPath(filterPath);
        String dirPath = dialog.open();
        // Cancelling the dialog returns null, which becomes an empty string, so cancelling clears
        // the folder field instead of keeping the old text.
        dirPath = (dirPath == null) ? "" : dirPath; //$NON-NLS-1$
        composite.fFolderText.setText(dirPath);
    }
}
