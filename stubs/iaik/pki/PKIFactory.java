// Stand-in for the IAIK library, written for this project from its callers.
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.truststore.TrustStoreFactory;

public class PKIFactory {

	private static final PKIFactory instance = new PKIFactory();

	protected DefaultPKIConfiguration configuration;

	protected PKIFactory() {
	}

	public static PKIFactory getInstance() {
		return instance;
	}

	/**
	 * Sets the configuration used by the modules handed out afterwards.
	 */
	public synchronized void configure(DefaultPKIConfiguration configuration, TransactionId transactionId) {
		this.configuration = configuration;
	}

	public synchronized PKIModule getPKIModule(DefaultPKIProfile profile) {
		CertStore[] certStores = new CertStore[configuration == null ? 0 : configuration.getCertStoreParameters().length];
		for (int i = 0; i < certStores.length; i++) {
			certStores[i] = CertStoreFactory.getInstance(configuration.getCertStoreParameters()[i], null);
		}
		return new PKIModuleImpl(TrustStoreFactory.getInstance(profile.getTrustStoreProfile(), null), certStores);
	}
}
