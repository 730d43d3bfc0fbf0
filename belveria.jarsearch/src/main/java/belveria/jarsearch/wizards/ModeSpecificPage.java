package belveria.jarsearch.wizards;

import belveria.jarsearch.JarSearchImages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page whose content depends on the import mode chosen in the wizard.
 * This page contains three main controls : one which is displayed when the WORKSPACE mode has been selected,
 * another when the COPY mode is selected and the last one when the EXTERNAL mode is to be the applied one.
 */
public class ModeSpecificPage extends WizardPage {
	/**
	 * COPY shows fCopyControl, WORKSPACE shows fWSControl and EXTERNAL shows fExtControl, in the
	 * switches below. Each mode keeps its own completion flag, and the page reports the flag of
	 * the current mode.
	 */
	ImportJarWizard 			fWizard;
	private Label 			fCopyLabel;
	private Label 			fExtLabel;
	private Label 			fWSLabel;
	private Label 			fWSLabel2;
	Text 					fFolderPickupTxt;
	private Composite 		fPage;
	Composite 				fCopyControl;
	private Composite 		fWSControl;
	private Composite 		fExtControl;
	private boolean 			fCopyPageComplete;
	boolean 				fWSPageComplete;
	private boolean 			fExtPageComplete;
	Table 					fWSTable;

	/**
	 * Creates an instance of a ModeSpecific page.
	 * @param pageName the name of this page.
	 */
	protected ModeSpecificPage(String pageName, ImportJarWizard wizard) {
		super(pageName);
		this.fWizard = wizard;
		setImageDescriptor(JarSearchImages.getDesc(JarSearchImages.IMG_WIZ_IMPORT));
		setTitle(Messages.getString("ModeSpecificPage.Step")); //$NON-NLS-1$
		// The message is taken from the mode at construction time; update() replaces it when the
		// mode changes.
		setMessage(getMessage(fWizard.getImportMode()));
		this.fCopyPageComplete = false;
		this.fWSPageComplete = false;
		this.fExtPageComplete = false;
	}

	/**
	 * @param importMode the user selected import mode.
	 * @return the instructions message matching the user selected import mode.
	 */
	private String getMessage(int importMode) {
		// Returns null for any mode other than COPY, WORKSPACE or EXTERNAL, which leaves the page
		// without an instruction message.
		switch(fWizard.getImportMode()) {
		case ImportJarWizard.COPY : return Messages.getString("ModeSpecificPage.Prompt_1"); //$NON-NLS-1$ 
		case ImportJarWizard.WORKSPACE : return Messages.getString("ModeSpecificPage.Prompt_2"); //$NON-NLS-1$ 
		case ImportJarWizard.EXTERNAL : return Messages.getString("ModeSpecificPage.Prompt_3"); //$NON-NLS-1$ 
		}
		return null;
	}
	
	/**
	 * Standard create control method.
	 * Sets the layout created for the three sub-control composites needed and shows the one
	 * matching the import mode.
	 */
	public void createControl(Composite parent) {
		this.fPage = new Composite(parent,SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.spacing = 0;
		layout.marginTop = 10; layout.marginBottom = 10; layout.marginLeft = 10; layout.marginRight = 10;
		this.fPage.setLayout(layout);
		initializeDialogUnits(parent);
		// All three composites are attached to every edge of fPage, so they overlap completely and
		// only their visibility tells them apart.
		addCopyControl(this.fPage);
		addWSControl(this.fPage);
		addExtControl(this.fPage);
		// Must run after all three add methods, since switchToRelevantControl does nothing while
		// any composite is still null.
		this.switchToRelevantControl(fWizard.getImportMode());
		setControl(this.fPage);
		Dialog.applyDialogFont(this.fPage);
	}
	
	/**
	 * Initializes the configuration status of this page.
	 */
	public void init() {
		// Completion comes from the flag of the mode now selected in the wizard, not from the last
		// mode shown.
		setPageComplete(getPageCompletion(fWizard.getImportMode()));
	}

	/**
	 * Switches between the importer's user configurable modes.
	 * @param importMode the import mode that user selected.
	 */
	private void switchToRelevantControl(int importMode) {
		// Called before createControl has built the composites, this does nothing.
		if(this.fCopyControl == null || this.fWSControl == null || this.fExtControl == null) return;
		// Any other mode leaves every composite's visibility as it was.
		switch(fWizard.getImportMode()) {
		case ImportJarWizard.COPY :
			this.fCopyControl.setVisible(true);
			this.fWSControl.setVisible(false);
			this.fExtControl.setVisible(false);
			break;
		case ImportJarWizard.WORKSPACE :
			this.fCopyControl.setVisible(false);
			this.fWSControl.setVisible(true);
			this.fExtControl.setVisible(false);
			break;
		case ImportJarWizard.EXTERNAL :
			this.fCopyControl.setVisible(false);
			this.fWSControl.setVisible(false);
			this.fExtControl.setVisible(true);
			break;
		}
	}
	
	/**
	 * @param importMode user the selected import mode.
	 * @return the page status (ready for processing or not yet) of this page.
	 */
	private boolean getPageCompletion(int importMode) {
		switch(fWizard.getImportMode()) {
		case ImportJarWizard.COPY : return this.fCopyPageComplete;
		case ImportJarWizard.WORKSPACE : return this.fWSPageComplete;
		case ImportJarWizard.EXTERNAL : return this.fExtPageComplete;
		}
		// An unknown mode never lets the page complete.
		return false;
	}
	
	/**
	 * Switches control and updates content; sets completion status and message. 
	 */
	public void update() {
		// The label updates come after the completion check and each one returns early if its
		// label is not created yet.
		this.switchToRelevantControl(fWizard.getImportMode());
		setMessage(getMessage(fWizard.getImportMode()));
		setPageComplete(getPageCompletion(fWizard.getImportMode()));	
		updateCopyControl();
		updateExtControl();
		updateWSControl();
	}

	/**
	 * Creates the control needed for configuring the importer when the COPY mode is to be applied.
	 * @param parent
	 */
	private void addCopyControl(Composite parent) {
		this.fCopyControl = new Composite(parent,SWT.NONE);
		this.fCopyControl.setLayout(new FormLayout());
		FormData formData0 = new FormData();
		formData0.top = new FormAttachment(0,0);
		formData0.bottom = new FormAttachment(100,0);
		formData0.left = new FormAttachment(0,0);
		formData0.right = new FormAttachment(100,0);
		this.fCopyControl.setLayoutData(formData0);
		Label folderPickupLbl = new Label(this.fCopyControl,SWT.NONE);
		folderPickupLbl.setText(Messages.getString("ModeSpecificPage.EntDestFolder")); //$NON-NLS-1$
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(0,0);
		formData1.left = new FormAttachment(0,0);
		formData1.right = new FormAttachment(100,0);
		folderPickupLbl.setLayoutData(formData1);
		this.fFolderPickupTxt = new Text(this.fCopyControl,SWT.BORDER);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(folderPickupLbl,6,SWT.DOWN);
		formData2.left = new FormAttachment(0,0);
		// The text ends at 80% of the width and the Browse button, attached to its right, takes
		// the rest.
		formData2.right = new FormAttachment(80,0);
		this.fFolderPickupTxt.setLayoutData(formData2);
		this.fFolderPickupTxt.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e){
				String destFolder =fFolderPickupTxt.getText().trim();
				// A blank field leaves copy mode incomplete until a folder is entered again.
				fWizard.setDestFolder(destFolder);
				fCopyPageComplete = destFolder.length() > 0;
				// The flag is set whatever the mode, but it only affects page completion while
				// copy mode is current.
				ModeSpecificPage.this.setPageComplete(getPageCompletion(fWizard.getImportMode()));
			}
		});	
		final Button folderPickupBtn = new Button(this.fCopyControl,SWT.PUSH);
		folderPickupBtn.setText(Messages.getString("ModeSpecificPage.Browse")); //$NON-NLS-1$
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(folderPickupLbl,4,SWT.DOWN);	
		formData3.left = new FormAttachment(this.fFolderPickupTxt,7,SWT.NONE);
		formData3.right = new FormAttachment(100,0);
		folderPickupBtn.setLayoutData(formData3);
		folderPickupBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(fCopyControl.getShell());
				String filterPath = ""; //$NON-NLS-1$
				String currentPath = fFolderPickupTxt.getText().trim();
				// The dialog opens at the typed folder, or at the destination project's location
				// when the field is blank.
				if (!currentPath.equals("")) //$NON-NLS-1$
					filterPath = currentPath;
				else { 
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fWizard.getDestinationProject());
					filterPath = project.getLocation().toOSString();
				}
				dialog.setFilterPath(filterPath);
				String dirPath = dialog.open();
				// A cancelled dialog returns null. The empty text written here leaves copy mode
				// incomplete.
				dirPath = (dirPath == null) ? "" : dirPath; //$NON-NLS-1$
				fFolderPickupTxt.setText(dirPath);
			}		
		});				
		this.fCopyLabel = new Label(this.fCopyControl,SWT.NONE);
		FormData formData4 = new FormData();
		formData4.top = new FormAttachment(this.fFolderPickupTxt,20,SWT.DOWN);
		formData4.left = new FormAttachment(0,0);
		formData4.right = new FormAttachment(100,0);
		this.fCopyLabel.setLayoutData(formData4);
		// updateCopyControl only sets the label text, so it does not fire the folder listener;
		// copy mode then starts incomplete until a folder is entered.
		this.updateCopyControl();
		this.fCopyPageComplete = false;
	}
	
	/**
	 * Creates the control needed for configuring the importer when the WORKSPACE mode is to be applied.
	 * @param parent
	 */
	private void addWSControl(Composite parent) {
		this.fWSControl = new Composite(parent,SWT.NONE);
		this.fWSControl.setLayout(new FormLayout());
		FormData formData0 = new FormData();
		formData0.top = new FormAttachment(0,0);
		formData0.bottom = new FormAttachment(100,0);
		formData0.left = new FormAttachment(0,0);
		formData0.right = new FormAttachment(100,0);
		this.fWSControl.setLayoutData(formData0);
		
		this.fWSLabel = new Label(this.fWSControl,SWT.NONE);
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(0,0);
		formData1.left = new FormAttachment(0,0);
		formData1.right = new FormAttachment(100,0);
		this.fWSLabel.setLayoutData(formData1);
		
		// SWT.SINGLE guarantees at most one selected row, which the selection listener reads as
		// getSelection()[0].
		this.fWSTable = new Table(this.fWSControl,SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		this.fWSTable.setLinesVisible(true);
		this.fWSTable.setHeaderVisible(true);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(this.fWSLabel,10,SWT.DOWN);
		formData2.left = new FormAttachment(0,0);
		formData2.right = new FormAttachment(100,0);
		formData2.height = 100;
		this.fWSTable.setLayoutData(formData2);
		TableColumn jarName = new TableColumn(this.fWSTable,SWT.CENTER);
		jarName.setText(Messages.getString("ModeSpecificPage.FileName")); //$NON-NLS-1$
		jarName.setWidth(100);
		TableColumn projName = new TableColumn(this.fWSTable,SWT.LEFT);
		projName.setText(Messages.getString("ModeSpecificPage.Project")); //$NON-NLS-1$
		projName.setWidth(100);
		TableColumn linked = new TableColumn(this.fWSTable,SWT.CENTER);
		linked.setText(Messages.getString("ModeSpecificPage.Linked")); //$NON-NLS-1$
		linked.setWidth(50);
		TableColumn relPath = new TableColumn(this.fWSTable,SWT.LEFT);
		relPath.setText(Messages.getString("ModeSpecificPage.RelPath")); //$NON-NLS-1$
		relPath.setWidth(150);
		// One row per candidate file, and the IFile is stored as row data so a selection maps back
		// to the resource.
		IFile[] files = fWizard.getFiles();
		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			TableItem item = new TableItem(this.fWSTable, SWT.NONE);
			item.setImage(JarSearchImages.get(JarSearchImages.IMG_OBJ_JAR));
			item.setText(0, file.getName());
			item.setText(1, file.getProject().getName());
			item.setText(2, (file.isLinked()) ? Messages.getString("ModeSpecificPage.yes") : Messages.getString("ModeSpecificPage.no")); //$NON-NLS-1$ //$NON-NLS-2$
			item.setText(3, file.getProjectRelativePath().toPortableString());
			item.setData(file);
		}
		this.fWSTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Picking a row completes this mode. update() then refreshes the second label with
				// the chosen resource and re-evaluates completion.
				fWSPageComplete = true;	
				fWizard.setJarResource(fWSTable.getSelection()[0].getData());
				update();
				super.widgetSelected(e);
			}
		});		
		
		this.fWSLabel2 = new Label(this.fWSControl,SWT.NONE);
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(this.fWSTable,15,SWT.DOWN);
		formData3.left = new FormAttachment(0,0);
		formData3.right = new FormAttachment(100,0);
		this.fWSLabel2.setLayoutData(formData3);
		
		this.updateWSControl();
		// This mode stays incomplete until a row is selected.
		this.fWSPageComplete = false;
		
	}
	
	/**
	 * Creates the control needed for configuring the importer when the EXTERNAL mode is to be applied.
	 * @param parent
	 */
	private void addExtControl(Composite parent) {
		this.fExtControl = new Composite(parent,SWT.NONE);
		this.fExtControl.setLayout(new FormLayout());
		FormData formData0 = new FormData();
		formData0.top = new FormAttachment(0,0);
		formData0.bottom = new FormAttachment(100,0);
		formData0.left = new FormAttachment(0,0);
		formData0.right = new FormAttachment(100,0);
		this.fExtControl.setLayoutData(formData0);
		this.fExtLabel = new Label(this.fExtControl,SWT.NONE);
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(0,0);
		formData1.left = new FormAttachment(0,0);
		formData1.right = new FormAttachment(100,0);
		this.fExtLabel.setLayoutData(formData1);
		this.updateExtControl();
		// This mode needs no input, so it is complete as soon as it is built.
		this.fExtPageComplete = true;
	}
	
	/**
	 * Updates the control needed for configuring the importer when the COPY mode is to be applied.
	 * Reflects a change in the destination project.
	 */
	private void updateCopyControl() {
		// Called from update() before createControl, this does nothing.
		if(this.fCopyLabel == null) return;
		String jarName = fWizard.getJarFile().getName();
		// Steps are numbered as they are appended. Without an embedded jar: "1 - copied…", "2 -
		// added…". With one, an extra "1 - extracted from <path>" step is added first and the
		// others become 2 and 3.
		int i = 1;
		String embedded = ""; //$NON-NLS-1$
		if(fWizard.isEmbedded()) {
			// For an embedded jar the message names the absolute path of the file that contains
			// it.
			String file = fWizard.getJarFile().getFile().getAbsolutePath();
			embedded = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.ExtFrom"))).append(file).toString(); //$NON-NLS-1$ 
		}
 		String copied = Messages.getString("ModeSpecificPage.CopiedTo"); //$NON-NLS-1$
		String added = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.Added"))).append(fWizard.getDestinationProject()).toString(); //$NON-NLS-1$ 
		String press = Messages.getString("ModeSpecificPage.Press1"); //$NON-NLS-1$
		String label = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.When1"))).append(jarName).append(Messages.getString("ModeSpecificPage.WillBe")).append(i++).append(" - ").append(embedded). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			append((embedded.length() == 0) ? "" : new StringBuffer("\n\n   ").append(Integer.toString(i++)).append(" - ").toString()).append(copied).append("\n\n   ").append(i++).append(" - ").append(added).append("\n\n\n").append(press).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		this.fCopyLabel.setText(label);
	}
	
	/**
	 * Updates the control needed for configuring the importer when the EXTERNAL mode is to be applied.
	 * Reflects a change in the destination project.
	 */
	private void updateExtControl() {
		if(this.fExtLabel == null) return;
		// This mode has a single step, so the number is always 1.
		int i = 1;
		String press = Messages.getString("ModeSpecificPage.Press2"); //$NON-NLS-1$ 
		String label = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.When2"))). //$NON-NLS-1$
			append(fWizard.getJarFile().getName()).append("\n\n   ").append(i).append(Messages.getString("ModeSpecificPage.Willbe2")). //$NON-NLS-1$ //$NON-NLS-2$
			append(fWizard.getDestinationProject()).append(press).toString();
		this.fExtLabel.setText(label);
	}

	/**
	 * Updates the control needed for configuring the importer when the WORKSPACE mode is to be applied.
	 * Reflects a change in the destination project or in the selected jar resource.
	 */
	private void updateWSControl() {
		// The two labels are checked separately because update() can run before either exists.
		if(this.fWSLabel != null) {
			String label = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.TheJar"))).append(fWizard.getJarFile().getName()). //$NON-NLS-1$
				append(Messages.getString("ModeSpecificPage.HasBeen")).append(fWizard.getDestinationProject()).append(Messages.getString("ModeSpecificPage.FromThe")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			this.fWSLabel.setText(label);
		}
		int i = 1;
		if(this.fWSLabel2 != null) {
			IFile selectedResource = fWizard.getJarResource();
			String precision = ""; //$NON-NLS-1$
			// The resource and its project are named only once a row has been selected in the
			// table.
			if(selectedResource != null)
				precision = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.Res"))).append(selectedResource.getName()).append(Messages.getString("ModeSpecificPage.FromProj")).append(selectedResource.getProject().getName()).append(" )").toString(); //$NON-NLS-1$  //$NON-NLS-2$
			String label = new StringBuffer(String.valueOf(Messages.getString("ModeSpecificPage.When3"))). //$NON-NLS-1$
				append(fWizard.getJarFile().getName()).append(precision).append("\n\n   ").append(i).append(Messages.getString("ModeSpecificPage.Wilbe3")).append(fWizard.getDestinationProject()).append(Messages.getString("ModeSpecificPage.Press3")).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			this.fWSLabel2.setText(label);
		}
	}

}
