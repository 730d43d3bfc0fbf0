package belveria.jarsearch;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This page is used to search jar files and entries for a class name.
 */
public class JarSearchPage extends DialogPage implements ISearchPage {

	/** The window container */
	private ISearchPageContainer fContainer;

	/** The search composite */
	private JarSearchComposite fComposite;

	/**
	 * Default constructor
	 */
	public JarSearchPage() {
		super();
	}

	/**
	 * Construct me with the given title
	 * 
	 * @param title
	 */
	public JarSearchPage(String title) {
		super(title);
	}

	/**
	 * Construct me with the given title and image descriptor
	 * 
	 * @param title
	 * @param image
	 */
	public JarSearchPage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchPage#performAction()
	 */
	public boolean performAction() {
		// The history is updated before the query is built. The query copies every setting from
		// the composite when it is constructed, so later edits in the dialog do not change a
		// running search. Returning true lets the dialog close.
		fComposite.updateHistory();
		NewSearchUI.activateSearchResultView();
		NewSearchUI.runQueryInBackground(new JarSearchQuery(fComposite));
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		// Every other method here uses fComposite without a null check, so createControl must run
		// before setVisible, performAction or dispose.
		fComposite = new JarSearchComposite(this, parent, SWT.NONE);
		setControl(fComposite);
		Dialog.applyDialogFont(fComposite);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchPage#setContainer(org.eclipse.search.ui.ISearchPageContainer)
	 */
	public void setContainer(ISearchPageContainer container) {
		fContainer = container;
	}

	/**
	 * Get the container
	 * 
	 * @return the container
	 */
	public ISearchPageContainer getContainer() {
		return fContainer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// This runs on hide as well as on show, so the history is reloaded and the OK state
		// recomputed each time.
		fComposite.includeHistory();
		fComposite.updateOKStatus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		fComposite.writeHistory();
		super.dispose();
	}

}
