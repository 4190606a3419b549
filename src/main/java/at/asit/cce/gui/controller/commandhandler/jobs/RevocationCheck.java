package at.asit.cce.gui.controller.commandhandler.jobs;

import at.asit.cce.gui.language.Messages;

import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.x509.X509Certificate;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * class for validation revocation respective a certificate
 */
public class RevocationCheck{
	
	/**
	 * the logger
	 */
	protected Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * PKI infrastructure
	 */
	protected PKIModule pki_;
	
	/**
	 * the truststore
	 */
	protected TrustStore trustStore_;
	
	/**
	 * the certstore
	 */
	protected CertStore certStore_;


	/**
	 * key usage required for validation (key and data encipherment)
	 */
	protected static final boolean[] encryptionUsage = { false, false, true, true, false, false, false, false, false };
	
	/**
	 * base directory
	 */
	protected File baseDir;
	
	/**
	 * HashMap to store the revocation information
	 */
	protected HashMap<X509Certificate, CCERevocationStatus> revocationInformation = new HashMap<X509Certificate, CCERevocationStatus>();
		
	/**
	 * @param trustStoreRoot
	 *   path to the truststore
	 * @param certStoreRoot
	 *   path to the certstore
	 * @throws PKIException
	 *   if an error occurs		
	 */
	public synchronized void init(String trustStoreRoot, String certStoreRoot) throws PKIException {
		
		
		// csParams[0] is reused below to open the cert store, so the PKI module and the cert store
		// are built from the same directory parameters.
		CertStoreParameters[] csParams = { new DefaultDirectoryCertStoreParameters("cerstore", certStoreRoot, true, false) };  //$NON-NLS-1$
		final DefaultPKIConfiguration config = new DefaultPKIConfiguration(csParams);
		TrustStoreProfile tsProfile = new DefaultTrustStoreProfile("truststore", //$NON-NLS-1$
				"directory", trustStoreRoot);

		DefaultPKIProfile profile = new DefaultPKIProfile(tsProfile);

		final PKIFactory factory = PKIFactory.getInstance();
		// The factory is configured before the module is requested from it.
		factory.configure(config, null);
		this.pki_ = factory.getPKIModule(profile);

		this.certStore_ = CertStoreFactory.getInstance(csParams[0], null);
		this.trustStore_ = TrustStoreFactory.getInstance(tsProfile, null);
	}
	
	/**
	 * adds the anchor certificate to the trustStore
	 * @param certificates
	 * 	the certificate to be added
	 * @throws iaik.pki.PKIException
	 * 	if an error occurs
	 */
	public void addAnchorCertificates(Vector<X509Certificate> certificates)
	throws PKIException {

		for(X509Certificate it : certificates
		) {
			this.trustStore_.addCertificate(it, null);
		}
	}

	/**
	 * adds the cert store certificate to the certStore
	 * @param certificates
	 * 	the certficate
	 * @throws iaik.pki.PKIException
	 * 	if an exception occures
	 */
	public void addCertStoreCertificates(Vector<X509Certificate> certificates)
	throws PKIException {

		for(X509Certificate it : certificates
		) {
			this.certStore_.storeCertificate(it, null);
		}
	}
	
	/**
	 * get the cce revocation information 
	 * @param cert
	 * 	the certificate to be checked
	 * @return
	 * 	an <tt>CCERevocationStatus<tt> object with all revocation information
	 */
	public CCERevocationStatus getRevocationInformation(X509Certificate cert){
		// Cached per certificate. The HashMap relies on the equals and hashCode of
		// X509Certificate.
		CCERevocationStatus result = this.revocationInformation.get(cert);
		if (result != null) {
			return result;
		}
		
		result = new CCERevocationStatus();
		result.setRevocationStatus(CCERevocationStatus.REVOCATION_NOT_CHECKED);
		CCERevocationMessage m = new CCERevocationMessage();
		m.message = Messages.RevocationCheck_2;
		m.state = CCERevocationMessage.YELLOW;
		result.addMessage(m);
		// The NOT_CHECKED placeholder is cached so that repeated lookups return the same object.
		// validate still re-checks it, because NOT_CHECKED does not stop validation.
		this.revocationInformation.put(cert, result);
		return result;
	}

	public void setRevocationInformation(X509Certificate cert, CCERevocationStatus cceRevocationStatus){
		this.revocationInformation.put(cert, cceRevocationStatus);
	}
	
	/**
	 * validates a certificate and stores the result in the hash map,
	 * unless it has already been checked
	 * @param cert
	 * 	the certificate to be validated
	 */
	public void validate(X509Certificate cert){
		CCERevocationStatus cceRevocationStatus = null;
		if(this.revocationInformation.get(cert) != null){
			cceRevocationStatus = this.revocationInformation.get(cert);
			// Only NOT_CHECKED and PENDING are validated again. VALID, INVALID and UNKNOWN stay as
			// they are until reset.
			if(cceRevocationStatus.getRevocationStatus() != CCERevocationStatus.REVOCATION_NOT_CHECKED && 
					cceRevocationStatus.getRevocationStatus() != CCERevocationStatus.REVOCATION_PENDING){
				return;
			}
			
		}
		
		try {
			Date validationDate = new Date();
			Date expiryDate = cert.getNotAfter();
			// An expired certificate is validated as of one second before notAfter. For example,
			// notAfter 12:00:00 gives 11:59:59. The expiry still shows, because checkTime uses the
			// current time.
			if (validationDate.after(expiryDate)) {
				validationDate = DateUtils.addSeconds(cert.getNotAfter(), -1);
			}
			
			final PKIResult result = this.pki_.validateCertificate(validationDate,
					cert, null, encryptionUsage, null);
			
			cceRevocationStatus = CCERevocationStatusFactory.getInstance().getCCERevocationStatus(result, cert);
		} catch (PKIException e) {
			// A PKIException yields UNKNOWN with no messages. UNKNOWN is not re-checked, so it
			// stays until reset.
			cceRevocationStatus = new CCERevocationStatus();
			cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_UNKNOWN);
			this.logger.warn("Validation exception while validating: " 
					+ cert.toString(), e);
		}
		// Replaces the cached object, so a status fetched earlier through getRevocationInformation
		// is not updated.
		this.revocationInformation.put(cert, cceRevocationStatus);
	}
	
	/**
	 * reset the stored revocation information
	 */
	public void reset(){
		// Each certificate becomes NOT_CHECKED again on its next lookup.
		this.revocationInformation = new HashMap<X509Certificate, CCERevocationStatus>();
	}
	
	/**
	 * get the PKI module
	 * @return
	 *  the PKI module
	 */
	public PKIModule getPki(){
		return this.pki_;
	}
	
	/**
	 * get the truststore
	 * @return
	 *  the truststore
	 */
	public TrustStore getTrustStore(){
		return this.trustStore_;
	}
	/**
	 * get the certstore
	 * @return
	 *  the certstore
	 */
	public CertStore getCertStore(){
		return this.certStore_;
	}
	
	public File getBaseDir(){
		return this.baseDir;
	}
	
}
