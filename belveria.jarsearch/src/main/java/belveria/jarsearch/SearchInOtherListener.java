/*
 * Keeps the extension field's enabled state in step with the other-files checkbox, and clears
 * jar-only whenever other files are chosen.
 */
package belveria.jarsearch;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchInOtherListener extends SelectionAdapter {
    final JarSearchComposite composite;
    
    SearchInOtherListener(JarSearchComposite c)
    {
        composite=c;
    }
    
    public void widgetSelected(SelectionEvent e)
    {
        if ( composite.fSearchInOther.getSelection() )
        {
            // Only checking the box clears jar-only; unchecking it leaves jar-only as it is.
            composite.fSearchInJar.setSelection(false);
            composite.fSearchInOtherExt.setEnabled(true);
        }
        else
        {
            composite.fSearchInOtherExt.setEnabled(false);
        }
        super.widgetSelected(e);
    }
}
