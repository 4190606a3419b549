/*
 * Loads private keys with their certificates from PKCS#12 files and hands them to the add-key
 * command at the head of the command chain. A passphrase is asked for each file in turn.
 * Cancelling any prompt stops the whole command without publishing anything, and keys already
 * loaded from earlier files are dropped. A file that cannot be read or decrypted shows an error
 * and adds no keys, but the remaining files are still processed. Each key found is paired with one
 * certificate and labelled with that certificate's CN.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.common.JfacePassPhraseDialog;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.controller.commands.manager.ParseKeyFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.GUIUtils;

import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.utils.CryptoUtils;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.Vector;

/**
 * Command handler for the parse-key-files command
 *
 */
public class ParseKeysFromFileCommandHandler extends
		BasicManagerCommandHandler {


	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Parse containers from files...: Called");
		ParseKeyFilesCommand cmd = (ParseKeyFilesCommand) command;

		Vector<CCEKeyAndCertificate> keyContainers = new Vector<CCEKeyAndCertificate>();
		Vector<File> filesToParse = cmd.getFilesToParse();
		for(File curr: filesToParse) {
			Vector<CCEKeyAndCertificate> loadedKeys = loadKeys(curr);
			// A null from loadKeys means the user cancelled, unlike an empty vector, which means
			// this file gave no keys.
			if (loadedKeys==null) return; // cancel button pressed
			keyContainers.addAll(loadedKeys);
		}

		AddKeyCommand addCommand = (AddKeyCommand) cmd.getCommandChain().elementAt(0);
		addCommand.setKeyContainers(keyContainers);
		// The head of this command's own chain, the add command taken above, is removed before
		// publishing.
		cmd.getCommandChain().remove(0);

		CommandEvent evt = new CommandEvent();
		evt.command = addCommand;
		EventBus.publishEvent(evt);
		logger.debug("CommandHandler - Parse containers from files...: Finished");
	}

	/** load the keys from the file
	 *
	 * @param keyFile
	 * @return a vector containing all the keys that could be loaded, or null if the password dialog was cancelled
	 */
	protected Vector<CCEKeyAndCertificate> loadKeys(File keyFile) {
		PKCS12 pkcs12 = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(keyFile);
			// Any exception, including a file that is not PKCS#12, shows an error and yields an
			// empty result instead of cancelling.
			pkcs12 = new PKCS12(inputStream);
		} catch (Exception e) {
			String errorMsg = Messages.ParseKeysFromFileCommandHandler_2;
			GUIUtils.showErrorDialog(errorMsg, e);
			// file could not be read as PKCS#12, no keys to load
			return new Vector<CCEKeyAndCertificate>();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}

		JfacePassPhraseDialog pwDialog = new JfacePassPhraseDialog(Messages.ParseKeysFromFileCommandHandler_3,
				Messages.ParseKeysFromFileCommandHandler_4+keyFile.getName());
		char[] password = pwDialog.promptPassphrase();

		// A null passphrase is how the dialog reports cancellation, and it is passed up unchanged.
		if (password == null) return null;

		try {
			// A wrong passphrase surfaces here as a PKCSException. The file then adds no keys, and
			// there is no second prompt.
			pkcs12.decrypt(password);
		} catch (PKCSException e) {
			String errorMsg = Messages.ParseKeysFromFileCommandHandler_5;
			GUIUtils.showErrorDialog(errorMsg, e);
			// something went wrong, return empty vector
			return new Vector<CCEKeyAndCertificate>();
		}

		KeyBag [] keybags = pkcs12.getKeyBags();
		CertificateBag [] certBags = pkcs12.getCertificateBags();

		// try to find the certificate that belongs to the key
		int count = 0;
		Vector<CCEKeyAndCertificate> keyAndCerts = new Vector<CCEKeyAndCertificate>();
		// Each key bag gets its certificate through up to three tries in this order: matching
		// local key ID, matching friendly name, then the first certificate bag.
		for (KeyBag kb : keybags) {
			PrivateKey privKey = kb.getPrivateKey();
			// A one-element array is used because the certificate is passed to
			// CCEKeyAndCertificate as an array.
			X509Certificate [] cert = new X509Certificate [1];
			byte [] localKeyIDKey = kb.getLocalKeyID();
			if (localKeyIDKey != null) {
				for(int i=0;i<certBags.length;i++) {
					CertificateBag certBag = certBags[i];
					byte [] localKeyIDcert = certBag.getLocalKeyID();
					if(localKeyIDcert != null){
						// The loop does not stop at a match, so if several certificate bags share
						// the key's ID, the last one wins.
						if(CryptoUtils.equalsBlock(localKeyIDKey,localKeyIDcert)){
							cert[0]=certBag.getCertificate();
						}
					}
				}
			}

			if(cert[0] == null){
				String friendlyNameKey = kb.getFriendlyName();

				for(int i=0;i<certBags.length;i++){
					CertificateBag certBag = certBags[i];
					String friendlyNameCert = certBag.getFriendlyName();

					// A key without a friendly name matches nothing here, because equals on a
					// non-null name is false for null. As with the ID loop, the last match wins.
					if ( friendlyNameCert != null && friendlyNameCert.equals(friendlyNameKey) ) {
						cert[0]=certBag.getCertificate();
					}
				}
			}

			// Fallback: a key with no ID or name match is paired with the first certificate in the
			// file. For example, a key with no local key ID and no friendly name in a file with
			// three certificates gets the first one.
			if((cert[0] == null) && (certBags.length >0 )){
				cert[0]=certBags[0].getCertificate();
			}


			// Keys that have no private key, or no certificate because the file holds no
			// certificate bags, are skipped without any message.
			if ((privKey != null) && (cert[0] != null)) {
				CCEKeyAndCertificate kcc = new CCEKeyAndCertificate(privKey, cert);
				// The certificate's CN becomes the display name, in place of the PKCS#12 friendly
				// name.
				kcc.setFriendlyName(CCEUtils.getCN(cert[0]));
				keyAndCerts.add(kcc);
			}
			count++;
		}
		return keyAndCerts;
	}
}
