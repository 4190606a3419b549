/*
 * Reads an S/MIME container from a file, decrypts it with the shared security device handler,
 * applies queued recipient operations to its in-memory certificate store, and rewrites the file
 * when the status says so. The four handled operation kinds are adding or removing a friendly name
 * or a group. Each outcome is recorded in one CCECommandOperationStatus, which the sub-operations
 * also write into and which callers read through getOperationStatus after commit. A rewrite goes
 * through a randomly named temp file in the configured base directory, which is then copied over
 * the original.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.param.EncryptionParameters;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.command.manager.CommandHandler;
import at.asit.cce.command.modifier.ICommandModifier;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Executes an operation requiring to update the recipient list on a securitycontainer.
 * 
 */
public class UpdateContainerOperation implements ICertificateStoreOperation {
	/**
	 * Keys are operation classes and values their string parameters; the LinkedHashMap's insertion
	 * order is the order in which commit runs them, and keys other than the four classes checked
	 * there have no effect.
	 */
	protected LinkedHashMap<Class<? extends CertificateStoreOperation>, Vector<String>> containerOperationParameters;
	protected File fileToProcess;
	protected Logger logger;
	/**
	 * Handed to each sub-operation through setOperationStatusContainer, so their results and this
	 * class's own statuses end up in one object.
	 */
	protected CCECommandOperationStatus aggregateOperationStatus;

	public UpdateContainerOperation(File fileToProcess, LinkedHashMap<Class<? extends CertificateStoreOperation>, Vector<String>> containerOperationParameters) {

		this.fileToProcess = fileToProcess;
		this.containerOperationParameters = containerOperationParameters;

		logger = Logger.getLogger("UpdateContainerOperation");
		aggregateOperationStatus = new CCECommandOperationStatus();
		// The start size is taken when the operation is built, before commit runs.
		aggregateOperationStatus.setStartFileSize(fileToProcess.length());
	}

	/**
	 * Returns the same object the sub-operations wrote into, so it is meaningful only after
	 * commit.
	 */
	public CCECommandOperationStatus getOperationStatus() {
		return this.aggregateOperationStatus;
	}

	@Override
	public void commit() throws IOException, SecurityDeviceException, SecurityManagerConfigurationException, FileEncryptionException, CertificateStoreException, OutOfMemoryError {
		// OutOfMemoryError and FileNotFoundException become statuses at the end; any other
		// exception propagates to the caller.
		try {
			boolean isCCEContainer = false;
			SmimeContainer readContainer = new SmimeContainer();
			try {
				FileInputStream fileInput = new FileInputStream(fileToProcess);
				try {
					readContainer.readFrom(fileInput);
				} finally {
					// Closing in finally releases the file handle even when readFrom throws.
					fileInput.close();
				}
				// Reached only if readFrom succeeded; after a FileEncryptionException the flag
				// stays false, and the else branch below also sets NOT_CCE_CONTAINER.
				isCCEContainer = true;
				logger.debug(new StringBuilder("Can modify [1]: ").append(readContainer.canModify()).toString());

			} catch (FileEncryptionException e) {
				aggregateOperationStatus.setStatus(CCECommandOperationStatus.COULD_NOT_READ_CONTAINER);
			}
			if (isCCEContainer) {

				// Fetched before decryption and later given to the new container; the certificate
				// store the operations modify is taken from this same object.
				EncryptionParameters encryptionParameters = readContainer.getEncryptionParameters();
				readContainer.setSecurityDeviceHandler(CCECommand.getSecurityDeviceHandler());

				boolean isDecrypted = false;
				// Any Exception from decrypt or setDeviceUnlocked is caught here and recorded as
				// COULD_NOT_DECRYPT, while an OutOfMemoryError still reaches the outer catch.
				try {
					readContainer.decrypt();
					isDecrypted = true;
					CCECommand.setDeviceUnlocked(encryptionParameters.getRecipientInfo());

				} catch (Exception ex) {
					logger.debug("Could not decrypt");
					isDecrypted = false;
					aggregateOperationStatus.setStatus(CCECommandOperationStatus.COULD_NOT_DECRYPT);
				}
				if (isDecrypted) {
					logger.debug(new StringBuilder("Can modify [2]: ").append(readContainer.canModify()).toString());
					// A fresh container receives the content parts, while readContainer stays the
					// source they are copied from.
					SmimeContainer container = new SmimeContainer();
					container.setEncryptionParameters(encryptionParameters);

					ROCertStore roCertStore = CCECommand.findXMLCertStore();
					XMLDirectoryRWCertificateStore encStore = encryptionParameters.getMemoryCertificateStore();

					// With no memory store nothing is modified or written, and only
					// CANNOT_ACCESS_CERT_STORE is recorded.
					if (null != encStore) {
						// The four checks are independent ifs matched by canonical class name, so
						// every key runs at most one branch, and later operations see the changes
						// earlier ones made to encStore.
						for (Class<? extends CertificateStoreOperation> key : containerOperationParameters.keySet()) {
							if (AddFriendlyName.class.getCanonicalName().equals(key.getCanonicalName())) {
								logger.debug("Executing AddFriendlyName");
								AddFriendlyName af = new AddFriendlyName(roCertStore, encStore);

								// Every registered modifier processes the new operation before
								// this command's parameters are added, and parameters are added in
								// Vector order before commit.
								for (ICommandModifier modifier : CommandHandler.getInstance().getModifiers()) {
									modifier.process(af);
								}
								for (String parameter : containerOperationParameters.get(key)) {
									af.addParameters(parameter);
								}
								af.setOperationStatusContainer(aggregateOperationStatus);
								af.commit();
							}

							if (RemoveFriendlyName.class.getCanonicalName().equals(key.getCanonicalName())) {
								logger.debug("Executing RemoveFriendlyName");
								RemoveFriendlyName rf = new RemoveFriendlyName(roCertStore, encStore);

								for (ICommandModifier modifier : CommandHandler.getInstance().getModifiers()) {
									modifier.process(rf);
								}
								for (String parameter : containerOperationParameters.get(key)) {
									rf.addParameters(parameter);
								}
								rf.setOperationStatusContainer(aggregateOperationStatus);
								rf.commit();
							}
							if (AddGroup.class.getCanonicalName().equals(key.getCanonicalName())) {
								logger.debug("Executing AddGroup");

								AddGroup ag = new AddGroup(roCertStore, encStore);

								for (ICommandModifier modifier : CommandHandler.getInstance().getModifiers()) {
									modifier.process(ag);
								}
								for (String parameter : containerOperationParameters.get(key)) {
									ag.addParameters(parameter);
								}
								ag.setOperationStatusContainer(aggregateOperationStatus);
								ag.commit();
							}

							if (RemoveGroup.class.getCanonicalName().equals(key.getCanonicalName())) {
								logger.debug("Executing RemoveGroup");
								RemoveGroup rg = new RemoveGroup(roCertStore, encStore);

								for (ICommandModifier modifier : CommandHandler.getInstance().getModifiers()) {
									modifier.process(rg);
								}
								for (String parameter : containerOperationParameters.get(key)) {
									rg.addParameters(parameter);
								}
								rg.setOperationStatusContainer(aggregateOperationStatus);
								rg.commit();
							}
						}
						// NEW_CONTAINER_EMPTY is recorded when no certificate remains in the store.
						if (encStore.getCertificates(new AllCertificateFilter()).size() == 0) {
							aggregateOperationStatus.setStatus(CCECommandOperationStatus.NEW_CONTAINER_EMPTY);
						}
						// The decision comes from what the sub-operations and the empty-store
						// check recorded; otherwise the file is left untouched as NOT_REWRITTEN.
						if (aggregateOperationStatus.shouldRewriteContainer()) {
							Vector<String> containerPartLocations = readContainer.getContentPartLocations();
							// Each part is copied into a byte buffer and then cleared from the
							// source before being added to the new container. System.gc lets the
							// source copy be reclaimed while the new container holds its own.
							for (String containerPart : containerPartLocations) {
								ByteArrayOutputStream tempBOS = new ByteArrayOutputStream();
								readContainer.writeContentPart(containerPart, tempBOS);
								readContainer.setContentPart(containerPart, null);
								System.gc();
								ByteArrayInputStream contentPartStream = new ByteArrayInputStream(tempBOS.toByteArray());
								container.addContentPart(containerPart, contentPartStream);
							}
							// A UUID without dashes is 32 hex characters, giving a 36-character
							// name such as 32 characters followed by ".tmp".
							String randomName = UUID.randomUUID().toString().replaceAll("-", "").concat(".tmp");

							File updatedtmpContainer = new File(CCEConfig.CCEMAINCONFIG.getBaseDirectory(), randomName);
							FileOutputStream fileOutput = new FileOutputStream(updatedtmpContainer);
							// If writeTo or flush throws, written stays false, the finally block
							// deletes the partial temp file, and the exception propagates.
							boolean written = false;
							try {
								container.writeTo(fileOutput);
								fileOutput.flush();
								written = true;
							} finally {
								fileOutput.close();
								if (!written) {
									updatedtmpContainer.delete();
								}
							}
							// An empty temp file is treated as nothing written, and the original
							// is not touched.
							if (updatedtmpContainer.length() > 0) {
								Utils.copyFiles(updatedtmpContainer, fileToProcess);
								// The copy is checked only by comparing lengths; equal sizes
								// record the end size and FILE_REWRITTEN, while different sizes
								// record COULD_NOT_COPY.
								if (updatedtmpContainer.length() == fileToProcess.length()) {
									aggregateOperationStatus.setEndFileSize(fileToProcess.length());
									aggregateOperationStatus.setStatus(CCECommandOperationStatus.FILE_REWRITTEN);
								} else {
									aggregateOperationStatus.setStatus(CCECommandOperationStatus.COULD_NOT_COPY);
								}
							} else {
								aggregateOperationStatus.setStatus(CCECommandOperationStatus.NOT_REWRITTEN);
							}
							// The temp file is removed on every path that reaches here; if
							// deletion fails it is scheduled for removal when the JVM exits.
							if (!updatedtmpContainer.delete()) {
								updatedtmpContainer.deleteOnExit();
							}
						} else {
							// no changes
							aggregateOperationStatus.setStatus(CCECommandOperationStatus.NOT_REWRITTEN);
							
						}
					} else {
						aggregateOperationStatus.setStatus(CCECommandOperationStatus.CANNOT_ACCESS_CERT_STORE);
					}
				} else {
					logger.error(new StringBuilder("Cannot decrypt file: ").append(fileToProcess.getAbsolutePath()).toString());
					aggregateOperationStatus.setStatus(CCECommandOperationStatus.COULD_NOT_DECRYPT);
				}
			} else {
				logger.error(new StringBuilder("File is not CCE container: ").append(fileToProcess.getAbsolutePath()).toString());
				aggregateOperationStatus.setStatus(CCECommandOperationStatus.NOT_CCE_CONTAINER);
			}
		} catch (OutOfMemoryError exception) {
			// This can come from any step, including the in-memory copies of large content parts.
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.NOT_ENOUGH_MEMORY);
		} catch (FileNotFoundException exception) {
			// Raised when the input file cannot be opened or the temp file cannot be created in
			// the base directory.
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.FILE_NOT_FOUND);
		}
	}
}
