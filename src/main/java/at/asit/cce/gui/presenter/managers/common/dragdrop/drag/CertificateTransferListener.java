package at.asit.cce.gui.presenter.managers.common.dragdrop.drag;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesFromModelCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransfer;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransferData;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.CertificateStoreFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.DirectoryAndFileModelFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionConsolidator;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.StandardSelectionConsolidator;
import at.asit.cce.util.Utils;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * listener which handles the drag'n'drop actions in the GUI (the drag part)
 */
public class CertificateTransferListener implements DragSourceListener
{
    /** Reference to the presenter which uses this class */
    protected IManagerPresenter managerPresenter;

    /** Logger */
    protected Logger logger = Logger.getLogger(getClass());

    /** type of the current drag: certificate based */
    public static int CERTIFCATE_TRANSFER = 0;

    /** type of the current drag: file based */
    public static int FILE_TRANSFER = 1;

    /** type of the current drag: invalid */
    public static int INVALID_TRANSFER = -1;

    /** type of the current drag */
    protected int type;

    /** models which are part of the current drag */
    Vector<BasicModel> dragModels;

    /** temp directory which contains unecncrypted files */
    File tempDir;

    /**
     * Creates a new instance
     * 
     * @param managerPresenter the presenter which uses this class
     */
    public CertificateTransferListener(IManagerPresenter managerPresenter)
    {
        this.managerPresenter = managerPresenter;
        type = CertificateTransferListener.INVALID_TRANSFER;
        dragModels = new Vector<BasicModel>();

    }

    /**
     * is called when the drag is finished
     * 
     * we do some cleanup - resetting all member fields and we remove the
     * temporary directory if neccessary
     * 
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragFinished(DragSourceEvent event)
    {
        // Reset after every drag so that no models or type carry over into the next one.
        type = CertificateTransferListener.INVALID_TRANSFER;
        dragModels = new Vector<BasicModel>();

        // Cleanup only runs if a file transfer actually created a temp dir during dragSetData.
        if (tempDir != null)
        {
            AppController.getInstance().cleanUp(false);
        }
        tempDir = null;

    }

    /**
     * is called when the data in the target is required
     * 
     * we handle file based transfers and certificate based transfers, so here
     * we have to differentiate between those two types
     * 
     * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragSetData(DragSourceEvent event)
    {
        // The type set in dragStart decides the payload. After dragFinished resets it to
        // INVALID_TRANSFER, a late call leaves event.data untouched.
        if (type == CertificateTransferListener.CERTIFCATE_TRANSFER)
        {
            event.data = new CertificateTransferData(dragModels);
        }
        else if (type == CertificateTransferListener.FILE_TRANSFER)
        {
            // A fresh temp dir is set up on every dragSetData call. Setting tempDir here is also
            // what makes dragFinished run the cleanup.
            tempDir = Utils.getTempDir(CCEConfig.CCEMAINCONFIG.getBaseDirectory());

            // create temp dir
            tempDir.mkdirs();
            Vector<String> fileNames = new Vector<String>();

            // decrypt all files and store values in list (wee need the target in the ui, but the
            // decrypted files can be deleted later)
            DecryptFilesFromModelCommand decryptFilesFromModelCommand = new DecryptFilesFromModelCommand();
            decryptFilesFromModelCommand.setRelevantObjects(dragModels);
            decryptFilesFromModelCommand.setTargetLocation(tempDir);
            decryptFilesFromModelCommand.setShowGUI(false);
            CommandEvent commandEvent = new CommandEvent();
            commandEvent.command = decryptFilesFromModelCommand;
            // The decrypt command goes out through the event bus with the GUI suppressed. Its
            // target is tempDir, the same root the paths below are built under.
            EventBus.publishEvent(commandEvent);

            for (BasicModel model : dragModels)
            {
                if (model instanceof FileModel)
                {
                    FileModel fileModel = (FileModel) model;
                    String parentDir = fileModel.getParentDir();
                    // The expected location of the decrypted file is tempDir/parentDir/name. For
                    // example, parent "a" and name "x.txt" give <tempDir>/a/x.txt.
                    File newFile = new File(tempDir, parentDir);
                    newFile = new File(newFile, fileModel.getName());
                    fileNames.add(newFile.getAbsolutePath());
                }
                else if (model instanceof DirectoryModel)
                {
                    DirectoryModel rootDirectoryModel = (DirectoryModel) model;

                    // A directory is passed as a single entry, tempDir/name, rather than as its
                    // individual files.
                    File baseDirectory = new File(tempDir, rootDirectoryModel.getName());
                    fileNames.add(baseDirectory.getAbsolutePath());

                }
            }

            // The file list is only handed over when the drop target asked for the file transfer
            // type. For any other type, event.data stays unset.
            if (FileTransfer.getInstance().isSupportedType(event.dataType))
            {
                // An empty model list yields an empty array, not null.
                String[] files = fileNames.toArray(new String[0]);
                event.data = files;
            }

        }

    }

    /**
     * is called when the drag starts
     * 
     * {@inheritDoc}
     * 
     * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragStart(DragSourceEvent event)
    {

        Vector<BasicModel> selectedCertificateObjects = managerPresenter
                .getSelectedObjects(new CertificateStoreFilter());
        Vector<BasicModel> selectedDirectoryAndFileModels = managerPresenter
                .getSelectedObjects(new DirectoryAndFileModelFilter());

        // we only allow transfer of one type (either certificates or files)
        if (selectedCertificateObjects.size() > 0 && selectedDirectoryAndFileModels.size() > 0)
        {

            type = CertificateTransferListener.INVALID_TRANSFER;
            event.doit = false;
            return;
        }
        else if (selectedCertificateObjects.size() == 0 && selectedDirectoryAndFileModels.size() == 0)
        {
            // nothing selected, so this will not work
            type = CertificateTransferListener.INVALID_TRANSFER;
            event.doit = false;
            return;
        }

        // Consolidation happens after the mixed and empty checks, so those checks work on the raw
        // selection.
        ISelectionConsolidator selectionConsolidator = new StandardSelectionConsolidator();
        selectedCertificateObjects = selectionConsolidator.consolidateSelection(selectedCertificateObjects);
        selectedDirectoryAndFileModels = selectionConsolidator.consolidateSelection(selectedDirectoryAndFileModels);

        if (selectedCertificateObjects.size() > 0)
        {
            DragSource dragSource = (DragSource) event.getSource();
            dragModels = selectedCertificateObjects;

            // The drag source's transfer agents are replaced on every drag. This way the drop
            // target only sees the type matching this selection.
            Transfer[] newTransferAgents = { CertificateTransfer.getInstance() };
            dragSource.setTransfer(newTransferAgents);

            type = CertificateTransferListener.CERTIFCATE_TRANSFER;
            event.doit = true;

        }

        if (selectedDirectoryAndFileModels.size() > 0)
        {
            DragSource dragSource = (DragSource) event.getSource();
            Transfer[] newTransferAgents = { FileTransfer.getInstance() };
            dragSource.setTransfer(newTransferAgents);
            type = CertificateTransferListener.FILE_TRANSFER;

            dragModels = selectedDirectoryAndFileModels;
            event.doit = true;

        }

    }

}
