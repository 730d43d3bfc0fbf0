/*
 * These tests import a jar found by a search into a Java project. Each test writes archives, and
 * selectJar searches for Foo and selects one jar container on the results page. importJar
 * schedules an onNextShell callback that steps through the wizard (project, mode, mode-specific
 * settings, Finish), then runs the toolbar ImportWizardAction that opens the wizard, and finally
 * rethrows anything the callback recorded. addedLibrary checks the outcome: exactly one library
 * entry appended to the raw classpath.
 */
package belveria.jarsearch.wizards;

import static belveria.jarsearch.TestSupport.button;
import static belveria.jarsearch.TestSupport.find;
import static belveria.jarsearch.TestSupport.onNextShell;
import static belveria.jarsearch.TestSupport.press;
import static belveria.jarsearch.TestSupport.query;
import static belveria.jarsearch.TestSupport.rethrowFailure;
import static belveria.jarsearch.TestSupport.select;
import static belveria.jarsearch.TestSupport.show;
import static belveria.jarsearch.TestSupport.toolbarAction;
import static belveria.jarsearch.TestSupport.viewer;
import static belveria.jarsearch.TestSupport.write;
import static belveria.jarsearch.TestSupport.zip;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belveria.jarsearch.JarSearchQuery;
import belveria.jarsearch.JarSearchResultPage;
import belveria.jarsearch.MatchContainer;
import belveria.jarsearch.actions.ImportWizardAction;

/** A jar found by a search, imported into a Java project through the results page's action. */
public class ImportJarWizardTest {

	@TempDir
	File fDir;

	private IProject fProject;

	private IJavaProject fJavaProject;

	@BeforeEach
	public void createJavaProject() throws Exception {
		// The project name is fixed, and the project is deleted after each test so the next
		// createJavaProject can create it again.
		fProject = ResourcesPlugin.getWorkspace().getRoot().getProject("ImportTarget");
		fProject.create(null);
		fProject.open(null);
		IProjectDescription description = fProject.getDescription();
		// The Java nature lets JavaCore give this project a raw classpath that the tests can read
		// and compare.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		fProject.setDescription(description, null);
		fJavaProject = JavaCore.create(fProject);
	}

	@AfterEach
	public void deleteProject() throws Exception {
		fProject.delete(true, null);
	}

	/** Searches folder for Foo and returns the results page with the named jar selected. */
	private JarSearchResultPage selectJar(File folder, String... path) {
		// The names in path are followed down from the root container. With no names, the root
		// itself ends up selected.
		JarSearchQuery query = query("Foo", folder, "", "sub nested all class");
		JarSearchResultPage page = show(query);
		MatchContainer container = query.getResults().getRootContainer();
		for (String name : path)
			container = container.getContainer(name);
		viewer(page).setSelection(new StructuredSelection(container));
		return page;
	}

	/** Runs the page's import action: the project, the mode, then settings on the last page and Finish. */
	private void importJar(JarSearchResultPage page, String mode, Consumer<ModeSpecificPage> settings) throws Throwable {
		ImportWizardAction action = toolbarAction(page, ImportWizardAction.class);
		assertTrue(action.isEnabled());
		onNextShell(shell -> {
			// JFace stores the window as the shell's data, which is how the WizardDialog is
			// reached from the shell.
			WizardDialog dialog = (WizardDialog) shell.getData();
			IWizardPage[] pages = dialog.getCurrentPage().getWizard().getPages();
			ProjectPage projectPage = (ProjectPage) pages[0];
			projectPage.fProjectPicker.select(projectPage.fProjectPicker.indexOf(fProject.getName()));
			// Selecting a combo item in code sends no Selection event, so listeners are notified
			// by hand to let the page see the project.
			projectPage.fProjectPicker.notifyListeners(SWT.Selection, new Event());
			// Page 1 chooses the mode by its button label, and page 2 holds the settings for that
			// mode.
			dialog.showPage(pages[1]);
			select(button(pages[1].getControl(), mode), true);
			dialog.showPage(pages[2]);
			settings.accept((ModeSpecificPage) pages[2]);
			Button finish = null;
			// The dialog keeps each button's id as its data, so Finish is found by FINISH_ID
			// rather than by its text.
			for (Button button : find(shell, Button.class))
				if (Integer.valueOf(IDialogConstants.FINISH_ID).equals(button.getData()))
					finish = button;
			assertTrue(finish.isEnabled());
			press(finish);
		});
		// The action opens the wizard, and the scheduled callback runs inside that wizard's event
		// loop.
		action.run();
		rethrowFailure();
	}

	private IPath addedLibrary(IClasspathEntry[] before) throws Exception {
		IClasspathEntry[] after = fJavaProject.getRawClasspath();
		// The new entry must be exactly one more than before, placed at the end.
		assertEquals(before.length + 1, after.length);
		assertEquals(IClasspathEntry.CPE_LIBRARY, after[before.length].getEntryKind());
		return after[before.length].getPath();
	}

	@Test
	public void copyModeCopiesAPlainJarIntoTheProject() throws Throwable {
		write(fDir, "plain lib.jar", zip("com/x/Foo.class"));
		IFolder lib = fProject.getFolder("lib");
		lib.create(true, true, null);
		IClasspathEntry[] before = fJavaProject.getRawClasspath();
		// With the root container selected instead of a jar, the import action stays disabled.
		assertFalse(toolbarAction(selectJar(fDir), ImportWizardAction.class).isEnabled());
		JarSearchResultPage page = selectJar(fDir, "plain lib.jar");

		// The copy keeps the file name, space included, inside the project's lib folder.
		importJar(page, "Copy", specific -> specific.fFolderPickupTxt.setText(lib.getLocation().toOSString()));

		assertEquals(lib.getFile("plain lib.jar").getFullPath(), addedLibrary(before));
		assertTrue(lib.getFile("plain lib.jar").exists());
	}

	@Test
	public void copyModeExtractsAJarEmbeddedInAWar() throws Throwable {
		// The war sits in a folder whose name has a space. The selected jar lives only inside the
		// war, so Copy has to extract it.
		File war = write(fDir, "my apps/app.war", zip("WEB-INF/lib/in.jar", zip("org/z/Foo.class")));
		File out = new File(fDir, "out");
		out.mkdirs();
		IClasspathEntry[] before = fJavaProject.getRawClasspath();
		JarSearchResultPage page = selectJar(fDir, "my apps", "app.war", "WEB-INF", "lib", "in.jar");

		importJar(page, "Copy", specific -> {
			// A jar inside a war cannot be referenced where it is, so External is off.
			assertFalse(button(specific.getWizard().getPages()[1].getControl(), "External").isEnabled());
			// The summary names the extracted jar with "1 - extracted from", the war's path and a
			// line break.
			assertTrue(find(specific.getControl(), Label.class).stream()
					.anyMatch(label -> label.getText().contains("1 - extracted from " + war.getPath() + "\n")));
			specific.fFolderPickupTxt.setText(out.getPath());
		});

		// The target folder lies outside the project, so the entry is a project file named in.jar
		// linked to the extracted copy.
		assertEquals(fProject.getFile("in.jar").getFullPath(), addedLibrary(before));
		assertTrue(fProject.getFile("in.jar").isLinked());
		try (ZipFile extracted = new ZipFile(new File(out, "in.jar"))) {
			assertNotNull(extracted.getEntry("org/z/Foo.class"));
		}
	}

	@Test
	public void workspaceModeReferencesTheJarAlreadyInTheWorkspace() throws Throwable {
		fProject.getFolder("lib").create(true, true, null);
		fProject.getFile("lib/ws.jar").create(new ByteArrayInputStream(zip("com/x/Foo.class")), true, null);
		IClasspathEntry[] before = fJavaProject.getRawClasspath();
		// The search runs over the project's folder on disk, so it finds the jar that is already
		// in the workspace.
		JarSearchResultPage page = selectJar(fProject.getLocation().toFile(), "lib", "ws.jar");

		importJar(page, "Workspace", specific -> {
			specific.fWSTable.select(0);
			// Notifying listeners lets the page see the row chosen in code.
			specific.fWSTable.notifyListeners(SWT.Selection, new Event());
		});

		assertEquals(fProject.getFile("lib/ws.jar").getFullPath(), addedLibrary(before));
	}

	@Test
	public void externalModeReferencesTheJarWhereItIs() throws Throwable {
		File jar = write(fDir, "ext.jar", zip("com/x/Foo.class"));
		IClasspathEntry[] before = fJavaProject.getRawClasspath();
		JarSearchResultPage page = selectJar(fDir, "ext.jar");

		// A jar outside the workspace leaves the Workspace mode off.
		importJar(page, "External", specific -> assertFalse(button(specific.getWizard().getPages()[1].getControl(), "Workspace").isEnabled()));

		// External mode adds the jar's own absolute path.
		assertEquals(new Path(jar.getPath()), addedLibrary(before));
	}

	@Test
	public void aFailedCopyShowsTheErrorAndLeavesTheClasspathAlone() throws Throwable {
		write(fDir, "plain.jar", zip("com/x/Foo.class"));
		IClasspathEntry[] before = fJavaProject.getRawClasspath();
		JarSearchResultPage page = selectJar(fDir, "plain.jar");
		List<String> shown = new ArrayList<>();

		importJar(page, "Copy", specific -> {
			// The target folder does not exist, so the copy fails. The nested onNextShell is
			// scheduled before Finish is pressed, so it catches the error dialog that follows and
			// reads its labels.
			specific.fFolderPickupTxt.setText(new File(fDir, "missing").getPath());
			onNextShell(error -> {
				for (Label label : find(error, Label.class))
					shown.add(label.getText());
			});
		});

		String uri = new File(fDir, "plain.jar").toURI().toString();
		// The message starts with "Could not copy", the source file's URI and a line break.
		assertTrue(shown.stream().anyMatch(text -> text.startsWith("Could not copy " + uri + "\n")
				&& text.contains("No such file or directory")), shown.toString());
		assertArrayEquals(before, fJavaProject.getRawClasspath());
	}
}
