/*
 * Abstract base for a security device that keeps the device's encryption certificates in a Vector
 * and answers key and certificate lookups against it; subclasses supply the state check
 * (getDeviceState) and the loading step (loadCertificatesFromDevice). Most lookups first call
 * getDeviceState and, when it returns false, load the certificates before searching. Matching is
 * done by recipient info, by issuer and serial number, or by SHA fingerprint. The same certificate
 * list is also exposed as a certificate store: filters, membership tests and properties all work
 * over the result of getCertificates, with "/" as the path of every certificate.
 */
package at.asit.cce.api.securitydevice;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.filters.CertificateFilter;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * General class implementing a security device. It assumes that a certstore
 * based access to the devices is available.
 */
public abstract class StandardSecurityDevice implements ISecurityDevice {

	/**
	 * Starts as a default text; setLabel turns null into "", so getLabel never returns null for
	 * this class.
	 */
	protected String label;
	protected Logger logger;
	/**
	 * Filled only through subclasses; every lookup in this class searches this Vector in its
	 * stored order, so the first matching certificate wins.
	 */
	protected Vector<X509Certificate> encryptionCertificates;
	/**
	 * Starts locked; isLocked reports it, and no method of this class changes it.
	 */
	protected boolean locked = true;
	protected ISecurityDeviceUnlocker securityDeviceUnlocker;
	protected ICertificateStoreConfiguration configuration;

	public StandardSecurityDevice() {
		label = new String("Standard security device");
		// The logger is named after the runtime subclass, so each concrete device logs under its
		// own class name.
		logger = Logger.getLogger(this.getClass().getName());
		this.encryptionCertificates = new Vector<X509Certificate>();
		logger.debug("Standard security device object sucessfully created");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#setLabel(java.lang.String)
	 */
	public void setLabel(String label) {
		logger.debug("setting label");
		// Storing "" instead of null keeps label comparisons such as getLabel().equals(...) from
		// failing on a null label.
		if (label == null) {
			this.label = "";
		} else {
			this.label = label;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#getLabel()
	 */
	public String getLabel() {
		return this.label;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#reset()
	 */
	public abstract void reset() throws SecurityDeviceException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#getDeviceState()
	 */
	public abstract boolean getDeviceState();

	/**
	 * Loads the certificates of the security device.
	 * 
	 * @throws SecurityDeviceException
	 */
	protected abstract void loadCertificatesFromDevice()
			throws SecurityDeviceException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#
	 * getMatchingCertificateByRecpientInfo(java.util.Vector)
	 */
	public Vector<X509Certificate> getMatchingCertificateByRecpientInfo(
			Vector<RecipientInfo> recipientInfo) throws SecurityDeviceException {
		logger.debug("Finding matching certificate for given recpientinfo");
		// Certificates are loaded lazily: only when the subclass reports its state as false, and
		// before any matching is tried.
		if (!this.getDeviceState()) {
			this.loadCertificatesFromDevice();
		}
		Vector<X509Certificate> matchingCertificates = new Vector<X509Certificate>();
		// Each info goes through the single-info overload, so each contributes at most one
		// certificate; infos without a match add nothing, two infos naming the same certificate
		// add it twice, and an empty input gives an empty Vector.
		Enumeration<RecipientInfo> enumer = recipientInfo.elements();
		while (enumer.hasMoreElements()) {
			X509Certificate matchingCertificate;
			if ((matchingCertificate = this
					.getMatchingCertificateByRecpientInfo(enumer.nextElement())) != null) {
				matchingCertificates.add(matchingCertificate);
			}
		}
		return matchingCertificates;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#getMatchingCertificateByRecpientInfo
	 * (iaik.cms.RecipientInfo)
	 */
	public X509Certificate getMatchingCertificateByRecpientInfo(
			RecipientInfo recipientInfo) throws SecurityDeviceException {
		logger.debug("Finding matching certificate for given recpientinfo");
		if (!this.getDeviceState()) {
			this.loadCertificatesFromDevice();
		}

		X509Certificate x509Cert;
		// Searches in device order and returns the first certificate the info is addressed to, or
		// null when none matches.
		Enumeration<X509Certificate> enumer = this.encryptionCertificates
				.elements();

		while (enumer.hasMoreElements()) {
			x509Cert = enumer.nextElement();
			// Builds the issuer and serial number from the certificate itself, which is the form
			// the recipient info is compared against.
			IssuerAndSerialNumber issAndSn = new IssuerAndSerialNumber(x509Cert);

			if (recipientInfo.isRecipientInfoFor(issAndSn)) {
				logger.debug("Matching certificate was found");
				return x509Cert;
			}
		}

		logger.debug("Matching certificate could be found");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#getMatchingRecipientInfo
	 * (java.util.Vector)
	 */
	public Vector<RecipientInfo> getMatchingRecipientInfo(
			Vector<RecipientInfo> recipientInfo) throws SecurityDeviceException {
		logger.debug("Finding matching recipient info for given recpientinfo");
		if (!this.getDeviceState()) {
			this.loadCertificatesFromDevice();
		}

		Enumeration<RecipientInfo> enumer1 = recipientInfo.elements();

		Vector<RecipientInfo> matchingInfos = new Vector<RecipientInfo>();
		// Nested loop over infos and certificates: an info is added once for every certificate it
		// matches, so it can appear more than once; a non-null result from isRecipientInfoFor
		// counts as a match.
		while (enumer1.hasMoreElements()) {
			RecipientInfo tempInfo = enumer1.nextElement();

			Enumeration<X509Certificate> enumer2 = this.encryptionCertificates
					.elements();
			while (enumer2.hasMoreElements()) {
				X509Certificate x509Cert = enumer2
						.nextElement();
				if (tempInfo.isRecipientInfoFor(x509Cert) != null) {
					logger.debug("Matching recpient info was found");
					matchingInfos.add(tempInfo);
				}
			}
		}
		return matchingInfos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#
	 * getMatchingCertificateByIAS(java.util.Vector)
	 */
	public Vector<X509Certificate> getMatchingCertificateByIAS(
			Vector<IssuerAndSerialNumber> issuerAndSerialNumber)
			throws SecurityDeviceException {
		return new Vector<X509Certificate>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#getMatchingCertificateByIAS
	 * (iaik.cms.IssuerAndSerialNumber)
	 */
	public X509Certificate getMatchingCertificateByIAS(
			IssuerAndSerialNumber issuerAndSerialNumber)
			throws SecurityDeviceException {

		// No loading step runs here, so only certificates already held in encryptionCertificates
		// are searched; call getCertificates first to be sure they are loaded.
		Iterator<X509Certificate> iter = this.encryptionCertificates.iterator();
		while (iter.hasNext()) {
			X509Certificate cert = iter.next();
			IssuerAndSerialNumber currentIAS = new IssuerAndSerialNumber(cert);
			// serial numbers must be equal, issuers match if either name contains the other
			if (currentIAS.getSerialNumber().equals(
					issuerAndSerialNumber.getSerialNumber())
					&& (currentIAS.getIssuer().toString()
							.contains(issuerAndSerialNumber.getIssuer()
									.toString()) 
							||	issuerAndSerialNumber.getIssuer().toString().contains(currentIAS.getIssuer()
									.toString()))) {
				
				// Example: a device certificate with issuer text "CN=Test CA, O=Example" and the
				// same serial as a request with issuer "CN=Test CA" matches, because the first
				// text contains the second; any serial difference rejects it.
				return cert;
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#hasKeyForRecipientInfo
	 * (java.util.Vector)
	 */
	public boolean hasKeyForRecipientInfo(Vector<RecipientInfo> recipientInfo)
			throws SecurityDeviceException {

		// Loading happens inside getMatchingRecipientInfo; true as soon as any info matches any
		// certificate.
		if (this.getMatchingRecipientInfo(recipientInfo).size() != 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#hasKeyForRecipientInfo
	 * (iaik.cms.RecipientInfo)
	 */
	public boolean hasKeyForRecipientInfo(RecipientInfo recipientInfo)
			throws SecurityDeviceException {

		// Wraps the single info in a one-element Vector so the multi-info search does the loading
		// and matching.
		Vector<RecipientInfo> recipientVector = new Vector<RecipientInfo>();
		recipientVector.add(recipientInfo);

		if (this.getMatchingRecipientInfo(recipientVector).size() != 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#hasKeyForX509Certificate
	 * (java.util.Vector)
	 */
	public boolean hasKeyForX509Certificate(Vector<X509Certificate> x509Certs)
			throws SecurityDeviceException {

		logger.debug("Checking if cert is in securitdevicestore");
		// True on the first pair of certificates with equal SHA fingerprints; an empty input
		// returns false, and no loading step is triggered, so only already loaded certificates
		// take part.
		Enumeration<X509Certificate> certs = x509Certs.elements();
		while (certs.hasMoreElements()) {
			X509Certificate templateCert = certs.nextElement();

			Enumeration<X509Certificate> enumer = this.encryptionCertificates
					.elements();
			while (enumer.hasMoreElements()) {
				if (templateCert.getFingerprintSHA().equals(
						enumer.nextElement().getFingerprintSHA())) {
					logger.debug("Matching certificate found - returning true");
					return true;
				}
			}
		}
		logger.debug("No matching certificate found - returning false");
		// no matching certificate found
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#hasKeyForX509Certificate
	 * (iaik.x509.X509Certificate)
	 */
	public boolean hasKeyForX509Certificate(X509Certificate x509Certificate)
			throws SecurityDeviceException {

		logger.debug("Checking if cert is in securitdevicestore");
		Vector<X509Certificate> certVector = new Vector<X509Certificate>();
		certVector.add(x509Certificate);
		// Delegates through a one-element Vector, so matching is again by SHA fingerprint.
		return this.hasKeyForX509Certificate(certVector);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#hasKeyForIAS(java.util.
	 * Vector)
	 */
	public boolean hasKeyForIAS(Vector<IssuerAndSerialNumber> issuerAndSerialNumber)
			throws SecurityDeviceException {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#hasKeyForIAS(iaik.cms.
	 * IssuerAndSerialNumber)
	 */
	public boolean hasKeyForIAS(IssuerAndSerialNumber issuerAndSerialNumber)
			throws SecurityDeviceException {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#getCertificates()
	 */
	public Vector<X509Certificate> getCertificates()
			throws SecurityDeviceException {
		logger.debug("fetching encryption certificates");
		if (!this.getDeviceState()) {
			this.loadCertificatesFromDevice();
		}
		// Returns the field itself, not a copy, so a caller that changes this Vector changes what
		// every later lookup searches.
		return this.encryptionCertificates;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.asit.cce.api.securitydevice.ISecurityDevice#isLocked()
	 */
	public boolean isLocked() {
		return this.locked;
	}

	public void checkInputCapability() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#getSecurityDeviceUnlocker
	 * ()
	 */
	public ISecurityDeviceUnlocker getSecurityDeviceUnlocker() {
		return this.securityDeviceUnlocker;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.asit.cce.api.securitydevice.ISecurityDevice#setSecurityDeviceUnlocker
	 * (at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker)
	 */
	public void setSecurityDeviceUnlocker(
			ISecurityDeviceUnlocker securityDeviceUnlocker) {
		this.securityDeviceUnlocker = securityDeviceUnlocker;
	}

	public X509Certificate getCertificate(
			IssuerAndSerialNumber issuerAndSerialNumber)
			throws CertificateStoreException {
		Vector<X509Certificate> certificates = new Vector<X509Certificate>();
		try {
			// The device exception is wrapped so that callers using the certificate store
			// interface only deal with CertificateStoreException.
			certificates = this.getCertificates();
		} catch (SecurityDeviceException e) {
			throw new CertificateStoreException(e);
		}

		Iterator<X509Certificate> iter = certificates.iterator();
		while (iter.hasNext()) {
			X509Certificate cert = iter.next();
			// First certificate in device order identified by the given issuer and serial number;
			// null when none is found.
			if (issuerAndSerialNumber.identifiesCert(cert)) {
				return cert;
			}
		}

		return null;
	}

	@Override
	public Vector<CertificateStoreProperties> getCertificateProperties(
			CertificateFilter filter) throws CertificateStoreException {

		Vector<CertificateStoreProperties> matchingProperties = new Vector<CertificateStoreProperties>();

		Vector<X509Certificate> matchingCertificates = this
				.getCertificates(filter);

		for (X509Certificate certificate : matchingCertificates) {
			// Each certificate from the filter is passed to the single-certificate overload, which
			// re-checks membership through another search of the device's certificates.
			matchingProperties.add(this.getCertificateProperties(certificate));
		}

		return matchingProperties;
	}

	@Override
	public CertificateStoreProperties getCertificateProperties(
			IssuerAndSerialNumber issuerAndSerialNumber)
			throws CertificateStoreException {
		// If no certificate matches, getCertificate gives null, isMember(null) is false, and the
		// result is null.
		return this
				.getCertificateProperties(this.getCertificate(issuerAndSerialNumber));
	}

	@Override
	public CertificateStoreProperties getCertificateProperties(
			X509Certificate certificate) throws CertificateStoreException {
		if (this.isMember(certificate)) {
			// Every certificate gets the same path "/", matching the properties handed to filters
			// in getCertificates(filter).
			return new StandardCertificateStoreProperties(certificate, "/");
		} else {
			return null;
		}
	}

	public Vector<X509Certificate> getCertificates(CertificateFilter filter)
			throws CertificateStoreException {
		Vector<X509Certificate> certificates = new Vector<X509Certificate>();
		try {
			certificates = this.getCertificates();
		} catch (SecurityDeviceException e) {
			throw new CertificateStoreException(e);
		}

		Vector<X509Certificate> matchingCertificates = new Vector<X509Certificate>();

		for (X509Certificate certificate : certificates) {
			// The filter sees properties built the same way as getCertificateProperties, so both
			// views agree on the "/" path.
			StandardCertificateStoreProperties certificateStoreProperties = new StandardCertificateStoreProperties(
					certificate, "/");
			if (filter.matches(certificate, certificateStoreProperties)) {
				matchingCertificates.add(certificate);
			}
		}
		return matchingCertificates;
	}

	@Override
	public ICertificateStoreConfiguration getConfiguration() {
		return this.configuration;
	}

	@Override
	public String getType() {
		// The type is the runtime class name, so each subclass reports its own fully qualified
		// name.
		return this.getClass().getName();
	}

	@Override
	public boolean isMember(IssuerAndSerialNumber issuerAndSerialNumber)
			throws CertificateStoreException {
		// Membership means getCertificate finds it, which may trigger the lazy load through
		// getCertificates.
		if (this.getCertificate(issuerAndSerialNumber) != null)
			return true;
		return false;
	}

	@Override
	public boolean isMember(X509Certificate certificate)
			throws CertificateStoreException {
		// A null certificate is not a member, which lets getCertificateProperties(null) end with
		// null instead of failing.
		if (certificate == null) {
			return false;
		}
		IssuerAndSerialNumber ias = new IssuerAndSerialNumber(certificate);
		return this.isMember(ias);
	}

	@Override
	public void setConfiguration(ICertificateStoreConfiguration configuration)
			throws CertificateStoreException {
		this.configuration = configuration;
	}

	@Override
	public void writeCertificateStore(OutputStream out)
			throws CertificateStoreException {
		
	}

}
