/*
 * Hides a top-level certificate store, one whose parent is the store root, when its store is not
 * an RWCertStore and it has no children; all other models pass.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;

/**
 * Hides empty read-only-certificate-stores
 *
 */
public class EmptyROCertStoreFilter implements IModelFilter {
    public EmptyROCertStoreFilter() {

    }

    @Override
    public boolean accept(BasicModel basicModel) {
        // Nested stores and writable stores skip this branch and are always accepted.
        if (basicModel instanceof CertificateStoreModel
                && basicModel.getParent() instanceof CertificateStoreRootModel
                && !(((CertificateStoreModel) basicModel).getCertificateStore() instanceof RWCertStore)) {
            // Uses the model's own child list, not a view's content provider.
            if (basicModel.getChildren().size() > 0) {
                return true;
            }
            return false;
        }
        return true;
    }
}
