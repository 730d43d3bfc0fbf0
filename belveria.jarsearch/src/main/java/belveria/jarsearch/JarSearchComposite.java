/*
 * Builds the input form of a search page: a class-pattern combo, a folder combo with a browse
 * button, two recursion checkboxes, and three checkbox groups for match options, file kinds to
 * search in and entry kinds to search for, all placed with form attachments and read back through
 * plain getters. Listeners keep the page's perform-action control enabled only while a non-blank
 * pattern, a non-empty folder and at least one search-for kind are given. Past pattern and folder
 * pairs are loaded from the plugin's dialog settings at construction, offered as combo items by
 * includeHistory, extended by updateHistory and saved by writeHistory.
 */
package belveria.jarsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JarSearchComposite extends Composite {

    private JarSearchPage fPage;

    /**
     * Kept so the folder browse listener can take the shell for its directory dialog.
     */
    Composite fParent;

    private FormLayout fLayout;

    private Label fClassLabel;

    private Label fFolderLabel;

    private Combo fClassText;

    /**
     * Package-visible because the folder browse listener both reads and replaces its text.
     */
    Combo fFolderText;

    private Button fFolderButton;

    private Button fSubFolderCheck;

    private Button fRecZipCheck;

    private Group fOptionsGroup;

    private Group fSearchInGroup;

    private Group fSearchForGroup;

    private Button fExactCheck;

    private Button fMatchCase;

    private Button fMatchPackage;

    /**
     * These three checkboxes and the extension field below are package-visible so the search-in
     * listeners can uncheck and enable one another.
     */
    Button fSearchInJar;

    Button fSearchInAll;

    Button fSearchInOther;
    
    Text fSearchInOtherExt;

    private Button fSearchForClass;

    private Button fSearchForSource;

    private Button fSearchForProps;

    /**
     * Caps only how many entries writeHistory saves; the in-memory list grows by one on every
     * updateHistory call.
     */
    private static final int HISTORY_SIZE = 20;

    private static final String PAGE_NAME = "JarSearchPage"; //$NON-NLS-1$

    private IDialogSettings fDialogSettings;

    /**
     * Holds entries oldest first and newest last, both after readHistory and as updateHistory
     * appends.
     */
    private List fHistory = new ArrayList(HISTORY_SIZE);

    /**
     * One remembered search: the pattern and folder texts, read from or written to a
     * dialog-settings section under the keys className and folderName.
     */
    class HistorySearchItem {
        private String fSearchedPattern;

        private String fFolder;


        /**
         * A key missing from the section leaves its field null.
         */
        HistorySearchItem(IDialogSettings settings)
        {
            fSearchedPattern = settings.get("className"); //$NON-NLS-1$
            fFolder = settings.get("folderName"); //$NON-NLS-1$
        }
        
        /**
         * Takes the combo texts as they are at call time, untrimmed.
         */
        public HistorySearchItem(JarSearchComposite p)
        {
            fSearchedPattern = p.getClassName();
            fFolder = p.getFolderName();
        }

        void store(IDialogSettings settings)
        {
            settings.put("className", fSearchedPattern); //$NON-NLS-1$
            settings.put("folderName", fFolder); //$NON-NLS-1$
        }

    }

    /**
     * Create a new composite hosted in another composite and add all its necessary
     * elements.
     * 
     * @param page
     *            the search page
     * @param parent
     *            the parent composite
     * @param style
     *            the SWT style for the composite
     */
    public JarSearchComposite(JarSearchPage page, Composite parent, int style)
    {
        super(parent, style);
        this.fPage = page;
        setFont(parent.getFont());
        fParent = parent;
        fLayout = new FormLayout();
        fLayout.marginHeight = 10;
        fLayout.marginWidth = 10;

        this.setLayout(fLayout);
        // Creation order matters because form attachments can only refer to existing controls: the
        // folder picker hangs below the class combo, and the options group, though shown leftmost,
        // is built after the search-in group because its bottom edge is tied to that group's
        // bottom.
        addClassTextBox();
        addFolderPicker();
        addSearchInGroup();
        addOptionsGroup();
        addSearchForGroup();

        addTabList();

        addListeners();

        // Only fills fHistory; the combos receive the entries when includeHistory is called.
        readHistory();
    }

    private void addTabList()
    {
        // Tab order runs down the form, then across the groups from left to right (options, search
        // for, search in), matching their horizontal placement.
        Control controls[] = { fClassText, fFolderText, fFolderButton,
                fSubFolderCheck, fRecZipCheck, fOptionsGroup, fSearchForGroup, fSearchInGroup };
        setTabList(controls);
    }

    private void addListeners()
    {
        // The checks only ever set these options and never undo them: typing "java.util.Map*"
        // turns package matching on and exact matching off, and deleting the dot or star later
        // leaves both as they are.
        fClassText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                if (fClassText.getText().indexOf('.') != -1)
                    fMatchPackage.setSelection(true);
                if (fClassText.getText().indexOf('*') != -1)
                    fExactCheck.setSelection(false);
                if (fClassText.getText().indexOf('?') != -1)
                    fExactCheck.setSelection(false);
                updateOKStatus();
            }
        });
        fFolderText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateOKStatus();
            }
        });
    }

    final void updateOKStatus()
    {
        String className = fClassText.getText();
        String folderName = fFolderText.getText();
        // The pattern is trimmed but the folder is not, so a folder of only spaces still counts as
        // given while a pattern of only spaces does not.
        boolean hasClass = className.trim().length() > 0;
        boolean hasFolder = folderName.length() > 0;
        boolean hasSth2Search = fSearchForClass.getSelection() || fSearchForProps.getSelection()
                || fSearchForSource.getSelection();
        // Enabled only when all three hold; for example, unchecking class, source and properties
        // disables the action even with both texts filled.
        fPage.getContainer().setPerformActionEnabled(hasClass && hasFolder && hasSth2Search);
    }

    private void addClassTextBox()
    {
        fClassLabel = new Label(this, SWT.NONE);
        fClassLabel.setText(Messages.getString("JarSearchComposite.ClassLabel")); //$NON-NLS-1$
        fClassLabel.setAlignment(SWT.LEFT);
        FormData formData1 = new FormData();
        formData1.top = new FormAttachment(0, 0);
        fClassLabel.setLayoutData(formData1);

        fClassText = new Combo(this, SWT.BORDER);
        FormData formData2 = new FormData();
        // The combo sits 2 pixels below its label, starts at the label's left edge and stretches
        // to the right margin.
        formData2.top = new FormAttachment(fClassLabel, 2, SWT.BOTTOM);
        formData2.right = new FormAttachment(100, 0);
        formData2.left = new FormAttachment(fClassLabel, 0, SWT.LEFT);
        fClassText.setLayoutData(formData2);

    }

    private void addFolderPicker()
    {
        fFolderLabel = new Label(this, SWT.NONE);
        fFolderLabel.setText(Messages.getString("JarSearchComposite.FolderLabel")); //$NON-NLS-1$
        fFolderLabel.setAlignment(SWT.LEFT);
        FormData formData1 = new FormData();
        // Starts 10 pixels below the class combo and shares its left edge with the class label.
        formData1.top = new FormAttachment(fClassText, 10, SWT.BOTTOM);
        formData1.left = new FormAttachment(fClassLabel, 0, SWT.LEFT);
        fFolderLabel.setLayoutData(formData1);

        fFolderButton = new Button(this, SWT.PUSH);
        fFolderButton.setText(Messages.getString("JarSearchComposite.BrowseBtn")); //$NON-NLS-1$
        FormData formData2 = new FormData();
        formData2.top = new FormAttachment(fFolderLabel, 0, SWT.BOTTOM);
        formData2.right = new FormAttachment(100, 0);
        // The button is pinned to the right margin at a fixed 80-pixel width, and the folder combo
        // below is stretched to end 10 pixels left of it.
        formData2.width = 80;
        fFolderButton.setLayoutData(formData2);
        fFolderButton.addSelectionListener(new FolderBrowseListener(this));

        fFolderText = new Combo(this, SWT.BORDER);
        FormData formData4 = new FormData();
        formData4.top = new FormAttachment(fFolderLabel, 2, SWT.BOTTOM);
        formData4.right = new FormAttachment(fFolderButton, -10, SWT.LEFT);
        formData4.left = new FormAttachment(fClassLabel, 0, SWT.LEFT);
        fFolderText.setLayoutData(formData4);

        fSubFolderCheck = new Button(this, SWT.CHECK);
        fSubFolderCheck.setText(Messages.getString("JarSearchComposite.SubFolderLabel")); //$NON-NLS-1$
        // Both recursion checkboxes start checked.
        fSubFolderCheck.setSelection(true);
        FormData formData5 = new FormData();
        formData5.top = new FormAttachment(fFolderButton, 5, SWT.BOTTOM);
        formData5.left = new FormAttachment(fFolderText, 0, SWT.LEFT);
        fSubFolderCheck.setLayoutData(formData5);

        fRecZipCheck = new Button(this, SWT.CHECK);
        fRecZipCheck.setText(Messages.getString("JarSearchComposite.RecursiveLabel")); //$NON-NLS-1$
        fRecZipCheck.setSelection(true);
        FormData formData6 = new FormData();
        formData6.top = new FormAttachment(fSubFolderCheck, 5, SWT.BOTTOM);
        formData6.left = new FormAttachment(fFolderText, 0, SWT.LEFT);
        fRecZipCheck.setLayoutData(formData6);
    }

    private void addOptionsGroup()
    {
        fOptionsGroup = new Group(this, SWT.NONE);
        fOptionsGroup.setText(Messages.getString("JarSearchComposite.OptionsLabel")); //$NON-NLS-1$
        FormData formData1 = new FormData();
        formData1.top = new FormAttachment(fRecZipCheck, 10, SWT.BOTTOM);
        formData1.left = new FormAttachment(0, 0);
        // Takes the left 30 percent of the width; the search-in group takes 60 to 100 percent and
        // the search-for group fills the gap between them with 10-pixel spacing.
        formData1.right = new FormAttachment(30, 0);
        // Tied to the search-in group's bottom so all three groups end at the same height; that
        // group must already exist at this point.
        formData1.bottom = new FormAttachment(fSearchInGroup, 0, SWT.BOTTOM);
        fOptionsGroup.setLayoutData(formData1);
        GridLayout layout = new GridLayout(1, true);
        fOptionsGroup.setLayout(layout);

        fExactCheck = new Button(fOptionsGroup, SWT.CHECK);
        fExactCheck.setText(Messages.getString("JarSearchComposite.ExactLabel")); //$NON-NLS-1$

        fMatchCase = new Button(fOptionsGroup, SWT.CHECK);
        fMatchCase.setText(Messages.getString("JarSearchComposite.MatchCaseLabel")); //$NON-NLS-1$

        fMatchPackage = new Button(fOptionsGroup, SWT.CHECK);
        fMatchPackage.setText(Messages.getString("JarSearchComposite.MatchPackageLabel")); //$NON-NLS-1$
    }

    private void addSearchInGroup()
    {
        fSearchInGroup = new Group(this, SWT.NONE);
        fSearchInGroup.setText(Messages.getString("JarSearchComposite.SearchInLabel")); //$NON-NLS-1$
        FormData formData = new FormData();
        formData.top = new FormAttachment(fRecZipCheck, 10, SWT.BOTTOM);
        formData.right = new FormAttachment(100, 0);
        formData.left = new FormAttachment(60, 0);
        fSearchInGroup.setLayoutData(formData);
        // Two columns so the other-files checkbox and its extension field share a row, while the
        // jar and all-files checkboxes each span both columns.
        GridLayout layout = new GridLayout(2, false);
        fSearchInGroup.setLayout(layout);

        fSearchInJar = new Button(fSearchInGroup, SWT.CHECK);
        fSearchInJar.setText(Messages.getString("JarSearchComposite.JarOnlyLabel")); //$NON-NLS-1$
        // Jar-only is the one search-in choice checked at start.
        fSearchInJar.setSelection(true);
        GridData gd1 = new GridData();
        gd1.horizontalSpan = 2;
        fSearchInJar.setLayoutData(gd1);
        fSearchInJar.addSelectionListener(new SearchInJarListener(this));

        fSearchInAll = new Button(fSearchInGroup, SWT.CHECK);
        fSearchInAll.setText(Messages.getString("JarSearchComposite.AllFilesLabel")); //$NON-NLS-1$
        GridData gd2 = new GridData();
        gd2.horizontalSpan = 2;
        fSearchInAll.setLayoutData(gd2);
        fSearchInAll.addSelectionListener(new SearchInAllListener(this));

        fSearchInOther = new Button(fSearchInGroup, SWT.CHECK);
        fSearchInOther.setText(Messages.getString("JarSearchComposite.OtherFilesLabel")); //$NON-NLS-1$
        GridData gd3 = new GridData();
        gd3.minimumWidth = 50;
        gd3.widthHint = 50;
        fSearchInOther.setLayoutData(gd3);
        fSearchInOther.addSelectionListener(new SearchInOtherListener(this));

        fSearchInOtherExt = new Text(fSearchInGroup, SWT.BORDER);
        fSearchInOtherExt.setToolTipText(Messages.getString("JarSearchComposite.CSVToolTip"));  //$NON-NLS-1$
        GridData gd4 = new GridData();
        gd4.grabExcessHorizontalSpace = true;
        gd4.horizontalAlignment = SWT.FILL;
        fSearchInOtherExt.setLayoutData(gd4);
        // Stays disabled until the other-files checkbox is checked, which enables it through that
        // checkbox's listener.
        fSearchInOtherExt.setEnabled(false);
    }

    private void addSearchForGroup()
    {
        fSearchForGroup = new Group(this, SWT.NONE);
        fSearchForGroup.setText(Messages.getString("JarSearchComposite.SearchForLabel")); //$NON-NLS-1$
        FormData formData = new FormData();
        formData.top = new FormAttachment(fRecZipCheck, 10, SWT.BOTTOM);
        formData.right = new FormAttachment(fSearchInGroup, -10, SWT.LEFT);
        formData.left = new FormAttachment(fOptionsGroup, 10, SWT.RIGHT);
        formData.bottom = new FormAttachment(fSearchInGroup, 0, SWT.BOTTOM);
        fSearchForGroup.setLayoutData(formData);
        GridLayout layout = new GridLayout(1, true);
        fSearchForGroup.setLayout(layout);

        fSearchForClass = new Button(fSearchForGroup, SWT.CHECK);
        fSearchForClass.setText(Messages.getString("JarSearchComposite.BinLabel")); //$NON-NLS-1$
        // Class entries are the only kind checked at start; each of the three checkboxes re-runs
        // updateOKStatus when clicked.
        fSearchForClass.addSelectionListener(new SearchForClassListener(this));
        fSearchForClass.setSelection(true);

        fSearchForSource = new Button(fSearchForGroup, SWT.CHECK);
        fSearchForSource.setText(Messages.getString("JarSearchComposite.SrcLabel")); //$NON-NLS-1$
        fSearchForSource.addSelectionListener(new SearchForSourceListener(this));

        fSearchForProps = new Button(fSearchForGroup, SWT.CHECK);
        fSearchForProps.setText(Messages.getString("JarSearchComposite.PropLabel")); //$NON-NLS-1$
        fSearchForProps.addSelectionListener(new SearchForPropsListener(this));
    }

    // HISTORY MANAGEMENT

    private IDialogSettings getDialogSettings()
    {
        // Returns this page's own section of the plugin settings, creating it on first use, and
        // caches it in fDialogSettings on each call.
        IDialogSettings settings = JarSearchPlugin.getDefault().getDialogSettings();
        fDialogSettings = settings.getSection(PAGE_NAME);
        if (fDialogSettings == null)
            fDialogSettings = settings.addNewSection(PAGE_NAME);
        return fDialogSettings;
    }

    private void readHistory()
    {
        IDialogSettings settings = getDialogSettings();
        try
        {
            int historySize = settings.getInt("historySize"); //$NON-NLS-1$
            // Counting down from the highest index restores oldest-first order, since writeHistory
            // stores the newest entry as historyItem_0; for stored items 0 to 2 holding C, B and
            // A, the list becomes A, B, C.
            for (int i = historySize - 1; i >= 0; i--)
            {
                IDialogSettings histSettings = settings.getSection("historyItem_" + i); //$NON-NLS-1$
                // A numbered section that is absent is skipped, so gaps leave the list shorter
                // than historySize.
                if (histSettings != null)
                {
                    HistorySearchItem item = new HistorySearchItem(histSettings);
                    if (item != null)
                        fHistory.add(item);
                }

            }
        }
        catch (NumberFormatException e)
        {
            // input must be malformed or empty: ignore
        }
    }

    void writeHistory()
    {
        IDialogSettings settings = getDialogSettings();
        // With 25 entries, historySize is 20 and entries 24 down to 5 are written as historyItem_0
        // to historyItem_19; the five oldest are not saved.
        int historySize = Math.min(fHistory.size(), HISTORY_SIZE);
        settings.put("historySize", historySize); //$NON-NLS-1$

        int actualHistSize = fHistory.size();
        for (int i = 0; i < historySize; i++)
        {
            IDialogSettings histSettings = settings.addNewSection("historyItem_" + i); //$NON-NLS-1$
            // Walks the list from its end, so the newest entry is written first.
            HistorySearchItem item = (HistorySearchItem) fHistory.get(actualHistSize - 1 - i);
            item.store(histSettings);
        }
    }

    /**
     * Each distinct pattern appears once and the result is sorted alphabetically, so the combo
     * lists past patterns in name order rather than by recency.
     */
    private String[] getClassNameHistoryItems()
    {
        int size = fHistory.size();
        Vector names = new Vector();
        for (int i = 0; i < size; i++)
        {
            String candidate = ((HistorySearchItem) fHistory.get(i)).fSearchedPattern;
            if (!names.contains(candidate))
                names.add(candidate);
        }
        String[] namesArray = (String[]) names.toArray(new String[0]);
        Arrays.sort(namesArray);
        return namesArray;
    }

    /**
     * Applies the same de-duplication and alphabetical sort to the folder texts.
     */
    private String[] getFolderHistoryItems()
    {
        int size = fHistory.size();
        Vector names = new Vector();
        for (int i = 0; i < size; i++)
        {
            String candidate = ((HistorySearchItem) fHistory.get(i)).fFolder;
            if (!names.contains(candidate))
                names.add(candidate);
        }
        String[] namesArray = (String[]) names.toArray(new String[names.size()]);
        Arrays.sort(namesArray);
        return namesArray;
    }

    /**
     * Replaces both combos' drop-down items with the current history and moves focus to the
     * pattern combo.
     */
    public void includeHistory()
    {
        fClassText.setItems(getClassNameHistoryItems());
        fFolderText.setItems(getFolderHistoryItems());
        fClassText.setFocus();
    }

    public void updateHistory()
    {
        // Appends the current texts as the newest entry without checking for duplicates; repeats
        // are merged only when the combo items are built, and nothing is saved until writeHistory
        // runs.
        fHistory.add(new HistorySearchItem(this));
    }

    // RETRIEVE CONTENT
    public String getClassName()
    {
        return fClassText.getText();
    }

    public String getFolderName()
    {
        return fFolderText.getText();
    }
    
    public String getSearchInOtherExt()
    {
        // Returns the extension text untrimmed, even while the field is disabled because the
        // other-files checkbox is off.
        return fSearchInOtherExt.getText();
    }

    public boolean getSubFolder()
    {
        return fSubFolderCheck.getSelection();
    }

    public boolean getMatchCase()
    {
        return fMatchCase.getSelection();
    }

    public boolean getMatchPackage()
    {
        return fMatchPackage.getSelection();
    }

    public boolean getExactCheck()
    {
        return fExactCheck.getSelection();
    }

    public boolean getSearchInJar()
    {
        return fSearchInJar.getSelection();
    }

    public boolean getSearchInAll()
    {
        return fSearchInAll.getSelection();
    }

    public boolean getSearchForClass()
    {
        return fSearchForClass.getSelection();
    }

    public boolean getSearchForSource()
    {
        return fSearchForSource.getSelection();
    }

    public boolean getSearchForProps()
    {
        return fSearchForProps.getSelection();
    }

    public boolean getRecZipCheck()
    {
        return fRecZipCheck.getSelection();
    }
}
