package belveria.jarsearch;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorPart;

/**
 * This contains the results of a jar file and nested jar files.
 */
public class JarSearchResults extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

	/** The query that produced these results */
	private JarSearchQuery fQuery;

	/** The number of matches */
	private int fMatchCount;

	/** The root container for this */
	private MatchContainer fRootContainer;

	/** An empty match array */
	private JarSearchMatch[] EMPTY_ARR = new JarSearchMatch[0];

	/**
	 * The basic constructor
	 * 
	 * @param query
	 */
	JarSearchResults(JarSearchQuery query) {
		// The root container stays null until clear runs, and addMatch uses it, so clear must be
		// called before the first match is added.
		fQuery = query;
		fMatchCount = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getLabel()
	 */
	public String getLabel() {
		// With one match the label is the query label, " - 1" and the singular Match text. With 3
		// matches it uses the plural Matches text.
		return fQuery.getLabel() + " - " + fMatchCount + (fMatchCount == 1 ? Messages.getString("JarSearchResults.Match") : Messages.getString("JarSearchResults.Matches")); //$NON-NLS-2$ //$NON-NLS-3$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getTooltip()
	 */
	public String getTooltip() {
		return getLabel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return JarSearchImages.getDesc(JarSearchImages.IMG_OBJ_JARSEARCH);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#getQuery()
	 */
	public ISearchQuery getQuery() {
		return fQuery;
	}

	/**
	 * Get the match count
	 * 
	 * @return the match count
	 */
	public int getMatchCount() {
		return fMatchCount;
	}

	/**
	 * Get the root container
	 * 
	 * @return the root container
	 */
	public MatchContainer getRootContainer() {
		return fRootContainer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#getEditorMatchAdapter()
	 */
	@Override
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#getFileMatchAdapter()
	 */
	@Override
	public IFileMatchAdapter getFileMatchAdapter() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IEditorMatchAdapter#isShownInEditor(org.eclipse.search.ui.text.Match,
	 * org.eclipse.ui.IEditorPart)
	 */
	public boolean isShownInEditor(Match match, IEditorPart editor) {
		// This class is its own editor and file adapter, and it ties no match to a workspace file
		// or open editor, so nothing is highlighted in editors.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.search.ui.text.IEditorMatchAdapter#computeContainedMatches(org.eclipse.search.ui.text.
	 * AbstractTextSearchResult, org.eclipse.ui.IEditorPart)
	 */
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		return EMPTY_ARR;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IFileMatchAdapter#computeContainedMatches(org.eclipse.search.ui.text.
	 * AbstractTextSearchResult, org.eclipse.core.resources.IFile)
	 */
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
		return EMPTY_ARR;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.IFileMatchAdapter#getFile(java.lang.Object)
	 */
	public IFile getFile(Object element) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchResult#clear()
	 */
	public void clear() {
		// The base class drops its matches too and tells the view, which then clears its tree.
		removeAll();
		fMatchCount = 0;
		if (fRootContainer == null) {
			// The root is built once from the top folder, and later clears reset that same object,
			// so anything holding the root keeps a valid reference.
			fRootContainer = new MatchContainer(null, new File(fQuery.getTopFolder()).toURI(), fQuery
					.getTopFolder(), MatchContainer.ROOT);
		} else {
			fRootContainer.setMatchCount(0);
			fRootContainer.reset();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#addMatch(org.eclipse.search.ui.text.Match)
	 */
	@Override
	public void addMatch(Match match) {
		super.addMatch(match);
		// The root mirrors the total count, and navigation checks it before wrapping round.
		fMatchCount++;
		fRootContainer.setMatchCount(fMatchCount);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.text.AbstractTextSearchResult#removeMatches(org.eclipse.search.ui.text.Match[])
	 */
	@Override
	public void removeMatches(Match[] matches) {
		// Matches are detached from their containers under this object's lock, and the count the
		// label shows follows the root's. The base class removal runs after the lock is released.
		synchronized (this) {
			for (int i = 0; i < matches.length; i++) {
				if (matches[i] instanceof JarSearchMatch) {
					JarSearchMatch match = (JarSearchMatch)matches[i];
					MatchContainer container = match.getParent();
					if (container != null) {
						container.remove(match);
					}
				}
			}
			fMatchCount = fRootContainer.getMatchCount();
		}
		super.removeMatches(matches);
	}
}
