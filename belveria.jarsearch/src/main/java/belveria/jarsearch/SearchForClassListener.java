/*
 * Re-runs the composite's OK-status check whenever the class search-for checkbox is clicked, so
 * clearing every kind disables the action.
 */
package belveria.jarsearch;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchForClassListener extends SelectionAdapter {
    final JarSearchComposite composite;
    
    SearchForClassListener(JarSearchComposite c)
    {
        composite=c;
    }
     public void widgetSelected(SelectionEvent e)
    {
        composite.updateOKStatus();
    }
}
