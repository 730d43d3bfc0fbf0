/*
 * Re-runs the composite's OK-status check whenever the properties search-for checkbox is clicked,
 * so clearing every kind disables the action.
 */
package belveria.jarsearch;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SearchForPropsListener extends SelectionAdapter {
    final JarSearchComposite composite;
    
    SearchForPropsListener(JarSearchComposite c)
    {
        composite=c;
    }
    public void widgetSelected(SelectionEvent e)
    {
        composite.updateOKStatus();
    }
}
