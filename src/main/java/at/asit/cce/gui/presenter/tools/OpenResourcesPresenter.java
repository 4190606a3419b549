package at.asit.cce.gui.presenter.tools;

import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This presenter opens a new 'FileDialog' to select files from within the
 * filesystem Furthermore it saves all these file objects in a vector for later
 * use.
 *
 *
 */
public class OpenResourcesPresenter extends BasicPresenter {
    /**
     * Vector containing the file objects resulting from the file opening dialog
     */
    Vector<File> selectedFiles = new Vector<File>();
    /**
     * The logger is created for the runtime class, so subclasses log under their own name.
     */
    protected Logger logger = Logger.getLogger(this.getClass());

    /**
     * Interface every GUI-Framework-specific Implementation has to implement
     *
     * @see OpenResourcesView
     */
    public interface Display extends IDisplay {
        /*
         * Retrieve the FileDialog to be displayed by this presenter
         *
         * @return FileDialog
         */
        public FileDialog getFileDialog();
    }

    /**
     * The normal constructor. Contructs a presenter which can handle one or
     * multiple files.
     *
     * @param display
     *            This object's initialized Display
     */
    public OpenResourcesPresenter(IDisplay display) {
        super(display);
    }

    @Override
    protected void bind() {
        FileDialog dialog = ((Display) display).getFileDialog();
        // open() blocks until the dialog closes. It returns the first selected path, or null on
        // cancel.
        String file = dialog.open();

        // These names are relative to the filter path. The array is empty after a cancel.
        String[] fileNames = dialog.getFileNames();

        logger.debug("files: " + fileNames.length);

        // when no multiple selection, handle the singlefile that was selected
        // earlier
        if (fileNames.length == 0 && file != null) {
            fileNames = new String[1];
            fileNames[0] = file;
        }

        logger.debug("files: " + fileNames.length);
        for (String file1 : fileNames) {
            logger.debug("selected file: " + file1);
        }

        String filePath = dialog.getFilterPath();
        logger.debug("opening dialog" + filePath);

        // The separator lets filter path and name be joined directly. For example, "/home/u" plus
        // "a.txt" gives "/home/u/a.txt". A path that already ends in a separator is left as is.
        if (!filePath.endsWith(System.getProperty("file.separator")))
            filePath += System.getProperty("file.separator");

        logger.debug("opening dialog:" + filePath);

        // got the data we need, now save the file objects for later use
        selectedFiles = new Vector<File>(fileNames.length);
        for (int i = 0; i < fileNames.length; i++) {
            logger.debug("opening dialog" + filePath + fileNames[i]);
            selectedFiles.add(new File(filePath + fileNames[i]));
        }
    }

    @Override
    public void cleanUpGUI() {
    }

    /**
     * Get the files selected in this dialog
     *
     * @return Vector of the selected files
     */
    public Vector<File> getSelectedFiles() {
        return selectedFiles;
    }
}
