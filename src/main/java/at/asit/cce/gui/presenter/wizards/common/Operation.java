package at.asit.cce.gui.presenter.wizards.common;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.controller.AppController;

import java.io.File;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

/**
 * Base class for operations working on files.
 */
public class Operation {
	/**
	 * Source files for the operation.
	 */
	protected Vector<File> sources = new Vector<File>();
	
	/**
	 * The CertificateManagerConfig.
	 */
	protected CCECertificateManagerConfig certManagerConfig;

	/**
	 * The SecurityDeviceManagerConfig.
	 */
	protected CCESecurityDeviceManagerConfig securityDeviceManagerConfig;

	protected Shell shell;

	protected EncryptionContainer container;
	
	/**
	 * Creates a new operation.
	 */
	public Operation(Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * Sets the source files for the operation.
	 * @param fileNames Absolute paths of the files.
	 */	
	public void setSources (final String[] fileNames) {
		// Replaces the source list with a new one. Names of files that do not exist are dropped,
		// and an empty array leaves no sources.
		this.sources = new Vector<File>();
		for (String fileName : fileNames) {
			final File file = new File(fileName);
			this.addSource(file);
		}
	}
	
	/**
	 * Sets the source files for the operation.
	 * @param files The files.
	 */
	public void setSources (final Vector<File> files) {
		// Stores the given vector itself, without checking that the files exist. Later additions
		// change the caller's vector.
		this.sources = files;
	}
	
	/**
	 * Adds a source file for the operation.
	 * @param file The file.
	 */
	public void addSource (final File file) {
		// A file that does not exist is skipped silently. Duplicates are not filtered.
		if (file.exists()) {
			this.sources.add(file);
		}
	}
	
	/**
	 * Adds a source file for the operation.
	 * @param fileName The file name.
	 */
	public void addSource (final String fileName) {
		final File file = new File(fileName);
		this.addSource(file);
	}
	
	/**
	 * Adds source files for the operation.
	 * @param files The files.
	 */
	public void addSource (final Vector<File> files) {
		for(final File file:files) {
			this.addSource(file);
		}
	}
	
	/**
	 * Removes all source files.
	 */
	public void removeSources () {
		this.sources = new Vector<File>();
	}
	
	/**
	 * Gets all source files.
	 * @return The source files.
	 */
	public Vector<File> getSources () {
		// Returns the live list, not a copy.
		return this.sources;
	}
	
	/**
	 * Cleans up the operation.
	 */
	public void cleanUp() {
		AppController.getInstance().cleanUp(false);
	}
}
