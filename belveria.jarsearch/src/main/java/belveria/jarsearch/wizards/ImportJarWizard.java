package belveria.jarsearch.wizards;

import belveria.jarsearch.MatchContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to import jar in workspace. Modes :<p>
 * <ul>
 * <li> COPY : copy the jar (extracting it if embedded) into a given folder and add it to the project classpath
 * <li> WORKSPACE : reference jar that is already in workspace
 * <li> EXTERNAL : reference external (already present on system) jar
 * </ul>
 * <p>
 * A mode is unavailable if :
 * <ul>
 * <li> selected jar is embedded + EXTERNAL mode
 * <li> selected jar is not in workspace + WORKSPACE mode
 * </ul>
 *
 */
public class ImportJarWizard extends Wizard {

	private MatchContainer fJarFile;
	private boolean fIsEmbedded;
	private boolean fIsInWorkspace;
	private IFile[] fFiles;
	private IFile fJarResource;

	private String fDestFile;
	private IPath fJarPath;
	private String fDestFolder;

	private ProjectPage fProjectPage;
	private ImportModePage fImportModePage;
	private ModeSpecificPage fModeSpecificPage;

	private String fDestinationProject;
	/**
	 * The default 0 equals COPY.
	 */
	private int fImportMode;

	// Message key part
	private final String PROJECT = Messages.getString("ImportJarWizard.Project"); //$NON-NLS-1$
	private final String MODE = Messages.getString("ImportJarWizard.Mode"); //$NON-NLS-1$

	// Possible mode
	public static final int COPY = 0;
	public static final int WORKSPACE = 1;
	public static final int EXTERNAL = 2;

	/**
	 * Initialize import wizard to run on given jar file
	 * @param jarFile
	 */
	public ImportJarWizard(MatchContainer jarFile) {

		fJarFile = jarFile;
		// Order matters here: getFiles() reads fIsEmbedded, and isAlreadyInWorkspace() reads
		// fFiles, so each must be assigned before the next call.
		fIsEmbedded = isEmbedded();
		fFiles = getFiles();
		fIsInWorkspace = isAlreadyInWorkspace();

	}

	/**
	 * Return IFile with path location matching fJarFile one
	 * @return IFile containing IFile matching location
	 */
	public IFile[] getFiles() {

		// An embedded jar has no filesystem location, so an empty array is returned and
		// isAlreadyInWorkspace() will be false.
		if (fIsEmbedded)
			return new IFile[0];

		IPath location = new Path(fJarFile.getResource().getPath());
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		// Several workspace files can map to one location, for example through links. The result
		// is empty when none does.
		IFile[] files = root.findFilesForLocation(location);

		return files;
	}

	/**
	 * Return true if jarFile is in current workspace
	 * @return boolean
	 */
	public boolean isAlreadyInWorkspace() {

		if (fFiles.length != 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true if selected resource is embedded in a jar file.
	 * <p>
	 * Process is very simple : non file scheme means resource is embedded
	 * @return boolean
	 */
	public boolean isEmbedded() {
		// Any scheme other than "file" counts as embedded.
		return !fJarFile.getResource().getScheme().equals("file"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {

		try {

			switch (fImportMode) {
			case COPY:
				performCopy();
				break;

			case WORKSPACE:
				performWSRef();
				break;

			case EXTERNAL:
				performExtRef();
				break;
			}

		} catch (Exception e) {

			Throwable cause = e.getCause();
			// The cause's message is appended only when there is one; otherwise an empty string is
			// added.
			MessageDialog.openError(null, null, e.getMessage() + '\n' + (cause != null ? cause.getMessage() : ""));

		}

		// Always returns true, so the wizard closes even after an error dialog has been shown.
		return true;
	}

	/**
	 * Process COPY import mode.
	 * <ol>
	 * <li> Extract embedded jar or copy external one to destination folder
	 * <li> Get {@link IResource} corresponding to copied file using workspace
	 * crawling
	 * <li> Add this {@link IResource} to current project's classpath
	 * </ol>
	 * @throws ImportException
	 */
	private void performCopy() throws ImportException {

		// Step 1 : Extract/copy jar from source location
		if (fIsEmbedded)
			// zip-like URI
			extractJar();
		else
			// general URI
			copyJar();

		// Step 2 : Find corresponding IResource in clean workspace
		makeResource();
		// Step 3 : Add jar into CP
		addWSjar();
	}

	/**
	 * Extracts jar embedded in jar (.war/.ear/...) at destination file.
	 * @throws ImportException
	 */
	private void extractJar() throws ImportException {

		ZipFile file = null;
		InputStream is = null;
		ZipInputStream zis = null;
		OutputStream out = null;

		try {

			String uriString = fJarFile.getResource().toString();
			// The outer archive's file, from "file:" up to the first "!/". For example,
			// "jar:file:/a/app.ear!/lib/x.war!/WEB-INF/lib/y.jar" gives "/a/app.ear".
			file = new ZipFile(fJarFile.getFile());

			// The same example splits into ["jar:file:/a/app.ear", "lib/x.war",
			// "WEB-INF/lib/y.jar"]. Index 1 is an entry of the outer file, and each later index is
			// an entry inside the archive found at the level before.
			String[] jarEntries = uriString.split("!/"); //$NON-NLS-1$
			ZipEntry zipEntry = file.getEntry(jarEntries[1]);

			int nestedLevels = jarEntries.length;
			if (nestedLevels < 2)
				return;

			is = file.getInputStream(zipEntry);

			// Each pass wraps the current stream in a ZipInputStream and reads entries one after
			// another. A name must equal the entry's full path inside that archive. When no entry
			// matches, is stays unchanged.
			for (int level = 2; level < nestedLevels; level++) {

				String entry = jarEntries[level];

				zis = new ZipInputStream(is);

				while ((zipEntry = zis.getNextEntry()) != null && !zipEntry.getName().equals(entry))
					;

				// Only descend into the nested archive if the entry was found
				if (zipEntry != null)
					is = zis;

			}

			String lastEntry = jarEntries[nestedLevels - 1];

			// Only the last path segment of the innermost entry is kept, so "WEB-INF/lib/y.jar"
			// becomes fDestFolder + separator + "y.jar". A file already there is overwritten.
			fDestFile = fDestFolder + File.separator + lastEntry.substring(lastEntry.lastIndexOf("/") + 1); //$NON-NLS-1$
			out = new FileOutputStream(fDestFile);

			byte[] buf = new byte[1024];

			int len;
			while ((len = is.read(buf)) > 0)
				out.write(buf, 0, len);

		} catch (ZipException e) {

			e.printStackTrace();
			throw new ImportException(Messages.getString("ImportJarWizard.ErrExt") + fJarFile.getResource(), e); //$NON-NLS-1$
		} catch (IOException e) {

			e.printStackTrace();
			throw new ImportException(Messages.getString("ImportJarWizard.ErrExt") + fJarFile.getResource(), e); //$NON-NLS-1$
		} finally {

			// out is closed first so the written jar is complete. Closing is also closes any
			// streams it wraps, and the outer archive goes last. Errors raised while closing are
			// ignored.
			try {
				if (out != null)
					out.close();
				if (is != null)
					is.close();
				if (file != null)
					file.close();
			} catch (IOException ioe) {
			}

		}

	}

	/**
	 * Copy jar ressource to destination folder
	 * @throws ImportException
	 */
	private void copyJar() throws ImportException {

		File inFile = new File(fJarFile.getResource());
		// The name is taken from the file, so escapes are undone: "file:/u/my%20lib.jar" becomes
		// "my lib.jar".
		fDestFile = fDestFolder + File.separator + inFile.getName();

		FileInputStream inJar = null;
		FileOutputStream outJar = null;

		try {

			inJar = new FileInputStream(inFile);
			outJar = new FileOutputStream(fDestFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = inJar.read(buffer)) != -1)
				outJar.write(buffer, 0, read);

		} catch (IOException e) {

			throw new ImportException(Messages.getString("ImportJarWizard.ErrCop") + fJarFile.getResource(), e); //$NON-NLS-1$
		} finally {

			try {
				if (inJar != null)
					inJar.close();
				if (outJar != null)
					outJar.close();
			} catch (IOException e) {
			}

		}

	}

	/**
	 * Initialize fJarPath with jar resource which would be reachable by
	 * workspace crawling.
	 * @throws ImportException
	 */
	private void makeResource() throws ImportException {

		IProject destProj = ResourcesPlugin.getWorkspace().getRoot().getProject(fDestinationProject);
		String projectLocation = destProj.getLocation().toOSString();
		String relativePath;

		// Jar is extracted/copied to current project workspace
		if (fDestFile.startsWith(projectLocation)) {

			relativePath = fDestFile.substring(projectLocation.length());

			try {
				// The file was written with java.io outside the workspace API, so it must be
				// refreshed. Without this, the new resource stays out of sync with the workspace.
				destProj.getFile(relativePath).refreshLocal(IResource.DEPTH_ONE, null);
			} catch (CoreException e) {
				e.printStackTrace();
			}

			IResource jarRes = destProj.getFile(relativePath);
			fJarPath = jarRes.getFullPath();

		} // Jar is extracted/copied outside current project, use links
		else {

			// The link is placed at the project root and named after the jar container. If
			// createLink fails, the import fails before the classpath is touched.
			IFile jarRes = destProj.getFile(fJarFile.getName());
			try {
				jarRes.createLink(new Path(fDestFile), IResource.NONE, null);
			} catch (CoreException e) {
				e.printStackTrace();
				throw new ImportException(Messages.getString("ImportJarWizard.ErrAdd"), e); //$NON-NLS-1$
			}

			fJarPath = jarRes.getFullPath();

			// However, the jar may be extracted in the workspace but not in
			// current project
			String workspaceLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
			// The destination is outside the project but may still be under the workspace root.
			// Refreshing it keeps that copy in sync too.
			if (fDestFile.startsWith(workspaceLoc)) {

				relativePath = fDestFile.substring(workspaceLoc.length());

				try {
					ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(relativePath)).refreshLocal(IResource.DEPTH_ONE, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Add workspace jar to current java project CP
	 * @throws ImportException
	 */
	private void addWSjar() throws ImportException {

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fDestinationProject);
		IJavaProject javaProject = null;

		try {

			// A project without the Java nature is left unchanged, with no error.
			if (project.hasNature(JavaCore.NATURE_ID)) {

				javaProject = JavaCore.create(project);

				IClasspathEntry[] classpath = javaProject.getRawClasspath();
				int currentEntryCnt = classpath.length;
				// The new library entry is appended, so existing entries keep their order. Nothing
				// here checks whether the jar is already on the classpath.
				IClasspathEntry[] newClasspath = new IClasspathEntry[currentEntryCnt + 1];

				System.arraycopy(classpath, 0, newClasspath, 0, currentEntryCnt);

				newClasspath[currentEntryCnt] = JavaCore.newLibraryEntry(fJarPath, null, null);

				javaProject.setRawClasspath(newClasspath, null);

			}

		} catch (CoreException e) {
			e.printStackTrace();
			throw new ImportException(Messages.getString("ImportJarWizard.ErrAdd"), e); //$NON-NLS-1$
		}

	}

	/**
	 * WORKSPACE mode : get jar resource full path and add it to current
	 * classpath
	 * @throws ImportException
	 */
	private void performWSRef() throws ImportException {

		// Requires setJarResource to have received an IFile first; otherwise fJarResource is null.
		fJarPath = fJarResource.getFullPath();

		addWSjar();
	}

	/**
	 * EXTERNAL mode : get jar raw path and add it to current classpath
	 * @throws ImportException
	 */
	private void performExtRef() throws ImportException {

		// For a file: URI, the URI path is the absolute filesystem path used for the library
		// entry.
		fJarPath = new Path(fJarFile.getResource().getPath());

		addWSjar();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {

		this.fProjectPage = new ProjectPage(PROJECT, this);
		this.fImportModePage = new ImportModePage(MODE, this);
		// This page reuses the MODE string as its page name, the same as fImportModePage.
		this.fModeSpecificPage = new ModeSpecificPage(MODE, this);

		super.addPage(this.fProjectPage);
		super.addPage(this.fImportModePage);
		super.addPage(this.fModeSpecificPage);

		// init() runs after every page has been added.
		this.fProjectPage.init();
		this.fImportModePage.init();
		this.fModeSpecificPage.init();

		super.addPages();

	}

	/**
	 * Set name of destination project. Called from {@link ProjectPage}
	 */
	public void setProjectParameter(String project) {

		this.fDestinationProject = project;

		if (fModeSpecificPage != null)
			this.fModeSpecificPage.update();

	}

	/**
	 * @return import mode
	 */
	public int getImportMode() {
		return fImportMode;
	}

	/**
	 * Set import mode. Called from {@link ImportModePage}
	 */
	public void setImportMode(int mode) {

		fImportMode = mode;

		// The null check is needed because the ImportModePage constructor calls setImportMode
		// while addPages is still running, before fModeSpecificPage has been assigned.
		if (fModeSpecificPage != null)
			this.fModeSpecificPage.update();

	}

	/**
	 * @return true if jar file is already in current workspace
	 */
	public boolean isIsInWorkspace() {
		return fIsInWorkspace;
	}

	/**
	 * @return container for current jar file
	 */
	public MatchContainer getJarFile() {
		return fJarFile;
	}

	/**
	 * @return name of destination project
	 */
	public String getDestinationProject() {
		return fDestinationProject;
	}

	/**
	 * @param resource Jar resource if found in workspace, otherwise null
	 */
	public void setJarResource(Object resource) {

		// Arguments that are not an IFile are ignored, and the previous value is kept.
		if (resource instanceof IFile)
			this.fJarResource = (IFile) resource;

	}

	/**
	 * @return workspace sibling of {@link #fJarFile} container, null if not
	 *         in workspace (external or embedded)
	 */
	public IFile getJarResource() {
		return fJarResource;
	}

	/**
	 * Set destination folder of extracted jar
	 * @param destFolder
	 */
	public void setDestFolder(String destFolder) {
		this.fDestFolder = destFolder;
	}

}
