/*
 * Writes parts of an encryption container into a target directory as a JFace progress operation.
 * For each part location it builds a file under the base directory and skips any location that
 * resolves outside it. If the file already exists, it asks on the UI thread before overwriting. It
 * then either copies a supplied plain file for that location or has the container write the part.
 * A failure on one file is logged and the loop goes on, and after the monitor is finished the last
 * recorded write error is rethrown wrapped in an InvocationTargetException.
 */
package at.asit.cce.gui.controller.commandhandler.manager.progressoperations;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.utils.GUIUtils;
import at.asit.cce.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DecryptFiles implements IRunnableWithProgress {

	protected EncryptionContainer encryptionContainer;
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * Part locations to write; when null, run replaces it with every location the container lists.
	 */
	protected Vector<String> locations;
	/**
	 * Root that every written file must lie under; when null, new File(null, location) resolves
	 * the location by itself and the bound check uses the current working directory.
	 */
	protected File baseTargetDirectory;
	/**
	 * Reset to true for each location and possibly overwritten by the dialog runnable on the UI
	 * thread; syncExec blocks until that runnable returns, so run reads the user's answer
	 * afterwards.
	 */
	protected boolean writeFile;
	/**
	 * Keyed by part location; a matching entry names a plain file whose bytes are copied instead
	 * of writing the container part.
	 */
	protected HashMap<String,File> unencryptedFiles;

	public DecryptFiles(EncryptionContainer encryptionContainer,
			Vector<String> locations,HashMap<String,File> unencryptedFiles, File baseTargetDirectory) {
		this.locations = locations;
		this.encryptionContainer = encryptionContainer;
		this.baseTargetDirectory = baseTargetDirectory;
		this.unencryptedFiles = unencryptedFiles;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if (locations == null) {
			try {
				// If the list cannot be fetched, run returns normally without starting the monitor
				// or throwing, so the caller sees no failure.
				locations = encryptionContainer.getContentPartLocations();
			} catch (FileEncryptionException e) {
				logger.error("Cannot get encrypted file locations from encryptioncontainer", e);
				return;
			}
		}
		// One unit per location; locations that are skipped or declined never report their unit.
		monitor.beginTask("", locations.size());

		int counter = 0;
		// The last write or decryption error; the other locations are still written, and the run
		// ends with this error.
		Exception failure = null;

		for (final String location : locations) {
			// The location may contain segments such as '..', so the resulting path is checked
			// against the base directory before anything is written.
			final File decryptedFile = new File(baseTargetDirectory, location);
			try {
				if (!isInsideBaseDirectory(decryptedFile)) {
					logger.error("Cannot decrypt file outside of target directory: " + location);
					continue;
				}
			} catch (IOException e) {
				logger.error("Cannot decrypt file: " + decryptedFile.getAbsolutePath());
				continue;
			}
			writeFile = true;
			if (decryptedFile.exists()) {
				// ask the user on the UI thread whether the existing file may be replaced
				AppController.getInstance().getCurrentDisplay()
						.syncExec(new Runnable() {
							public void run() {
								writeFile = GUIUtils
										.showSimpleQuestionDialog("The file "
												+ decryptedFile.getName()
												+ " already exists. Do you want to overwrite it?");
							}
						});
			}
			if (writeFile) {
				// mkdirs creates any nested folders taken from the location, and its result is
				// ignored; a folder that cannot be made shows up as FileNotFoundException when the
				// stream is opened.
				File decryptedFileDirectory = decryptedFile.getParentFile();
				decryptedFileDirectory.mkdirs();
				monitor.setTaskName("Decrypting file: " + decryptedFile);
				monitor.worked(1);
				counter++;
				try {
					// Opening the stream creates or truncates the target before any content is
					// available.
					BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(decryptedFile));
					try {
					// A location present in the map is copied from the plain file and never read
					// from the container.
					if (this.unencryptedFiles.containsKey(location)){
						BufferedInputStream bIn = new BufferedInputStream(new FileInputStream(this.unencryptedFiles.get(location))); 
						Utils.dumpInputOutputStream(bIn, bOut);
						bIn.close();
					} else {
						encryptionContainer.writeContentPart(location, bOut);
					}
					} finally {
						bOut.close();
					}
				} catch (FileNotFoundException e) {
					logger.error("Cannot decrypt file: " + decryptedFile.getAbsolutePath(), e);
					failure = e;
				} catch (FileEncryptionException e) {
					logger.error("Cannot decrypt file: " + decryptedFile.getAbsolutePath(), e);
					decryptedFile.delete();
					failure = e;
				} catch (IOException e) {
					logger.error("Cannot decrypt file: " + decryptedFile.getAbsolutePath(), e);
					decryptedFile.delete();
					failure = e;
				}
			}
		}
		monitor.done();
		// Raised only after every location has been tried, and only the last recorded error is
		// kept; earlier ones appear only in the log.
		if (failure != null) {
			throw new InvocationTargetException(failure);
		}
	}

	/**
	 * Walks up the canonical parents of the file and returns true when one of them equals the
	 * canonical base; canonicalization resolves '..' and symbolic links first. Example: with base
	 * /out, 'a/../b.txt' becomes /out/b.txt, whose parent /out matches; '../x' becomes /x, whose
	 * parents never reach /out. A location naming the base itself fails, because the walk starts
	 * at the parent.
	 */
	private boolean isInsideBaseDirectory(File file) throws IOException {
		File base = (baseTargetDirectory != null ? baseTargetDirectory : new File("")).getCanonicalFile();
		for (File parent = file.getCanonicalFile().getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.equals(base)) {
				return true;
			}
		}
		return false;
	}
}
