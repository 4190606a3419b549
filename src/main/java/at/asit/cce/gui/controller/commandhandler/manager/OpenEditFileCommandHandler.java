/*
 * Opens each selected file model for viewing or editing. Its content is written to a temp
 * directory, taken from the encryption container's content part when one exists and otherwise
 * copied from the file the model points to. The default program is launched on that copy, and once
 * the info dialog returns, SHA1 digests from before and after decide whether to ask the user to
 * keep the edit. On confirmation the model is pointed at the temp copy and its enclosing decrypted
 * container is marked changed. A failure on one file is logged and shown, and the loop goes on
 * with the next.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.OpenEditFileCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.GUIUtils;
import at.asit.cce.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.program.Program;

/**
 * Command handler for the open_edit_file command
 * 
 */
@SuppressWarnings("nls")
public class OpenEditFileCommandHandler extends BasicManagerCommandHandler {

	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Open/edit files...: Called");
		OpenEditFileCommand cmd = (OpenEditFileCommand) command;
		
		// Get relevant objects:
		Vector <BasicModel> relevantObjects = cmd.getRelevantObjects();
		logger.debug("CommandHandler - Open/edit files...: Opening Files");
		// Selected models that are not file models are passed over without any message.
		for (BasicModel iteratedModel : relevantObjects) {
			if (iteratedModel instanceof FileModel) {
				try {
					FileModel iteratedFileModel = (FileModel)iteratedModel;
					// Create temporary OutputStream:
					File tempDirectory = Utils.getTempDir(CCEConfig.CCEMAINCONFIG.getBaseDirectory());
					// The result of mkdirs is not checked; if the directory cannot be made,
					// opening the output stream below fails and the outer catch reports the file.
					tempDirectory.mkdirs();
					File tempFile = new File(tempDirectory,iteratedFileModel.getName());
					String tempDirectoryPath = tempDirectory.getCanonicalPath() + File.separator;
					// The model's name is resolved against the temp directory and must stay inside
					// it. A name such as "../x" resolves to a canonical path outside the
					// directory, so the IOException goes to the outer catch and the file is
					// reported as not openable. The trailing separator stops a sibling such as
					// "tmpX" from passing as a prefix of "tmp".
					if (!tempFile.getCanonicalPath().startsWith(tempDirectoryPath)) {
						throw new IOException("File name does not denote a file inside the temporary directory: " + iteratedFileModel.getName());
					}
					// The output is opened before the container is looked up, so the finally block
					// below closes it even when the lookup or the write throws.
					BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile));
					EncryptionContainer container;
					try {
					container = CCEUtils.getEncryptionContainer(iteratedFileModel);
					// check to see if the content part exists:
					if (container.contentPartExists(iteratedFileModel.getFullName())) {
						// The content part is preferred, which is why it is removed further down
						// once an edit is accepted.
						container.writeContentPart(iteratedFileModel.getFullName(),output);
					} else {
						// No content part: copy the file the model points to
		        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(iteratedFileModel.getFile()));
						try {
							Utils.dumpInputOutputStream(inputStream, output);
						} finally {
							inputStream.close();
						}
					}
					} finally {
						output.close();
					}
					
					// Open the file with the default program:
				  byte[] digestBeforeChanges = Utils.getDigest(tempFile, "SHA1");

					// The first digest is taken just before launch, so it reflects exactly the
					// bytes written out.
					Program.launch(tempFile.getAbsolutePath());
					String infoMessage = Messages.OpenEditFileCommandHandler_3+iteratedFileModel.getName()+
				    Messages.OpenEditFileCommandHandler_4+tempDirectory.getAbsolutePath()+"/"+iteratedFileModel.getName()+ //$NON-NLS-1$
				    Messages.OpenEditFileCommandHandler_6;
					// The second digest is read only after this dialog returns, and any edit saved
					// before that point counts as a change.
					GUIUtils.showInfoDialog(infoMessage);

					/*Check if the user made any changes to the temporary file (1), if he did, ask him, if the
					 * changes should be made to the encrypted container (2)
					 */
					byte[] digestAfterChanges = Utils.getDigest(tempFile, "SHA1");

					boolean changesMade = false;
					// If either digest could not be computed, the code cannot tell whether the
					// file was edited, so it assumes it was and lets the user decide.
					if ((digestAfterChanges != null) && (digestBeforeChanges != null)) {
					  changesMade = !Arrays.equals(digestBeforeChanges, digestAfterChanges);
					} else {
					  logger.error("Could not calculate hash for file: "+tempFile+". Asking user if he wants to update the file..."); //$NON-NLS-1$ //$NON-NLS-2$
					  changesMade=true;
					}

					if(changesMade) { //(1)
					  boolean ok = GUIUtils.showSimpleQuestionDialog(Messages.OpenEditFileCommandHandler_10+tempFile.getName()+
					      Messages.OpenEditFileCommandHandler_11);
					  if (ok) { //(2)
					    try {
					      // With the content part gone, the check above fails on the next open and
					      // the content is read from the model's file, which is the temp copy from
					      // now on.
					      container.removeContentPart(iteratedFileModel.getFullName());
					    } catch (FileEncryptionException e) {
					      // Can not remove content part - just ignore
					    }
					    iteratedFileModel.setFile(tempFile);
					    DecryptedContainerModel decContainer = (DecryptedContainerModel)iteratedFileModel.getParentWithExactInstance(DecryptedContainerModel.class,true);
					    decContainer.setChanged(true);
					  }
					}
					boolean tryAgain = false;
					while (tryAgain) {
					  try {
					    // Clean up the temporary directory:
					    File tmpParent = tempDirectory.getParentFile();
					    if (tmpParent.getName().equals("temp")) { //$NON-NLS-1$
					      boolean ok = Utils.recursiveDelete(tempDirectory, CCEConfig.CCEMAINCONFIG.getFileDeleter());
					      if (!ok) tryAgain = true;
					      else tryAgain = false;
					    } else {
					      // Not inside the temp directory, so it is not deleted
					      tryAgain = false;
					    }
					  } catch (IllegalArgumentException ee) {
					    ee.printStackTrace();
					    tryAgain = false;
					  }
					  if (tempFile.exists()) tryAgain = true;
					  if (tryAgain) {
					    tryAgain = false;
					    GUIUtils.showErrorDialog(Messages.OpenEditFileCommandHandler_13, null);
					  }
					}
				} catch (Exception e) {
					// The model is cast again here because the variable declared in the try block
					// is out of scope.
					FileModel iteratedFileModel = (FileModel)iteratedModel;
					logger.error("Cannot open file "+iteratedFileModel.getFullName(), e); //$NON-NLS-1$
					GUIUtils.showErrorDialog(Messages.OpenEditFileCommandHandler_0+iteratedFileModel.getFullName(), null);
				}
			}
		}
		logger.debug("CommandHandler - Open/edit files...: Finished");
	}

}
