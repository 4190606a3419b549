/*
 * Keeps only certificate models that hold the same certificate as the one given to the
 * constructor; every other kind of model is rejected.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;

import iaik.x509.X509Certificate;

import java.util.Arrays;

/**
 * Shows certificates-models whose certificate matches the provided one
 *
 */
public class CertificateFilter implements IModelFilter {
    protected X509Certificate certificate;

    public CertificateFilter(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof CertificateModel) {
            CertificateModel certificateModel = (CertificateModel) basicModel;
            X509Certificate certificateModelCertificate = certificateModel.getX509Certificate();
            // Compares the fingerprint byte arrays by content, so two separate certificate objects
            // with equal fingerprints are treated as the same certificate.
            if (Arrays.equals(certificate.getFingerprint(), certificateModelCertificate.getFingerprint())) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}
