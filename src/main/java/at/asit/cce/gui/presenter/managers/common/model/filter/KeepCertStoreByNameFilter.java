/*
 * Keeps only the top-level certificate store whose name exactly equals the given one; nested
 * stores and other models always pass.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;

/**
 * Shows a certain certificate-store
 *
 */
public class KeepCertStoreByNameFilter implements IModelFilter {
    protected String name;

    public KeepCertStoreByNameFilter(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof CertificateStoreModel
                && basicModel.getParent() instanceof CertificateStoreRootModel
                && !basicModel.getName().equals(this.name)) {
            return false;
        }
        return true;
    }
}
