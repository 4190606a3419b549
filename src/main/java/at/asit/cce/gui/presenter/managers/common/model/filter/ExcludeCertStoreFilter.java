/*
 * Accepts a certificate-store model only when its parent is also a store, so top-level stores are
 * hidden and nested ones are kept; other models always pass.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;

/**
 * Hides all certificate-stores whose parent is not a certificate-store.
 *
 */
public class ExcludeCertStoreFilter implements IModelFilter {

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof CertificateStoreModel) {
            if (basicModel.getParent() instanceof CertificateStoreModel) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
