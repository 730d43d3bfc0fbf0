/*
 * Second wizard page: it shows one radio button for each of the three import modes and passes each
 * choice to the owning ImportJarWizard through setImportMode, which also refreshes the
 * mode-specific page once that page exists. COPY is written to the wizard both when the page is
 * constructed and when its controls are built, so the wizard's mode matches the preselected
 * button. WORKSPACE is disabled when the wizard found no workspace file at the jar's location.
 * EXTERNAL is disabled when the jar's URI has a non-file scheme, and in either case the
 * description gains a line naming the jar.
 */
package belveria.jarsearch.wizards;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for chosing importation mode (copy/workspace/external)
 * <p>
 * Possible mode are, by default :
 * <ul>
 * <li> COPY : always accessible, selected by default
 * <li> WORKSPACE : inaccessible if jar is not in workspace
 * <li> EXTERNAL : inaccessible if jar is embedded
 * </ul>
 *
 */
public class ImportModePage extends WizardPage {
	
	/**
	 * Owning wizard; it holds the chosen mode and the jar facts that decide which buttons are
	 * enabled.
	 */
	ImportJarWizard fWizard;
	
	/**
	 * Initialize page, title, description, wizard
	 */
	public ImportModePage(String name, ImportJarWizard wizard) {
		
		super(name);
		
		super.setImageDescriptor(JarSearchImages.getDesc(JarSearchImages.IMG_WIZ_IMPORT));
		super.setTitle(Messages.getString("ImportModePage.Step")); //$NON-NLS-1$
		super.setMessage(Messages.getString("ImportModePage.Prompt")); //$NON-NLS-1$
		
		this.fWizard = wizard;
		
		// ImportJarWizard.addPages builds this page before the mode-specific page, so this call
		// only stores the mode and triggers no update.
		this.fWizard.setImportMode(ImportJarWizard.COPY); // Default mode
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		
		// Main frame
		Composite page = new Composite(parent, SWT.NONE);
		
		// Ten pixels of margin on every side; children are placed by FormAttachment percentages of
		// the parent or relative to a sibling.
		FormLayout layout = new FormLayout();
		layout.spacing = 0;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		page.setLayout(layout);
		
		// Font metrics for dialog units are taken from the parent before any child widget is
		// created.
		this.initializeDialogUnits(parent);
		
		// Label
		Label modeLabel = new Label(page, SWT.NONE);
		modeLabel.setText(Messages.getString("ImportModePage.Header")); //$NON-NLS-1$
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(0);
		formData1.left = new FormAttachment(0);
		formData1.right = new FormAttachment(100);
		modeLabel.setLayoutData(formData1);
		
		// Radio buttons group
		Group modeSelRadio = new Group(page, SWT.NONE);
		FormData formData2 = new FormData();
		// The group starts 10 pixels below the header label and is attached to the page's sides
		// and bottom, so it takes all remaining space.
		formData2.top = new FormAttachment(modeLabel, 10, SWT.BOTTOM);
		formData2.left = new FormAttachment(0);
		formData2.right = new FormAttachment(100);
		formData2.bottom = new FormAttachment(100);
		modeSelRadio.setLayoutData(formData2);
		FormLayout groupLayout = new FormLayout();
		modeSelRadio.setLayout(groupLayout);
		
		// Copy mode button
		Button modeCopyButton = new Button(modeSelRadio, SWT.RADIO);
		modeCopyButton.setText(Messages.getString("ImportModePage.CopyMode")); //$NON-NLS-1$
		// Keeps the visible selection and the wizard's mode equal from the start; COPY is the one
		// mode this page never disables.
		modeCopyButton.setSelection(true);
		this.fWizard.setImportMode(ImportJarWizard.COPY);
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(0);
		// Integer attachments are percentages of the group's width: buttons start at 3%, and
		// descriptions are indented from 7% to 98%.
		formData3.left = new FormAttachment(3);
		formData3.right = new FormAttachment(100);
		modeCopyButton.setLayoutData(formData3);
		modeCopyButton.addSelectionListener(new SelectionAdapter() {
			
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Each radio listener writes its own mode constant, and setImportMode then
				// refreshes the mode-specific page.
				fWizard.setImportMode(ImportJarWizard.COPY);
			}
			
		});
		
		// Copy mode label
		Label modeCopyLabel = new Label(modeSelRadio, SWT.NONE);
		modeCopyLabel.setText(Messages.getString("ImportModePage.CopyModeDesc")); //$NON-NLS-1$
		FormData formData4 = new FormData();
		formData4.top = new FormAttachment(modeCopyButton, 6, SWT.BOTTOM);
		formData4.left = new FormAttachment(7);
		formData4.right = new FormAttachment(98);
		modeCopyLabel.setLayoutData(formData4);
		
		// Workspace mode button
		Button modeWSButton = new Button(modeSelRadio, SWT.RADIO);
		modeWSButton.setText(Messages.getString("ImportModePage.WorkspaceMode")); //$NON-NLS-1$
		FormData formData5 = new FormData();
		formData5.top = new FormAttachment(modeCopyLabel, 12, SWT.BOTTOM);
		formData5.left = new FormAttachment(3);
		formData5.right = new FormAttachment(100);
		modeWSButton.setLayoutData(formData5);
		modeWSButton.addSelectionListener(new SelectionAdapter() {
			
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				fWizard.setImportMode(ImportJarWizard.WORKSPACE);
			}
			
		});
		
		// Workspace mode label
		Label modeWSLabel = new Label(modeSelRadio, SWT.NONE);
		String modeWSDesc = Messages.getString("ImportModePage.WorkspaceModeDesc"); //$NON-NLS-1$
		// isAlreadyInWorkspace reads the file list found in the wizard's constructor, so the
		// result does not change after construction. An embedded jar always has an empty list and
		// ends up here.
		if (!this.fWizard.isAlreadyInWorkspace()) {
			modeWSButton.setEnabled(false);
			// The note is built as the Disabled text, then the jar name, then the reason text, on
			// a new line under the normal description.
			modeWSDesc += '\n' + Messages.getString("ImportModePage.Disabled") + this.fWizard.getJarFile().getName() + Messages.getString("ImportModePage.Reason_1"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		modeWSLabel.setText(modeWSDesc);
		FormData formData6 = new FormData();
		formData6.top = new FormAttachment(modeWSButton, 6, SWT.BOTTOM);
		formData6.left = new FormAttachment(7);
		formData6.right = new FormAttachment(98);
		modeWSLabel.setLayoutData(formData6);
		
		// External mode button
		Button modeExtButton = new Button(modeSelRadio, SWT.RADIO);
		modeExtButton.setText(Messages.getString("ImportModePage.ExternalMode")); //$NON-NLS-1$
		FormData formData7 = new FormData();
		formData7.top = new FormAttachment(modeWSLabel, 12, SWT.BOTTOM);
		formData7.left = new FormAttachment(3);
		formData7.right = new FormAttachment(100);
		modeExtButton.setLayoutData(formData7);
		modeExtButton.addSelectionListener(new SelectionAdapter() {
			
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				fWizard.setImportMode(ImportJarWizard.EXTERNAL);
			}
			
		});
		
		// External mode label
		Label modeExtLabel = new Label(modeSelRadio, SWT.NONE);
		String modeExtDesc = Messages.getString("ImportModePage.ExternalModeDesc"); //$NON-NLS-1$
		// isEmbedded checks the URI scheme on each call: any scheme other than "file", such as
		// "jar", disables EXTERNAL.
		if (this.fWizard.isEmbedded()) {
			modeExtButton.setEnabled(false);
			modeExtDesc += '\n' + Messages.getString("ImportModePage.Disabled") + this.fWizard.getJarFile().getName() + Messages.getString("ImportModePage.Reason_2"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		modeExtLabel.setText(modeExtDesc);
		FormData formData8 = new FormData();
		formData8.top = new FormAttachment(modeExtButton, 6, SWT.BOTTOM);
		formData8.left = new FormAttachment(7);
		formData8.right = new FormAttachment(98);
		// Only the last description is tied to the bottom, at 96% of the group's height, which
		// closes the vertical chain of attachments.
		formData8.bottom = new FormAttachment(96);
		modeExtLabel.setLayoutData(formData8);
		
		// Set control and return
		this.setControl(page);

		// Called after every widget exists so the dialog font reaches all of them.
		Dialog.applyDialogFont(page);
		
	}
	
	/**
	 * Set as valid so it can be reached from first page with "Next" button
	 * (at least)
	 */
	public void init() {
		// ImportJarWizard.addPages calls this right after adding the page, marking the page
		// complete for the wizard's navigation.
		super.setPageComplete(true);
	}
	
}
