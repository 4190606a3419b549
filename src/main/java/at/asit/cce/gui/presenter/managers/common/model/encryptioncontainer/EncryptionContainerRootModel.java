package at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

/**
 * Container for encrypted and decrypted containers
 *
 */
public class EncryptionContainerRootModel extends BasicModel {
    private static final long serialVersionUID = -4883502133245378406L;
    
    /**
     * Creates an enpty encryption-container-root-model
     */
    public EncryptionContainerRootModel() {
        super();
    }
    
    /**
     * Creates a encryption-container-root-model
     * @param id the id
     */
    public EncryptionContainerRootModel(String id) {
        // Only delegates to BasicModel, which receives the id as the model's name.
        super(id);
    }
}
