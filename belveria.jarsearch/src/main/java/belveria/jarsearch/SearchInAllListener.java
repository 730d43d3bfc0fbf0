/*
 * Clears the jar-only checkbox whenever the all-files checkbox is clicked, whether that click
 * checked or unchecked it; the inherited handler adds nothing.
 */
package belveria.jarsearch;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchInAllListener extends SelectionAdapter {
    final JarSearchComposite composite;
    
    SearchInAllListener(JarSearchComposite c)
    {
        composite=c;
    }
    
    public void widgetSelected(SelectionEvent e)
    {
        composite.fSearchInJar.setSelection(false);
        super.widgetSelected(e);
    }
}
