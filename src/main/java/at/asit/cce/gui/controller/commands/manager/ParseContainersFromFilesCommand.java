/*
 * Carries the files to parse, inherited from ParseFilesCommand, together with two result vectors:
 * encryption containers and Boolean flags in sucessVector. Both vectors start empty, and the
 * getters hand out the live vectors, so callers can fill them in place.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.api.encryption.EncryptionContainer;

import java.util.Vector;

public class ParseContainersFromFilesCommand extends ParseFilesCommand {

	protected Vector<Boolean> sucessVector = new Vector<Boolean>();
	protected Vector<EncryptionContainer> encryptedContainers = new Vector<EncryptionContainer>();
	
	/**
	 * Replaces both vectors with new empty ones, so any results held so far are no longer
	 * reachable through this command.
	 */
	public void ParseCertificateFilesCommand() {
		sucessVector = new Vector<Boolean>();
		encryptedContainers = new Vector<EncryptionContainer>();
	}
	
	public Vector<Boolean> getSucessVector() {
		return sucessVector;
	}

	public void setSucessVector(Vector<Boolean> sucessVector) {
		this.sucessVector = sucessVector;
	}

	/**
	 * @return the containers
	 */
	public Vector<EncryptionContainer> getEncryptedContainers() {
		return encryptedContainers;
	}

	/**
	 * @param encryptedContainers the containers to set
	 */
	public void setEncryptedContainers(Vector<EncryptionContainer> encryptedContainers) {
		this.encryptedContainers = encryptedContainers;
	}
	
	
	
}
