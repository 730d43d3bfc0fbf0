/*
 * Each test starts from showResults, which writes a.jar and an app.war holding in.jar. It runs the
 * query and shows the results in the Search view with every row expanded. The tests then call the
 * page's global action handlers or toolbar actions and check the SWT tree's item labels, the
 * viewer's selection or the result model. The local run helper drains pending events after each
 * action so the view has caught up before the assertions.
 */
package belveria.jarsearch;

import static belveria.jarsearch.TestSupport.matches;
import static belveria.jarsearch.TestSupport.query;
import static belveria.jarsearch.TestSupport.show;
import static belveria.jarsearch.TestSupport.toolbarAction;
import static belveria.jarsearch.TestSupport.viewer;
import static belveria.jarsearch.TestSupport.waitFor;
import static belveria.jarsearch.TestSupport.write;
import static belveria.jarsearch.TestSupport.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belveria.jarsearch.actions.CollapseAllAction;
import belveria.jarsearch.actions.ExpandAllAction;
import belveria.jarsearch.actions.RemoveAllAction;

/** The Search view's page and its actions. */
public class JarSearchResultPageTest {

	@TempDir
	File fDir;

	private JarSearchQuery fQuery;

	private JarSearchResultPage fPage;

	private TreeViewer fViewer;

	@BeforeEach
	public void showResults() throws Exception {
		write(fDir, "a.jar", zip("com/x/Foo.class", "com/x/Foo.java"));
		write(fDir, "app.war", zip("WEB-INF/classes/com/y/Foo.class", "WEB-INF/lib/in.jar", zip("org/z/Foo.class")));
		// There are four matches: the class and the source of com.x.Foo in a.jar, com.y.Foo under
		// classes, and org.z.Foo in the nested in.jar.
		fQuery = query("Foo", fDir, "", "sub nested all class source");
		fPage = show(fQuery);
		fViewer = viewer(fPage);
	}

	private MatchContainer root() {
		return fQuery.getResults().getRootContainer();
	}

	private void run(String globalAction) {
		fPage.getSite().getActionBars().getGlobalActionHandler(globalAction).run();
		// The condition is already true, so this only drains the events that are queued at that
		// moment.
		waitFor(() -> true);
	}

	private Object selected() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		// Exactly one element must be selected.
		assertEquals(1, selection.size());
		return selection.getFirstElement();
	}

	private List<String> labels() {
		return labels(fViewer.getTree().getItems());
	}

	/**
	 * The labels are collected pre-order, so each row comes before the rows under it.
	 */
	private static List<String> labels(TreeItem[] items) {
		List<String> labels = new ArrayList<>();
		for (TreeItem item : items) {
			labels.add(item.getText());
			labels.addAll(labels(item.getItems()));
		}
		return labels;
	}

	@Test
	public void theSearchViewShowsContainersAndMatchesWithTheirCounts() {
		assertSame(fQuery.getSearchResult(), fPage.getInput());
		List<String> labels = labels();
		assertEquals(fDir.getPath() + " (4 matches)", labels.get(0));
		assertTrue(labels.containsAll(Arrays.asList("a.jar (2 matches)", "app.war (2 matches)", "WEB-INF (2 matches)",
				"classes (1 match)", "lib (1 match)", "in.jar (1 match)", "com.x.Foo", "com.y.Foo", "org.z.Foo")), labels.toString());
		// 11 rows are the 7 containers (the root, a.jar, app.war, WEB-INF, classes, lib and
		// in.jar) plus the 4 match rows. com.x.Foo appears twice, once for the class and once for
		// the source.
		assertEquals(11, labels.size());
		assertEquals("Search for class files 'Foo' - 4 matches", fPage.getLabel());
	}

	@Test
	public void nextAndPreviousGoThroughEveryMatchInOrderAndWrapRound() {
		// matches lists each container's child containers before its own matches, and Next is
		// expected to step in that same order.
		List<JarSearchMatch> order = matches(root());
		assertEquals(4, order.size());
		// The loop runs one more time than there are matches, so the fifth Next wraps back to the
		// first match.
		for (int i = 0; i <= order.size(); i++) {
			run(ActionFactory.NEXT.getId());
			assertSame(order.get(i % order.size()), selected());
		}
		for (int i = 0; i <= order.size(); i++) {
			run(ActionFactory.PREVIOUS.getId());
			// Previous starts from the first match that Next wrapped to. With 4 matches, i=0 gives
			// (8-1-0)%4=3, the last match, and i=4 gives 3 again after wrapping past the first.
			assertSame(order.get((order.size() * 2 - 1 - i) % order.size()), selected());
		}
	}

	@Test
	public void copyPutsTheSelectedRowsLabelsOnTheClipboard() {
		MatchContainer jar = root().getContainer("a.jar");
		Object match = jar.getMatches().get(0);
		// A container row and a match row are selected. Copy writes each row's label followed by a
		// line separator.
		fViewer.setSelection(new StructuredSelection(new Object[] { jar, match }));
		assertTrue(fPage.getSite().getActionBars().getGlobalActionHandler(ActionFactory.COPY.getId()).isEnabled());
		run(ActionFactory.COPY.getId());

		ILabelProvider labels = (ILabelProvider) fViewer.getLabelProvider();
		Clipboard clipboard = new Clipboard(fViewer.getControl().getDisplay());
		try {
			assertEquals(labels.getText(jar) + System.lineSeparator() + labels.getText(match) + System.lineSeparator(),
					clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			// The clipboard holds native resources, so it is disposed even when the assertion
			// fails.
			clipboard.dispose();
		}
	}

	@Test
	public void removeSelectedDropsMatchesAndEmptiedContainersAndRemoveAllLeavesNone() {
		MatchContainer webInf = root().getContainer("app.war").getContainer("WEB-INF");
		fViewer.setSelection(new StructuredSelection(webInf.getContainer("lib")));
		run(ActionFactory.DELETE.getId());
		// This polls until the row is gone before checking the model and the labels.
		waitFor(() -> !labels().contains("org.z.Foo"));

		// Removing lib drops its one match, so 4 becomes 3. lib itself is removed, and app.war
		// falls to 1 match.
		assertEquals(3, root().getMatchCount());
		assertEquals("Search for class files 'Foo' - 3 matches", fPage.getLabel());
		assertNull(webInf.getContainer("lib"));
		List<String> labels = labels();
		assertFalse(labels.contains("lib (1 match)"), labels.toString());
		assertFalse(labels.contains("org.z.Foo"), labels.toString());
		assertTrue(labels.contains("app.war (1 match)"), labels.toString());

		toolbarAction(fPage, RemoveAllAction.class).run();
		waitFor(() -> true);
		assertEquals(0, matches(root()).size());
		assertEquals(0, fQuery.getResults().getElements().length);
		// After Remove All only the root row is left, and it shows 0 matches.
		assertEquals(Arrays.asList(fDir.getPath() + " (0 matches)"), labels());
	}

	@Test
	public void expandAllAndCollapseAll() {
		toolbarAction(fPage, CollapseAllAction.class).run();
		assertEquals(0, fViewer.getExpandedElements().length);
		toolbarAction(fPage, ExpandAllAction.class).run();
		// 7 is the number of containers, and every one of them has children to expand.
		assertEquals(7, fViewer.getExpandedElements().length);
	}

	@Test
	public void selectAllSelectsEveryRow() {
		// Select All is given focus first because it acts on the focused tree.
		fViewer.getTree().getShell().forceActive();
		fViewer.getTree().forceFocus();
		waitFor(() -> fViewer.getTree().isFocusControl());
		run(ActionFactory.SELECT_ALL.getId());
		assertEquals(11, ((IStructuredSelection) fViewer.getSelection()).size());
	}
}
