/*
 * Rejects directory models whose immediate parent is an encryption container and accepts all other
 * models, including directories nested further down.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

/**
 * Hides all directories whose parents are containers
 *
 */
public class SkipContentFilter implements IModelFilter {

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof DirectoryModel) {
            BasicModel parent = basicModel.getParent();
            // Only the direct parent is checked; grandchildren of a container are not affected.
            if (parent instanceof EncryptionContainerModel) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
