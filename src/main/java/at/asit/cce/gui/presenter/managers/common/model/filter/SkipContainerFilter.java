/*
 * Rejects every encryption-container model, encrypted or decrypted, and accepts everything else.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

/**
 * Hide all containers
 *
 */
public class SkipContainerFilter implements IModelFilter {

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof EncryptionContainerModel) {
            return false;
        }
        return true;
    }
}
