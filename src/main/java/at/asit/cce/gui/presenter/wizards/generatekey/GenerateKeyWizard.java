/*
 * Builds a one-page wizard whose finish step creates an RSA key pair and a self-signed X.509
 * certificate from the values on its KeyGenerationPage. The page supplies key size, organization,
 * common name and validity in years. performFinish turns them into the certificate and stores the
 * private key together with it, and getCCEKeyAndCertificate then hands that pair to the caller.
 */
package at.asit.cce.gui.presenter.wizards.generatekey;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.gui.language.Messages;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for generating own certificates
 */
public class GenerateKeyWizard extends Wizard {
	
	Logger logger;
	
	public KeyGenerationPage keyGenerationPage;
	/**
	 * Set only by a successful performFinish, so it stays null before that and after a failed
	 * finish.
	 */
	protected CCEKeyAndCertificate encryptionKeyAndCertifcate;

	/**
	 * Creates the wizard with its key generation page
	 */
	public GenerateKeyWizard() {
		logger = Logger.getLogger(GenerateKeyWizard.class);
		
		String keyGenerationMessage = Messages.GenerateKeyWizard_0 + Messages.GenerateKeyWizard_1;
		
		this.keyGenerationPage = new KeyGenerationPage(Messages.GenerateKeyWizard_2);
		// Marked complete up front because the page's prefilled defaults count as valid; the
		// page's key listeners change this as the user types.
		keyGenerationPage.setPageComplete( true );
		keyGenerationPage.setTitle( Messages.GenerateKeyWizard_3 );
		keyGenerationPage.setDescription(keyGenerationMessage);
		addPage( keyGenerationPage );
	}

	public boolean performFinish() {
		int keySize = this.keyGenerationPage.getKeySize();
		String issuer = this.keyGenerationPage.getIssuer();
		String commonName = this.keyGenerationPage.getCommonName();
		// Read before the try block, so a NumberFormatException from non-numeric validity text is
		// neither caught nor logged here.
		Integer validFor = this.keyGenerationPage.getValidity();
		
		try {

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(keySize);
			
			KeyPair kp = kpg.generateKeyPair();

			Name subject = new Name();
			subject.addRDN(ObjectID.country, "AT");
			subject.addRDN(ObjectID.locality, Messages.GenerateKeyWizard_4);
			subject.addRDN(ObjectID.organization, issuer);				
			subject.addRDN(ObjectID.organizationalUnit, "");
			subject.addRDN(ObjectID.commonName, commonName);
			
			X509Certificate cert = new X509Certificate();
			
			SecureRandom random = new SecureRandom();
			cert.setSerialNumber(BigInteger.valueOf(java.lang.Math.abs(random.nextInt())));
			cert.setSubjectDN(subject);
			// Issuer equals subject, and the certificate is signed below with the new key pair's
			// own private key, which makes it self-signed.
			cert.setIssuerDN(subject);
			cert.setPublicKey(kp.getPublic());
			
			KeyUsage ku = new KeyUsage(4);				
			ku.setCritical(true);
			cert.addExtension(ku);

			SubjectKeyIdentifier ski = new SubjectKeyIdentifier(kp.getPublic());				
			cert.addExtension(ski);

			GregorianCalendar date = new GregorianCalendar();
			cert.setValidNotBefore(date.getTime());
			// Validity runs from now for the given number of whole years, e.g. a value of 1
			// starting today ends on the same date next year.
			date.add(Calendar.YEAR, new Integer(validFor));				
			cert.setValidNotAfter(date.getTime());

			cert.sign(AlgorithmID.sha1WithRSAEncryption, kp.getPrivate());
			
			X509Certificate[] certArray = new X509Certificate[1];
			certArray[0] = cert;
			this.encryptionKeyAndCertifcate = new CCEKeyAndCertificate(kp.getPrivate(), certArray);
			
		    return true;						
			
		} catch (Exception e) {
			// Any failure is only logged; returning false keeps the wizard open and leaves the
			// stored key and certificate unchanged.
			logger.error("Cannot create key for CCE key store.", e);
		}	
		return false;
	}
	
	@Override
	public boolean performCancel() {
		return super.performCancel();
	}

	public void reset() {	
	}

	public CCEKeyAndCertificate getCCEKeyAndCertificate() {
		return this.encryptionKeyAndCertifcate;
	}	
}
