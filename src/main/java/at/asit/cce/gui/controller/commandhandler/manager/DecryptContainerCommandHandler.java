/*
 * Decrypts two kinds of input carried by the command: encrypted container models from the
 * selection, and raw EncryptionContainer objects. Each model that decrypts is converted into a
 * DecryptedContainerModel that keeps the original location. The results go back to the command as
 * out-parameters: a list of models with a parallel list of success flags, plus success flags for
 * the raw containers. A failure on one container is logged and flagged without stopping the
 * others.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.DecryptContainerCommand;
import at.asit.cce.gui.presenter.managers.common.converter.EncryptionContainerConverter;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;

import java.util.Vector;

/**
 * Handles DecryptContainerCommand.
 *
 */
public class DecryptContainerCommandHandler extends
	BasicManagerCommandHandler {

    /**
     * Decypt an encrypted container.
     *
     * @param command
     *            the command
     */
    @Override
    public synchronized void handleCommand(ICommand command) {
	logger.debug("CommandHandler - Decrypt containers...: Called");

	DecryptContainerCommand decryptContainerCommand = (DecryptContainerCommand) command;

	logger.debug("CommandHandler - Decrypt containers...: Decrypting containers");

	// Decrypt the container models
	Vector<BasicModel> containerModelsToBeDecrypted = decryptContainerCommand
		.getRelevantObjects();
	// These two vectors grow in step, one entry per input model, so index i in each refers to the
	// i-th selected model.
	Vector<DecryptedContainerModel> decryptedContainerModels = new Vector<DecryptedContainerModel>();
	Vector<Boolean> modelSuccessVector = new Vector<Boolean>();

	for (BasicModel model : containerModelsToBeDecrypted) {
	    EncryptedContainerModel encryptionContainerModel = (EncryptedContainerModel) model;
	    EncryptionContainer encryptedContainer = encryptionContainerModel
		    .getEncryptionContainer();

	    // Any Throwable counts as a failure for this model only, including one thrown during
	    // conversion.
	    try {
		encryptedContainer.decrypt();

		IModelConverter converter = new EncryptionContainerConverter(
			encryptedContainer);
		DecryptedContainerModel decryptedContainerModel = (DecryptedContainerModel) converter
			.convertToModel();
		// The converted model takes over the encrypted model's location, so it refers to the same
		// place as the model it came from.
		decryptedContainerModel.setLocation(encryptionContainerModel
			.getLocation());

		decryptedContainerModels.add(decryptedContainerModel);
		modelSuccessVector.add(true);
	    } catch (Throwable e) {
		modelSuccessVector.add(false);
		// A null placeholder keeps the models vector aligned with the success flags, so callers
		// must check the flag before using an entry. For example, inputs A (succeeds) and B
		// (fails) give models [A', null] and flags [true, false].
		decryptedContainerModels.add(null);

		logger.error(
			new StringBuilder("Cannot decrypt container: ")
				.append(encryptedContainer
					.getEncryptionParameters()
					.getFriendlyName()).toString(), e);
	    }
	}

	// Set the outparameters
	decryptContainerCommand
		.setDecryptedContainerModels(decryptedContainerModels);
	decryptContainerCommand.setModelSuccessVector(modelSuccessVector);

	// Decrypt the raw containers
	Vector<EncryptionContainer> rawContainerToBeDecrypted = decryptContainerCommand
		.getRawEncryptionContainers();
	Vector<EncryptionContainer> decryptedRawContainers = new Vector<EncryptionContainer>();
	Vector<Boolean> rawContainerSuccessVector = new Vector<Boolean>();

	// Raw containers are decrypted in place. Only their success flags go back to the command, one
	// per container in input order.
	for (EncryptionContainer encryptionContainer : rawContainerToBeDecrypted) {

	    try {
		encryptionContainer.decrypt();

		rawContainerSuccessVector.add(true);
		decryptedRawContainers.add(encryptionContainer);
	    } catch (Throwable e) {
		rawContainerSuccessVector.add(false);
		decryptedRawContainers.add(encryptionContainer);

		logger.error(
			new StringBuilder("Cannot decrypt container: ")
				.append(encryptionContainer
					.getEncryptionParameters()
					.getFriendlyName()).toString(), e);
	    }
	}

	decryptContainerCommand
		.setRawContainerSuccessVector(rawContainerSuccessVector);

	logger.debug("CommandHandler - Decrypt containers...: Finished");

    }

}
