/*
 * These tests drive the Jar search page inside the Search dialog. Each test registers a callback
 * with onNextShell before opening the dialog, and the callback then works the page's combos and
 * buttons from the dialog's own event loop. The shell is closed once the callback ends. The second
 * test opens the dialog twice, so the history saved when one page goes away has to be read back by
 * the next page.
 */
package belveria.jarsearch;

import static belveria.jarsearch.TestSupport.button;
import static belveria.jarsearch.TestSupport.find;
import static belveria.jarsearch.TestSupport.onNextShell;
import static belveria.jarsearch.TestSupport.press;
import static belveria.jarsearch.TestSupport.rethrowFailure;
import static belveria.jarsearch.TestSupport.select;
import static belveria.jarsearch.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The page as the Search dialog shows it. */
public class JarSearchPageTest {

	@TempDir
	File fDir;

	/**
	 * rethrowFailure has to come after the open call. A failure inside the onNextShell callback is
	 * only recorded there and not thrown, so without this step a failed assertion would pass
	 * silently.
	 */
	private void openSearchDialog() throws Throwable {
		NewSearchUI.openSearchDialog(JarSearchPlugin.getActiveWorkbenchWindow(), "belveria.jarsearch.searchPage");
		rethrowFailure();
	}

	@Test
	public void searchNeedsPatternFolderAndKindAndThePatternSetsTheOptions() throws Throwable {
		onNextShell(shell -> {
			// Combo 0 is the pattern and combo 1 is the folder, in the order the page creates
			// them.
			JarSearchComposite page = find(shell, JarSearchComposite.class).get(0);
			List<Combo> combos = find(page, Combo.class);
			Button search = button(shell, "Search");
			// Both combos are cleared first so that the checks start empty, whatever text the page
			// restored from history.
			combos.get(0).setText("");
			combos.get(1).setText("");
			assertFalse(search.isEnabled());
			combos.get(0).setText("Foo");
			assertFalse(search.isEnabled());
			combos.get(1).setText(fDir.getPath());
			assertTrue(search.isEnabled());
			// Once Classes is cleared, no kind is checked and Search turns off. Checking any other
			// kind, here properties files, turns it back on.
			select(button(page, "Classes"), false);
			assertFalse(search.isEnabled());
			select(button(page, "Properties files"), true);
			assertTrue(search.isEnabled());

			Button exact = button(page, "Exact name");
			Button matchPackage = button(page, "Match package");
			select(exact, true);
			select(matchPackage, false);
			// A dotted pattern switches Match package on and leaves Exact name as it was. Adding a
			// wildcard, as in a.F*o, clears Exact name.
			combos.get(0).setText("a.Foo");
			assertTrue(matchPackage.getSelection());
			assertTrue(exact.getSelection());
			combos.get(0).setText("a.F*o");
			assertFalse(exact.getSelection());
		});
		openSearchDialog();
	}

	@Test
	public void historyWrittenOnDisposeIsReadBackByTheNextPage() throws Throwable {
		// nanoTime makes the pattern unique, so the history checks cannot pass on entries left by
		// earlier runs.
		String pattern = "History" + System.nanoTime();
		onNextShell(shell -> {
			List<Combo> combos = find(find(shell, JarSearchComposite.class).get(0), Combo.class);
			combos.get(0).setText(pattern);
			combos.get(1).setText(fDir.getPath());
			press(button(shell, "Search"));
		});
		openSearchDialog();
		// Pressing Search starts a query. This waits, while pumping events, until that query has
		// ended, before the next dialog is opened.
		for (ISearchQuery query : NewSearchUI.getQueries())
			if (query.getLabel().contains(pattern))
				waitFor(() -> !NewSearchUI.isQueryRunning(query));
		onNextShell(shell -> {
			List<Combo> combos = find(find(shell, JarSearchComposite.class).get(0), Combo.class);
			assertTrue(Arrays.asList(combos.get(0).getItems()).contains(pattern));
			assertTrue(Arrays.asList(combos.get(1).getItems()).contains(fDir.getPath()));
		});
		openSearchDialog();
	}
}
