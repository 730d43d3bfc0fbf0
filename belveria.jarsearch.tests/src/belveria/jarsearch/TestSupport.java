package belveria.jarsearch;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Archives, queries, widgets and dialogs for the tests. */
public final class TestSupport {

	private static Throwable fFailure;

	/** Zip bytes: each name is an entry, and a name followed by a byte[] holds those bytes. */
	public static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i++) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				if (i + 1 < entries.length && entries[i + 1] instanceof byte[])
					zip.write((byte[]) entries[++i]);
			}
		}
		return bytes.toByteArray();
	}

	public static File write(File dir, String path, byte[] bytes) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * A query on folder; options holds the words sub, nested, jar, all, case, package, exact, class,
	 * source and props for the checks that are on.
	 */
	public static JarSearchQuery query(String pattern, File folder, String other, String options) {
		List<String> on = Arrays.asList(options.split(" "));
		return new JarSearchQuery(pattern, folder.getPath(), other, on.contains("sub"), on.contains("nested"),
				on.contains("jar"), on.contains("all"), on.contains("case"), on.contains("package"),
				on.contains("exact"), on.contains("class"), on.contains("source"), on.contains("props"));
	}

	/** "name(count)[child containers sorted, then matches]" */
	public static String tree(MatchContainer container) {
		List<String> parts = new ArrayList<>();
		for (Object child : container.getContainers())
			parts.add(tree((MatchContainer) child));
		Collections.sort(parts);
		for (Object match : container.getMatches())
			parts.add(((JarSearchMatch) match).getName());
		return container.getName() + "(" + container.getMatchCount() + ")" + parts;
	}

	/** The tree under the results' root, without the root's own name. */
	public static String tree(JarSearchResults results) {
		MatchContainer root = results.getRootContainer();
		return tree(root).substring(root.getName().length());
	}

	/** Every match under container, in the tree's order: child containers first, then its own. */
	public static List<JarSearchMatch> matches(MatchContainer container) {
		List<JarSearchMatch> all = new ArrayList<>();
		for (Object child : container.getContainers())
			all.addAll(matches((MatchContainer) child));
		for (Object match : container.getMatches())
			all.add((JarSearchMatch) match);
		return all;
	}

	public static List<String> names(JarSearchResults results) {
		List<String> names = new ArrayList<>();
		for (JarSearchMatch match : matches(results.getRootContainer()))
			names.add(match.getName());
		Collections.sort(names);
		return names;
	}

	/** Runs the query as the Search dialog does and returns the page the Search view shows it in. */
	public static JarSearchResultPage show(JarSearchQuery query) {
		NewSearchUI.runQueryInForeground(JarSearchPlugin.getActiveWorkbenchWindow(), query);
		JarSearchResultPage page = (JarSearchResultPage) NewSearchUI.activateSearchResultView().getActivePage();
		TreeViewer viewer = viewer(page);
		waitFor(() -> viewer.getInput() == query.getSearchResult() && viewer.getTree().getItemCount() > 0);
		viewer.expandAll();
		return page;
	}

	public static TreeViewer viewer(JarSearchResultPage page) {
		try {
			Method getViewer = AbstractTextSearchViewPage.class.getDeclaredMethod("getViewer");
			getViewer.setAccessible(true);
			return (TreeViewer) getViewer.invoke(page);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The page's toolbar action of the given class. */
	@SuppressWarnings("unchecked")
	public static <T extends IAction> T toolbarAction(JarSearchResultPage page, Class<T> type) {
		for (IContributionItem item : page.getSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction()))
				return (T) ((ActionContributionItem) item).getAction();
		return fail("no " + type.getSimpleName() + " in the toolbar");
	}

	public static void waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
		}
		while (display.readAndDispatch()) {
		}
	}

	/** Every control under root of the given type, depth first. */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	public static Button button(Control root, String text) {
		for (Button button : find(root, Button.class))
			if (button.getText().replace("&", "").equals(text))
				return button;
		return fail("no button " + text);
	}

	/** Sets a check box or radio button as a click would and tells its listeners. */
	public static void select(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs action on the next shell that opens, from that shell's event loop. The shell is closed
	 * afterwards if the action left it open, and a failure is kept for rethrowFailure.
	 */
	public static void onNextShell(Consumer<Shell> action) {
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && !before.contains(shell)) {
						try {
							action.accept(shell);
						} catch (Throwable t) {
							if (fFailure == null)
								fFailure = t;
						} finally {
							if (!shell.isDisposed())
								shell.close();
						}
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	public static void rethrowFailure() throws Throwable {
		Throwable failure = fFailure;
		fFailure = null;
		if (failure != null)
			throw failure;
	}
}
