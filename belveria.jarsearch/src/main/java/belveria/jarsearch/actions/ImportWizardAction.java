/*
 * Opens an import wizard for a single selected JAR container in the result viewer. setViewer must
 * be called first; until then no container is found, run does nothing and isMeaningful returns
 * false. isMeaningful also requires at least one open project with the Java nature in the
 * workspace.
 */
package belveria.jarsearch.actions;

import belveria.jarsearch.JarSearchImages;
import belveria.jarsearch.JarSearchPlugin;
import belveria.jarsearch.MatchContainer;
import belveria.jarsearch.wizards.ImportJarWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ImportWizardAction extends Action {

	private StructuredViewer fViewer;

	public ImportWizardAction() {
		setText(Messages.getString("ImportWizardAction.Label")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ImportWizardAction.Tooltip")); //$NON-NLS-1$
		JarSearchImages.setImageDescriptors(this, JarSearchImages.IMG_ACT_IMP);
	}
	
	public void run() {
		MatchContainer jarFile = getJarFile();
		if(jarFile!=null) {
			Shell shell = JarSearchPlugin.getActiveWorkbenchWindow().getShell();
			ImportJarWizard wizard = new ImportJarWizard(jarFile);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// create builds the dialog's shell so its title can be set before open.
			dialog.create();
			dialog.getShell().setText(Messages.getString("ImportWizardAction.ShellText")); //$NON-NLS-1$
			int result = dialog.open();
			if (result == WizardDialog.OK) {
				dialog.close();
			}
		}
	}

	public void setViewer(StructuredViewer viewer) {
		fViewer = viewer;
	}
	
	/**
	 * Scans the projects until it finds the first open Java project. A project whose nature check
	 * throws is logged and skipped, so the scan goes on to the rest.
	 */
	public boolean isMeaningful() {
		boolean hasProject = false;
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];				
			try {
				if(project.isOpen() && project.hasNature(JavaCore.NATURE_ID)) {
					hasProject=true;
					break;
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		if ((getJarFile()!=null) && hasProject)
			return true;
		return false;
	}

	/**
	 * A container is returned only for a one-element structured selection whose element is a
	 * MatchContainer of type JAR. Anything else gives null, including several JARs selected at
	 * once.
	 */
	private MatchContainer getJarFile() {
		MatchContainer jarFile = null;
		if (fViewer != null) {
			ISelection sel = fViewer.getSelection();
			if (sel instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) sel;
				if (selection.size() == 1) {
					Object obj = selection.getFirstElement();
					if (obj instanceof MatchContainer) {
						MatchContainer container = (MatchContainer) obj;
						if( container.getType() == MatchContainer.JAR) {
							jarFile =  container;
						}
					}
				}
			}
		}
		return jarFile;
	}
}
