/*
 * Re-runs the composite's OK-status check whenever the source search-for checkbox is clicked, so
 * clearing every kind disables the action.
 */
package belveria.jarsearch;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchForSourceListener extends SelectionAdapter {
    final JarSearchComposite composite;
    
    SearchForSourceListener(JarSearchComposite c)
    {
        composite=c;
    }
     public void widgetSelected(SelectionEvent e)
    {
        composite.updateOKStatus();
    }
    
}
