package at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.io.File;

/**
 * An encryption-contianer
 *
 */
public class EncryptionContainerModel extends BasicModel {
    private static final long serialVersionUID = -1341064770041990361L;
    /**
     * Not serialized, so after deserialization it stays null until setEncryptionContainer is
     * called again.
     */
    protected transient EncryptionContainer encryptionContainer;
    /**
     * Unlike the container, the location is kept across serialization.
     */
    protected File location;

    /**
     * Creates an empty encryption-container-model
     */
    public EncryptionContainerModel() {
        super();
    }
    
    /**
     * Creates an encryption-container-model
     * @param id the container-id
     */
    public EncryptionContainerModel(String id) {
        // Subclasses cover the encrypted and decrypted states, and filters use this base type to
        // match both.
        super(id);
    }
    
    
    
    /**
     * Stores the encryption-container
     * @param encryptionContainer
     */
    public void setEncryptionContainer(EncryptionContainer encryptionContainer) {
        this.encryptionContainer = encryptionContainer;
    }
    
    /**
     * Returns the encryption-container
     * @return
     */
    public EncryptionContainer getEncryptionContainer() {
        return this.encryptionContainer;
    }
    
    /**
     * Gets the location of the container
     * @return
     */
    public File getLocation() {
        return this.location;
    }
    
    /**
     * Sets the location of the container
     * @param location
     */
    public void setLocation(File location) {
        this.location = location;
    }
}
