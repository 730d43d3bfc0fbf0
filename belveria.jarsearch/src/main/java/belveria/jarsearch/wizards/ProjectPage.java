/*
 * Builds a wizard page that lists the open Java projects of the workspace and hands the name the
 * user picks to the wizard through setProjectParameter. The page counts as complete only after a
 * list entry is selected, and init marks it incomplete again.
 */
package belveria.jarsearch.wizards;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A wizard page which allows end user to select the destination project for the import functionality he is to perform
 * with the wizard.
 */

public class ProjectPage extends WizardPage {

	ImportJarWizard fWizard;
	/**
	 * Holds bare project names in the order the workspace returns the projects.
	 */
	List fProjectPicker;

	public ProjectPage(String name, ImportJarWizard wizard) {
		super(name);
		setImageDescriptor(JarSearchImages.getDesc(JarSearchImages.IMG_WIZ_IMPORT));
		setTitle(Messages.getString("ProjectPage.Step")); //$NON-NLS-1$
		setMessage(Messages.getString("ProjectPage.Prompt")); //$NON-NLS-1$
		this.fWizard = wizard;
	}

	public void createControl(Composite parent) {
		Composite page = new Composite(parent,SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.spacing = 0;
		layout.marginTop = 10; layout.marginBottom = 10; layout.marginLeft = 10; layout.marginRight = 10;
		page.setLayout(layout);
		initializeDialogUnits(parent);
		Label projectLabel = new Label(page,SWT.NONE);
		projectLabel.setText(Messages.getString("ProjectPage.Desc")); //$NON-NLS-1$
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(0,0);
		formData1.left = new FormAttachment(0,0);
		formData1.right = new FormAttachment(100,0);
		projectLabel.setLayoutData(formData1);
		this.fProjectPicker = new List(page,SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);		 
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// only open Java projects are offered as destination
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			try {
				// The isOpen test runs first, so hasNature is only called on open projects. A
				// project whose nature check throws is printed and left out of the list.
				if(project.isOpen() && project.hasNature(JavaCore.NATURE_ID)) {
					this.fProjectPicker.add(project.getName());
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(projectLabel,15,SWT.DOWN);
		formData3.left = new FormAttachment(0,0);
		formData3.right = new FormAttachment(100,0);
		// The bottom attachment lets the list take the full remaining height below the label.
		formData3.bottom = new FormAttachment(100,0);
		this.fProjectPicker.setLayoutData(formData3);
		this.fProjectPicker.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// An empty selection makes the page incomplete but leaves the project name already
				// given to the wizard as it was.
				if(fProjectPicker.getSelection().length == 0) {	
					setPageComplete(false);
					return;
				}
				// The list is SWT.SINGLE, so index 0 is the only selected name.
				fWizard.setProjectParameter(fProjectPicker.getSelection()[0]);
				setPageComplete(true);
			}
		});
		setControl(page);
		Dialog.applyDialogFont(page);
	}
	
	public void init() {
		// Sets the page incomplete whatever was selected before, until the next selection event in
		// the list.
		setPageComplete(false);
	}

}
