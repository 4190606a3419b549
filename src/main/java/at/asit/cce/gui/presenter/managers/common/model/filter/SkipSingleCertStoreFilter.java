/*
 * Hides a top-level certificate store, one directly under the store root, when the root has at
 * most one child; other models and nested stores always pass.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;

/**
 * Hides a top-level certificate-store if it is the only child of its root.
 *
 */
public class SkipSingleCertStoreFilter implements IModelFilter {
    public SkipSingleCertStoreFilter() {

    }

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof CertificateStoreModel
                && basicModel.getParent() instanceof CertificateStoreRootModel) {
            BasicModel root = basicModel.getParent();
            // All of the root's children are counted, not only stores, so a single store beside
            // any other child is kept.
            if (root.getChildren().size() <= 1) {
                return false;
            }
        }
        return true;
    }
}
