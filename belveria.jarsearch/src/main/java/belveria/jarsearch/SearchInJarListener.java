/*
 * On any click of the jar-only checkbox, even one that unchecks it, clears the all-files and
 * other-files checkboxes and disables the extension field, leaving jar-only as the sole search-in
 * choice.
 */
package belveria.jarsearch;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchInJarListener extends SelectionAdapter {
    final JarSearchComposite composite;
    
    SearchInJarListener(JarSearchComposite c)
    {
        composite=c;
    }
        public void widgetSelected(SelectionEvent e) {
            composite.fSearchInAll.setSelection(false);
            composite.fSearchInOther.setSelection(false);
            composite.fSearchInOtherExt.setEnabled(false);
            super.widgetSelected(e);
        }
    }
