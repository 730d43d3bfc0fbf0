package belveria.jarsearch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

/**
 * This is the search query that will search for a class name in one or more jar files.
 */
public class JarSearchQuery implements ISearchQuery {

	/** The results of the search */
	private JarSearchResults fResults;

	/** The class name of this query */
	private String fClassName;

	/** The folder that will be searched */
	private String fTopFolder;

	/** The optional extension for other files */
	private String fOtherExtension;

	/** The label that will be presented on the search results page */
	private String fLabel;

	/** Whether to include recursive sub-folders */
	private boolean fIncludeSubFolders;

	/** Whether to include embedded zip files */
	private boolean fIncludeEmbeddedZips;

	/** Whether to search in jar files */
	private boolean fSearchInJar;

	/** Whether to search in all files */
	private boolean fSearchInAll;

	/** Whether to search for class */
	private boolean fSearchForClass;

	/** Whether to search for source */
	private boolean fSearchForSource;

	/** Whether to search for property in properties files */
	private boolean fSearchForProps;

	/** Whether to match the case */
	private boolean fMatchCase;

	/** Whether to match exact name */
	private boolean fExact;

	/** Whether to match the package part of the name */
	private boolean fMatchPackage;

	/**
	 * Construct a search query from the given composite
	 * 
	 * @param composite the overriding search dialog
	 */
	public JarSearchQuery(JarSearchComposite composite) {
		// Arguments are positional. The sub-folder check feeds includeSubFolders, the recursive
		// zip check feeds includeEmbeddedZips, and match package comes before exact. Swapping two
		// booleans here still compiles, so keep this order in step with the constructor below.
		this(composite.getClassName(), composite.getFolderName(), composite.getSearchInOtherExt(), composite
				.getSubFolder(), composite.getRecZipCheck(), composite.getSearchInJar(), composite
				.getSearchInAll(), composite.getMatchCase(), composite.getMatchPackage(),
				composite.getExactCheck(), composite.getSearchForClass(), composite.getSearchForSource(),
				composite.getSearchForProps());
	}

	/**
	 * Construct a query with the search parameters
	 * 
	 * @param className
	 * @param rootFolder
	 * @param otherExtension
	 * @param includeSubFolders
	 * @param includeEmbeddedZips
	 * @param searchInJar
	 * @param searchInAll
	 * @param matchCase
	 * @param matchPackage
	 * @param exact
	 * @param searchForClass
	 * @param searchForSource
	 * @param searchForProps
	 */
	public JarSearchQuery(String className, String rootFolder, String otherExtension,
			boolean includeSubFolders, boolean includeEmbeddedZips, boolean searchInJar,
			boolean searchInAll, boolean matchCase, boolean matchPackage, boolean exact,
			boolean searchForClass, boolean searchForSource, boolean searchForProps) {
		// Settings are fixed here and the query is handed to every engine run, so a rerun searches
		// with exactly these values.
		fClassName = className;
		fTopFolder = rootFolder;
		fOtherExtension = otherExtension;
		fIncludeSubFolders = includeSubFolders;
		fIncludeEmbeddedZips = includeEmbeddedZips;
		fSearchInJar = searchInJar;
		fSearchInAll = searchInAll;
		fMatchCase = matchCase;
		fMatchPackage = matchPackage;
		fExact = exact;
		fSearchForClass = searchForClass;
		fSearchForSource = searchForSource;
		fSearchForProps = searchForProps;
		// This builds the kind part of the label. With class and property both set it gives
		// "class", the Or text, "property" and the Files text. With class only it gives "class"
		// and the Files text. With neither it gives just the Files text. The source flag never
		// appears in the label.
		String soughtKind = (fSearchForClass ? "class" : ""); //$NON-NLS-1$
		soughtKind += (fSearchForProps ? (fSearchForClass ? Messages.getString("JarSearchQuery.Or") : "") + "property" //$NON-NLS-1$ //$NON-NLS-2$
				: "");
		soughtKind += Messages.getString("JarSearchQuery.Files"); //$NON-NLS-1$
		// The result is the SearchFor text, then the kind, then the name in single quotes. The
		// results label appends the match count to this.
		fLabel = Messages.getString("JarSearchQuery.SearchFor") + soughtKind + "'" + fClassName + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		// Results are created eagerly and keep a back-reference to this query for their label and
		// top folder.
		fResults = new JarSearchResults(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchQuery#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		// A fresh engine is built for each run but shares the same results object, so a rerun
		// (canRerun is true) reports into the results the view already holds. The monitor carries
		// cancellation into the search.
		return new JarSearchEngine(fResults, this, monitor).search();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchQuery#canRerun()
	 */
	public boolean canRerun() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
	 */
	public boolean canRunInBackground() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
	 */
	public ISearchResult getSearchResult() {
		if (fResults == null) {
			fResults = new JarSearchResults(this);
		}
		return fResults;
	}

	/**
	 * Get the class name
	 * 
	 * @return the class name
	 */
	public String getClassName() {
		return fClassName;
	}

	/**
	 * Query if this is an exact match search
	 * 
	 * @return the exact match flag
	 */
	public boolean isExact() {
		return fExact;
	}

	/**
	 * Query if this search includes embedded zip files
	 * 
	 * @return the include embedded zip files flag
	 */
	public boolean isIncludeEmbeddedZips() {
		return fIncludeEmbeddedZips;
	}

	/**
	 * Query if this search includes recursive sub-folders
	 * 
	 * @return the include recursive sub-folders flag
	 */
	public boolean isIncludeSubFolders() {
		return fIncludeSubFolders;
	}

	/**
	 * Get the label
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return fLabel;
	}

	/**
	 * Query if this search matches case
	 * 
	 * @return the match case flag
	 */
	public boolean isMatchCase() {
		return fMatchCase;
	}

	/**
	 * Query if this search matches the package part of the name
	 * 
	 * @return the match package flag
	 */
	public boolean isMatchPackage() {
		return fMatchPackage;
	}

	/**
	 * Get the other extension string
	 * 
	 * @return the other extension string
	 */
	public String getOtherExtension() {
		return fOtherExtension;
	}

	/**
	 * Get the results
	 * 
	 * @return the results
	 */
	public JarSearchResults getResults() {
		return fResults;
	}

	/**
	 * Query if searching for class
	 * 
	 * @return the searchForClass
	 */
	public boolean isSearchForClass() {
		return fSearchForClass;
	}

	/**
	 * Query if searching for properties
	 * 
	 * @return the searchForProps
	 */
	public boolean isSearchForProps() {
		return fSearchForProps;
	}

	/**
	 * Query if searching for source
	 * 
	 * @return the searchForSource
	 */
	public boolean isSearchForSource() {
		return fSearchForSource;
	}

	/**
	 * Query if search in all
	 * 
	 * @return the searchInAll
	 */
	public boolean isSearchInAll() {
		return fSearchInAll;
	}

	/**
	 * Query if search in jar
	 * 
	 * @return the searchInJar
	 */
	public boolean isSearchInJar() {
		return fSearchInJar;
	}

	/**
	 * Get the top folder
	 * 
	 * @return the top folder
	 */
	public String getTopFolder() {
		return fTopFolder;
	}
}
