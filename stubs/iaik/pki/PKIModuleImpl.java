// Stand-in for the IAIK library, written for this project from its callers; path building, validation and
// revocation checking are done by the JDK's PKIX CertPathBuilder/CertPathValidator.
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathvalidation.ValidationResultImpl;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.directory.DirectoryCertStore;
import iaik.pki.store.truststore.TrustStore;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the path from the trust store's anchors and the cert stores' certificates, then lets the JDK
 * check the revocation of each certificate on it: the CRLs from its distribution points first, else
 * the OCSP responder from its authority information access.
 */
class PKIModuleImpl implements PKIModule {

	protected final TrustStore trustStore;
	protected final CertStore[] certStores;

	PKIModuleImpl(TrustStore trustStore, CertStore[] certStores) {
		this.trustStore = trustStore;
		this.certStores = certStores;
	}

	public PKIResult validateCertificate(Date validationDate, iaik.x509.X509Certificate eeCert,
			iaik.x509.X509Certificate[] additionalCerts, boolean[] requiredKeyUsage, TransactionId transactionId)
			throws PKIException {
		try {
			// the JDK's own certificate objects, so that the JDK gets the key types it expects
			CertificateFactory factory = CertificateFactory.getInstance("X.509", "SUN");
			Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			for (Object anchor : trustStore.getTrustedCertificates(transactionId)) {
				anchors.add(new TrustAnchor(toJdk(factory, (iaik.x509.X509Certificate) anchor), null));
			}
			List<Certificate> certs = new ArrayList<Certificate>();
			X509Certificate target = toJdk(factory, eeCert);
			certs.add(target);
			if (additionalCerts != null) {
				for (iaik.x509.X509Certificate cert : additionalCerts) {
					certs.add(toJdk(factory, cert));
				}
			}
			for (CertStore certStore : certStores) {
				for (iaik.x509.X509Certificate cert : ((DirectoryCertStore) certStore).getCertificates()) {
					certs.add(toJdk(factory, cert));
				}
			}

			X509CertSelector selector = new X509CertSelector();
			selector.setCertificate(target);
			selector.setKeyUsage(requiredKeyUsage);
			PKIXBuilderParameters params;
			CertPath path;
			try {
				params = new PKIXBuilderParameters(anchors, selector);
				params.setDate(validationDate);
				params.setRevocationEnabled(false);
				params.addCertStore(java.security.cert.CertStore.getInstance("Collection",
						new CollectionCertStoreParameters(certs), "SUN"));
				path = CertPathBuilder.getInstance("PKIX", "SUN").build(params).getCertPath();
			} catch (InvalidAlgorithmParameterException | CertPathBuilderException e) {
				// no trust anchors, or no valid path to one
				return new Result(false, null);
			}

			CertPathValidator validator = CertPathValidator.getInstance("PKIX", "SUN");
			PKIXRevocationChecker revocationChecker = (PKIXRevocationChecker) validator.getRevocationChecker();
			// so that an unreachable CRL is what gets reported, not a missing OCSP address
			revocationChecker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS));
			params.addCertPathChecker(revocationChecker);
			params.setRevocationEnabled(true);
			try {
				validator.validate(path, params);
				return new Result(true, new ValidationResultImpl(new RevocationStatus(RevocationStatus.GOOD, null)));
			} catch (CertPathValidatorException e) {
				// the path passed every other check when it was built
				String statusCode = e.getReason() == BasicReason.REVOKED ? RevocationStatus.REVOKED : RevocationStatus.UNKNOWN;
				return new Result(false, new ValidationResultImpl(new RevocationStatus(statusCode, e.getMessage())));
			}
		} catch (GeneralSecurityException e) {
			throw new PKIException("Cannot validate certificate " + eeCert.getSubjectDN(), e);
		}
	}

	protected static X509Certificate toJdk(CertificateFactory factory, iaik.x509.X509Certificate cert)
			throws GeneralSecurityException {
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
	}

	protected static class Result implements PKIResult {

		protected final boolean valid;
		protected final ValidationResultImpl validationResult;

		protected Result(boolean valid, ValidationResultImpl validationResult) {
			this.valid = valid;
			this.validationResult = validationResult;
		}

		public boolean isCertificateValid() {
			return valid;
		}

		public ValidationResultImpl getValidationResult() {
			return validationResult;
		}
	}
}
