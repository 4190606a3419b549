/*
 * Holds the settings for an SWT FileDialog and builds the dialog in init; OpenResourcesPresenter
 * then fetches it through getFileDialog and opens it. The two constructors differ only in the
 * initial file name and path, and a null for either leaves the dialog's default.
 */
package at.asit.cce.gui.presenter.tools;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This View presents the displaying of a dummy 'FileDialog'
 */
public class OpenResourcesView implements OpenResourcesPresenter.Display {
    /**
     * The filter for the FileDialog
     */
    protected String[] filterExtensions;

    /**
     * SWT style of the FileDialog
     */
    protected int mode;
    /**
     * Display labels, paired by index with filterExtensions as FileDialog expects.
     */
    protected String[] filterNames;
    protected String initialName;
    protected String initialPath;
    protected Logger logger;
    protected FileDialog dialog;

    /**
     * Constructor
     */
    public OpenResourcesView(String[] filterExtensions, String[] filterNames,
            int mode) {
        logger = Logger.getLogger(this.getClass());

        this.filterExtensions = filterExtensions;
        this.filterNames = filterNames;
        // SWT style bits passed unchanged to the FileDialog constructor.
        this.mode = mode;
        initialName = null;
        initialPath = null;
    }

    /**
     * Constructor 2
     */
    public OpenResourcesView(String[] filterExtensions, String[] filterNames,
            String initialName, String initialPath, int mode) {
        logger = Logger.getLogger(this.getClass());

        this.filterExtensions = filterExtensions;
        this.filterNames = filterNames;
        this.mode = mode;
        this.initialName = initialName;
        this.initialPath = initialPath;
    }

    @Override
    public void init(Composite parent) {
        // Each init builds a new dialog, replacing one from an earlier init.
        dialog = null;
        logger.debug("creating file dialog");
        // Uses parent.getShell(), so parent must not be null here.
        dialog = new FileDialog(parent.getShell(), mode);

        logger.debug("setting extensions");
        dialog.setFilterExtensions(filterExtensions);

        logger.debug("setting names");
        dialog.setFilterNames(filterNames);
        logger.debug("setting initialpath" + initialPath);
        // Null values skip the setter, keeping FileDialog's own default.
        if (initialPath != null) {
            dialog.setFilterPath(initialPath);
        }
        logger.debug("setting initialname" + initialName);
        if (initialName != null) {
            dialog.setFileName(initialName);
        }
    }

    @Override
    public FileDialog getFileDialog() {
        // Null until init has run.
        return dialog;
    }
}
