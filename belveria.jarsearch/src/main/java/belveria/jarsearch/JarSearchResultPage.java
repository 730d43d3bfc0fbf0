package belveria.jarsearch;

import belveria.jarsearch.actions.CollapseAllAction;
import belveria.jarsearch.actions.CopyToClipboardAction;
import belveria.jarsearch.actions.ExpandAllAction;
import belveria.jarsearch.actions.ImportWizardAction;
import belveria.jarsearch.actions.RemoveAllAction;
import belveria.jarsearch.actions.RemoveSelectedAction;
import belveria.jarsearch.actions.SelectAllAction;
import belveria.jarsearch.actions.ShowNextResultAction;
import belveria.jarsearch.actions.ShowPreviousResultAction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.IContextMenuConstants;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This is the mechanism by which we present the search results to the user. This mechanism is based on the
 * AbstractTextSearchViewPage.
 */
public class JarSearchResultPage extends AbstractTextSearchViewPage {

	/** The content provider */
	private JarSearchTreeContentProvider fContentProvider;

	/** The tree viewer */
	private TreeViewer fTreeViewer;

	/** The action to select the next result */
	private Action fShowNextAction = new ShowNextResultAction(this);

	/** The action to select the previous result */
	private Action fShowPreviousAction = new ShowPreviousResultAction(this);

	/** This action copies selected results to the clipboard */
	private CopyToClipboardAction fCopyToClipboardAction = new CopyToClipboardAction();

	/** The action to remove selected items */
	private Action fRemoveSelectedMatchesAction = new RemoveSelectedAction(this);

	/** The action to remove all */
	private Action fRemoveAllMatchesAction = new RemoveAllAction(this);

	/** The action to select all */
	private SelectAllAction fSelectAllAction = new SelectAllAction();

	/** This will invoke the import wizard on the selected items */
	private ImportWizardAction fImportWizardAction = new ImportWizardAction();

	/**
	 * Construct me
	 */
	public JarSearchResultPage() {
		// Only the tree layout is offered, and configureTableViewer throws if a table is ever
		// requested.
		super(FLAG_LAYOUT_TREE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchViewPage#elementsChanged(java.lang.Object[])
	 */
	@Override
	protected void elementsChanged(Object[] objects) {
		// The content provider exists only after configureTreeViewer has run, so changes reported
		// before then are dropped.
		if (fContentProvider != null) {
			fContentProvider.elementsChanged(objects);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchViewPage#clear()
	 */
	@Override
	protected void clear() {
		if (fContentProvider != null) {
			fContentProvider.clear();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.search.ui.text.AbstractTextSearchViewPage#configureTreeViewer(org.eclipse.jface.viewers.TreeViewer
	 * )
	 */
	@Override
	protected void configureTreeViewer(TreeViewer viewer) {
		fTreeViewer = viewer;
		// Hash lookup finds items by element quickly, but it needs matches and containers to have
		// consistent equals and hashCode and to appear only once in the tree.
		fTreeViewer.setUseHashlookup(true);
		fTreeViewer.setLabelProvider(new JarSearchLabelProvider(this));
		fContentProvider = new JarSearchTreeContentProvider(viewer);
		fTreeViewer.setContentProvider(fContentProvider);
		fCopyToClipboardAction.setViewer(fTreeViewer);
		fSelectAllAction.setViewer(fTreeViewer);
		fImportWizardAction.setViewer(fTreeViewer);
		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Remove and copy need only a non-empty selection, while import decides its own
				// enablement from the selection.
				boolean enable = !event.getSelection().isEmpty();
				fRemoveSelectedMatchesAction.setEnabled(enable);
				fCopyToClipboardAction.setEnabled(enable);
				fImportWizardAction.setEnabled(fImportWizardAction.isMeaningful());
			}
		});
		// The toolbar is filled here, after the actions have been given their viewer.
		IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
		fillToolbar(tbm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchViewPage#configureTableViewer(org.eclipse.jface.viewers.TableViewer
	 * )
	 */
	@Override
	protected void configureTableViewer(TableViewer viewer) {
		throw new IllegalStateException(Messages.getString("JarSearchResultPage.Unsupported")); //$NON-NLS-1$
	}

	/**
	 * We fill our menu here
	 * 
	 * @param mgr
	 */
	protected void fillContextMenu(IMenuManager mgr) {
		mgr.appendToGroup(IContextMenuConstants.GROUP_ADDITIONS, fCopyToClipboardAction);
		mgr.appendToGroup(IContextMenuConstants.GROUP_ADDITIONS, fImportWizardAction);
		mgr.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowNextAction);
		mgr.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowPreviousAction);
		mgr.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES, fRemoveSelectedMatchesAction);
		mgr.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES, fRemoveAllMatchesAction);
	}

	/**
	 * We fill our toolbar here
	 * 
	 * @param tbm
	 */
	protected void fillToolbar(IToolBarManager tbm) {
		tbm.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowNextAction);
		tbm.appendToGroup(IContextMenuConstants.GROUP_SHOW, fShowPreviousAction);
		tbm.appendToGroup(IContextMenuConstants.GROUP_ADDITIONS, fCopyToClipboardAction);
		tbm.appendToGroup(IContextMenuConstants.GROUP_ADDITIONS, fImportWizardAction);
		tbm.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES, fRemoveSelectedMatchesAction);
		tbm.appendToGroup(IContextMenuConstants.GROUP_REMOVE_MATCHES, fRemoveAllMatchesAction);
		IActionBars actionBars = getSite().getActionBars();
		if (actionBars != null) {
			// Global handlers route the workbench Next, Previous, Copy, Delete and Select All
			// commands to this page while it is active. The definition ids tie the actions to
			// those commands' key bindings.
			actionBars.setGlobalActionHandler(ActionFactory.NEXT.getId(), fShowNextAction);
			fShowNextAction.setActionDefinitionId("org.eclipse.ui.navigate.next"); //$NON-NLS-1$
			actionBars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(), fShowPreviousAction);
			fShowPreviousAction.setActionDefinitionId("org.eclipse.ui.navigate.previous"); //$NON-NLS-1$
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), fCopyToClipboardAction);
			fCopyToClipboardAction.setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), fRemoveSelectedMatchesAction);
			fRemoveSelectedMatchesAction.setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
			actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), fSelectAllAction);
			fSelectAllAction.setActionDefinitionId("org.eclipse.ui.edit.selectAll"); //$NON-NLS-1$
		}
		if (getLayout() == FLAG_LAYOUT_TREE) {
			tbm.appendToGroup(IContextMenuConstants.GROUP_VIEWER_SETUP, new ExpandAllAction((TreeViewer)getViewer()));
			tbm.appendToGroup(IContextMenuConstants.GROUP_VIEWER_SETUP, new CollapseAllAction((TreeViewer)getViewer()));
		}
	}

	/**
	 * Go to the next match
	 */
	public void gotoNextMatch() {
		// Forward order is depth first: a container's child containers are visited in list order
		// before its own direct matches. Starting from a container goes to its first match in that
		// order.
		Object element = getCurrentElement(true);
		if (element instanceof MatchContainer) {
			gotoNextInnerMatch((MatchContainer)element);
		} else if (element instanceof JarSearchMatch) {
			gotoNextInnerMatch((JarSearchMatch)element);
		}
	}

	/**
	 * Go to the next match inside the given container
	 * 
	 * @param container
	 */
	private void gotoNextInnerMatch(MatchContainer container) {
		// This descends through first children until it reaches a container with no child
		// containers. If that container is empty, gotoNextOuterMatch takes over.
		List containers = container.getContainers();
		if (containers.size() > 0) {
			gotoNextInnerMatch((MatchContainer)containers.iterator().next());
		} else {
			List matches = container.getMatches();
			if (matches.size() > 0) {
				gotoThisMatch((JarSearchMatch)matches.iterator().next());
			} else {
				gotoNextOuterMatch(container);
			}
		}
	}

	/**
	 * Go to this match
	 * 
	 * @param match
	 */
	private void gotoThisMatch(JarSearchMatch match) {
		ISelection sel = new StructuredSelection(match);
		fTreeViewer.setSelection(sel, true);
	}

	/**
	 * Go to the next match outside of the given container
	 * 
	 * @param container
	 */
	private void gotoNextOuterMatch(MatchContainer container) {
		MatchContainer root = ((JarSearchResults)fTreeViewer.getInput()).getRootContainer();
		// Reaching the root wraps round to the first match. The zero-count check stops endless
		// recursion when there is nothing to visit.
		if (container == root) {
			if (root.getMatchCount() == 0) {
				return;
			}
			gotoNextInnerMatch(container);
		} else {
			MatchContainer parent = container.getParent();
			if (parent == null) {
				return;
			}
			List containers = parent.getContainers();
			if (containers.size() > 0) {
				Iterator iter = containers.iterator();
				while (iter.hasNext()) {
					MatchContainer element = (MatchContainer)iter.next();
					if (element == container) {
						// After the last child container come the parent's own matches, and after
						// those whatever follows the parent.
						if (iter.hasNext()) {
							gotoNextInnerMatch((MatchContainer)iter.next());
						} else {
							List matches = parent.getMatches();
							if (matches.size() > 0) {
								gotoThisMatch((JarSearchMatch)matches.iterator().next());
							} else {
								gotoNextOuterMatch(parent);
							}
						}
						break;
					}
				}
			} else {
				List matches = container.getMatches();
				if (matches.size() > 0) {
					gotoThisMatch((JarSearchMatch)matches.iterator().next());
				} else {
					gotoNextOuterMatch(container);
				}
			}
		}
	}

	/**
	 * Go to the next inner match of this match
	 * 
	 * @param match
	 */
	private void gotoNextInnerMatch(JarSearchMatch match) {
		List matches = match.getParent().getMatches();
		Iterator iter = matches.iterator();
		while (iter.hasNext()) {
			JarSearchMatch element = (JarSearchMatch)iter.next();
			if (element == match) {
				// This goes to the next sibling match, or, after the last match of a container, to
				// whatever follows that container.
				if (iter.hasNext()) {
					gotoThisMatch((JarSearchMatch)iter.next());
				} else {
					gotoNextOuterMatch(match.getParent());
				}
				break;
			}
		}
	}

	/**
	 * Go to the previous match
	 */
	public void gotoPreviousMatch() {
		// Backward order mirrors forward order: a container's own matches from last to first, then
		// its child containers from last to first. A selected container goes to the match just
		// before its contents.
		Object element = getCurrentElement(false);
		if (element instanceof MatchContainer) {
			gotoLastOuterMatch((MatchContainer)element);
		} else if (element instanceof JarSearchMatch) {
			gotoPreviousInnerMatch((JarSearchMatch)element);
		}
	}

	/**
	 * Move to the previous inner match
	 * 
	 * @param match
	 */
	private void gotoPreviousInnerMatch(JarSearchMatch match) {
		List matches = match.getParent().getMatches();
		JarSearchMatch previousMatch = null;
		Iterator iter = matches.iterator();
		while (iter.hasNext()) {
			JarSearchMatch element = (JarSearchMatch)iter.next();
			if (element == match) {
				// The first match of a container is preceded by the last match inside its last
				// child container, since child containers come before matches.
				if (previousMatch != null) {
					gotoThisMatch(previousMatch);
				} else {
					MatchContainer parent = match.getParent();
					List containers = parent.getContainers();
					if (containers.size() != 0) {
						MatchContainer lastContainer = null;
						for (Iterator iterator = containers.iterator(); iterator.hasNext();) {
							lastContainer = (MatchContainer)iterator.next();
						}
						gotoLastInnerMatch(lastContainer);
						return;
					}
					gotoLastOuterMatch(parent);
				}
				break;
			}
			previousMatch = element;
		}
	}

	/**
	 * Goto the last outer match
	 * 
	 * @param container
	 */
	private void gotoLastOuterMatch(MatchContainer container) {
		MatchContainer root = ((JarSearchResults)fTreeViewer.getInput()).getRootContainer();
		// At the root this wraps to the very last match, and with no matches at all it stops.
		if (container == root) {
			if (root.getMatchCount() == 0) {
				return;
			}
			gotoLastInnerMatch(container);
		} else {
			MatchContainer parent = container.getParent();
			if (parent == null) {
				return;
			}
			List containers = parent.getContainers();
			if (containers.size() > 0) {
				MatchContainer previousContainer = null;
				Iterator iter = containers.iterator();
				while (iter.hasNext()) {
					MatchContainer cont = (MatchContainer)iter.next();
					if (cont == container) {
						break;
					}
					previousContainer = cont;
				}
				// A first child container is preceded by whatever precedes its parent's contents.
				if (previousContainer == null) {
					gotoLastOuterMatch(parent);
				} else {
					gotoLastInnerMatch(previousContainer);
				}
			}
		}
	}

	/**
	 * Goto the last inner match
	 * 
	 * @param container
	 */
	private void gotoLastInnerMatch(MatchContainer container) {
		// Own matches come last in forward order, so the last of them is picked before looking
		// into child containers.
		List matches = container.getMatches();
		if (matches.size() != 0) {
			JarSearchMatch lastMatch = null;
			Iterator iter = matches.iterator();
			while (iter.hasNext()) {
				lastMatch = (JarSearchMatch)iter.next();
			}
			gotoThisMatch(lastMatch);
		} else {
			List containers = container.getContainers();
			if (containers.size() != 0) {
				MatchContainer lastContainer = null;
				Iterator iter = containers.iterator();
				while (iter.hasNext()) {
					lastContainer = (MatchContainer)iter.next();
				}
				gotoLastInnerMatch(lastContainer);
			} else {
				gotoLastOuterMatch(container);
			}
		}
	}

	/**
	 * Get the current selection
	 * 
	 * @param forward
	 * @return the last selected element when going forward, otherwise the first; the root container if nothing is
	 *         selected
	 */
	private Object getCurrentElement(boolean forward) {
		Object element = null;
		// With several elements selected, Next starts from the last one and Previous from the
		// first. With none, it starts from the root container, which makes Next go to the first
		// match and Previous to the last.
		IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
		if (selection.size() > 0) {
			if (forward) {
				for (Iterator iter = selection.iterator(); iter.hasNext();) {
					element = iter.next();
				}
			} else {
				element = selection.getFirstElement();
			}
		}
		if (element == null) {
			Object input = fTreeViewer.getInput();
			if (input instanceof JarSearchResults) {
				JarSearchResults results = (JarSearchResults)input;
				element = results.getRootContainer();
			}
		}
		return element;
	}

	/**
	 * Remove the selected items
	 */
	public void internalRemoveSelected() {
		JarSearchResults result = (JarSearchResults)getInput();
		if (result == null) {
			return;
		}
		ISelection selection = fTreeViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection elements = (IStructuredSelection)selection;
			// The set merges duplicates, so a match selected together with its container is
			// removed once. Selecting a container removes every match the content provider shows
			// beneath it.
			HashSet set = new HashSet();
			ITreeContentProvider cp = (ITreeContentProvider)fTreeViewer.getContentProvider();
			collectAllMatchesUnder(result, set, cp, elements.toArray());
			JarSearchMatch[] matches = new JarSearchMatch[set.size()];
			set.toArray(matches);
			result.removeMatches(matches);
		}
	}

	/**
	 * Collect up all matches under the given elements
	 * 
	 * @param result
	 * @param set
	 * @param cp
	 * @param elements
	 */
	private void collectAllMatchesUnder(JarSearchResults result, Set set, ITreeContentProvider cp,
			Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof JarSearchMatch) {
				if (!set.contains(elements[i])) {
					set.add(elements[i]);
				}
			} else if (elements[i] instanceof MatchContainer) {
				collectAllMatchesUnder(result, set, cp, cp.getChildren(elements[i]));
			}
		}
	}

	/**
	 * This removes all
	 */
	public void internalRemoveAll() {
		JarSearchResults result = (JarSearchResults)getInput();
		if (result != null) {
			// The view hears of this clear later, so the viewer is refreshed by hand at once.
			result.clear();
			fTreeViewer.refresh();
		}
	}
}
