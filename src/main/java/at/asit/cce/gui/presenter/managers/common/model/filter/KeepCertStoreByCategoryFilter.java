/*
 * Hides top-level certificate stores, meaning those whose parent is the store root, when their
 * configured category differs from the given name; nested stores and non-store models always pass.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;

/**
 * Hides all top-level certificate-stores which are not member of the given category.
 *
 */
public class KeepCertStoreByCategoryFilter implements IModelFilter {
    protected String name;

    public KeepCertStoreByCategoryFilter(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        // The comparison is case-sensitive; a store whose configuration has a null category never
        // equals the name and is hidden.
        if (basicModel instanceof CertificateStoreModel
                && basicModel.getParent() instanceof CertificateStoreRootModel
                && !this.name.equals(((CertificateStoreModel) basicModel
                        ).getCertificateStore().getConfiguration().getCategory())) {
            return false;
        }
        return true;
    }
}
