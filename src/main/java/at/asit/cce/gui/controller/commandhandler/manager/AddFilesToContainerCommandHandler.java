package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;

import java.io.File;
import java.util.Vector;

/**
 * Command handler for adding files to an encryption container
 */
public class AddFilesToContainerCommandHandler extends BasicManagerCommandHandler {
  /**
   * Handles the command to add files to the container
   */
  @Override
  public synchronized void handleCommand(ICommand command) {

    logger.debug("CommandHandler - Add files...: Called");
    AddFilesToContainerCommand addFilesToContainerCommand = (AddFilesToContainerCommand) command;
    IManagerPresenter managerPresenter = addFilesToContainerCommand
        .getManagerPresenter();
    DecryptedContainerModel encryptionContainerModel = (DecryptedContainerModel) addFilesToContainerCommand
        .getEncryptionContainerModel();
    DirectoryModel baseDirectoryModel = addFilesToContainerCommand
        .getBaseDirectoryModel();
    Vector<File> sources = addFilesToContainerCommand.getSources();

    logger.debug("CommandHandler - Add files...: Adding files");
    // Without an explicit target, files go into the container's "Content" directory.
    if (baseDirectoryModel == null)
      baseDirectoryModel = (DirectoryModel) encryptionContainerModel
          .getChildWithName("Content", DirectoryModel.class);
    boolean first = true;
    for (File fileToBeAdded : sources) {

      File fileObject2add = fileToBeAdded;
      if (fileObject2add.isDirectory()) {
        addDirectory(baseDirectoryModel, fileObject2add,
            encryptionContainerModel);
      } else {
        logger.debug("Action - Add files: Adding file: "
            + fileObject2add.getAbsolutePath());
        FileModel fileModel = new FileModel(fileObject2add);
        baseDirectoryModel.addChild(fileModel, false);

        // At the root, the part path is "/a.txt". Below it, the directory's full path is used, so
        // "docs" gives "/docs/a.txt".
        String contentPartLocation = "";
        // add subdirectory prefix if the basemodel is not root model
        if (baseDirectoryModel.getFullName().equals("/"))
          contentPartLocation = "/" + fileModel.getName();
        else
          contentPartLocation = baseDirectoryModel.getFullName() + "/"
              + fileModel.getName();

        try {
          // An existing part at the same path is removed so the new file replaces it. If removal
          // fails, this is only logged and the file model stays added.
          if (encryptionContainerModel.getEncryptionContainer()
              .contentPartExists(contentPartLocation)) {
            logger.debug("Found existing content, removing: "
                + contentPartLocation);
            encryptionContainerModel.getEncryptionContainer()
                .removeContentPart(contentPartLocation);
          }
        } catch (FileEncryptionException e) {
          logger
              .debug("FileEncryptionException caused during removal of existing container part");
        }
      }
      if (first) {
        try {
          logger.debug("Class name: "
              + encryptionContainerModel.getClass().getName());
          // The location is set only while still null, so the parent folder of the first source
          // handled here becomes the container location.
          if (encryptionContainerModel.getLocation() == null)
            encryptionContainerModel
                .setLocation(fileObject2add.getParentFile());
          logger.debug("Finished step ");
        } catch (Exception e) {
          logger.debug("Exception catched " + e.getMessage());
        }
      }
    }

    // The presenter must be a ContainerPresenter. The changed flag and the refresh happen only
    // when a presenter is present.
    if (managerPresenter != null) {
      ((ContainerPresenter) managerPresenter)
          .enableDeleteFilesButton(true);

      encryptionContainerModel.setChanged(true);
      managerPresenter.setExpandedState(baseDirectoryModel, true, false,
          true);
      managerPresenter.refresh(baseDirectoryModel);
    }
    logger.debug("CommandHandler - Add files...: Finished");
  }

  /**
   * Adds a directory to the container
   * 
   * @param directoryModel
   *          model of the directory the new directory is added to
   * @param dirToAdd
   *          directory to add, including its content
   * @param encryptionContainerModel
   *          container model whose existing content parts are replaced
   */
  protected void addDirectory(DirectoryModel directoryModel, File dirToAdd,
      DecryptedContainerModel encryptionContainerModel) {
    // A new DirectoryModel is named after the last path component only, and the files below are
    // added to it.
    if (dirToAdd.isDirectory()) {
      DirectoryModel newDirectory = new DirectoryModel(new File(dirToAdd
          .getName()));
      directoryModel.addChild(newDirectory, false);
      directoryModel = newDirectory;
    }
    File[] objectsToAdd = dirToAdd.listFiles();
    // listFiles() returns null if the directory cannot be read
    if (objectsToAdd == null)
      return;
    for (int i = 0; i < objectsToAdd.length; i++) {
      if (objectsToAdd[i].isFile()) {
        logger.debug("Action - Add files: Adding file: "
            + objectsToAdd[i].getAbsolutePath());
        FileModel fileModel = new FileModel(objectsToAdd[i]);
        // The full directory path is used. A file f in a/b gives "/a/b/f", while a file in
        // a root-level directory d gives "/d/f".
        String contentPartLocation = "";
        // add subdirectory prefix if the basemodel is not root model
        if (directoryModel.getFullName().equals("/"))
          contentPartLocation = "/" + fileModel.getName();
        else
          contentPartLocation = directoryModel.getFullName() + "/"
              + fileModel.getName();

        try {
          if (encryptionContainerModel.getEncryptionContainer()
              .contentPartExists(contentPartLocation)) {
            logger.debug("Found existing content, removing: "
                + contentPartLocation);
            encryptionContainerModel.getEncryptionContainer()
                .removeContentPart(contentPartLocation);
          }
        } catch (FileEncryptionException e) {
          logger
              .debug("FileEncryptionException caused during removal of existing container part");
        }

        directoryModel.addChild(fileModel, false);
      } else {
        // Subdirectories recurse, and each gets its own DirectoryModel under the current one.
        addDirectory(directoryModel, objectsToAdd[i], encryptionContainerModel);
      }
    }
  }
}
