/*
 * Reads, decrypts, builds and writes encrypted S/MIME containers that bundle named content parts,
 * using the IAIK S/MIME classes on top of JavaMail. loadFrom parses a stream into a MimeMessage,
 * keeps its EncryptedContent and copies its recipient infos into the shared SmimeParameters.
 * decrypt then finds a security device holding a matching key, recovers the content key, flattens
 * the decrypted body into decryptedContent and records each part's location and index. For
 * writing, addContentPart and setContentPart register input streams under normalized locations,
 * and writeTo packs them, plus optional recipient-certificate files, into one multipart encrypted
 * for every certificate in the parameters' memory store. The two maps share keys:
 * contentPartLocations holds every known location, while contentPartIndeces holds only those
 * backed by a decrypted body part, which is how internal and external parts are told apart.
 */
package at.asit.cce.api.encryption.smimecontainer;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.FileEncryptionFactory;
import at.asit.cce.api.encryption.contentfilter.ContentPartFilter;
import at.asit.cce.api.encryption.param.EncryptionParameters;
import at.asit.cce.api.provider.KeyDerivationOnCardSecurityProvider;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.util.Utils;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSAlgorithmID;
import iaik.cms.CMSException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.KeyAgreeRecipientInfo;
import iaik.cms.KeyIdentifier;
import iaik.cms.KeyTransRecipientInfo;
import iaik.cms.RecipientInfo;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.smime.EncryptedContent;
import iaik.smime.SMimeBodyPart;
import iaik.smime.SMimeException;
import iaik.smime.SMimeMultipart;
import iaik.smime.SharedFileInputStream;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Class SMimeMessageHandler is the internal
 * class for all SMIME message handling.
 * It uses the IAIK SMIME API.
 */
public class SMimeMessageHandler
{
	/** The logger. */
	private Logger logger = Logger.getLogger(getClass().getName());

	/** The mime message. */
	private MimeMessage mimeMessage;
	
	/** The encrypted content. */
	private EncryptedContent encryptedContent;
	
	/** The session. */
	private Session session;
	
	/** The encryption parameters. */
	private SmimeParameters encryptionParameters;
	
	/** The decrypted content. */
	private Multipart decryptedContent;
	
	/** The security device handler. */
	private SecurityDeviceHandler securityDeviceHandler;
	
	/** The locations of all attachments. */
	private HashMap<String, InputStream> contentPartLocations;
	
	/** The indices of all contentparts which are part of the imported message. */
	private HashMap<String, Integer> contentPartIndeces;
	
	/** The progress Indicators. */
	Vector<IProgressMonitor> progressIndicators;
	
	/** This flag is set if the input could not be parsed as an SMIME container, so it may be a CMS file */
	boolean cms;
	
	/**
	 * Instantiates a new SMime message handler.
	 */
	public SMimeMessageHandler()
	{
		// Starts empty; setProgressIndicators can replace it, and every progress helper checks for
		// null before iterating.
		progressIndicators = new Vector<IProgressMonitor>();
		
		Properties properties = new Properties();
		// getDefaultInstance hands back the JVM-wide default JavaMail session, which is used only
		// to parse incoming messages.
		session = Session.getDefaultInstance(properties);
		securityDeviceHandler = new StandardSecurityDeviceHandler();
		// Starts as an empty multipart, so decrypt and the getters work on a real object; decrypt
		// appends to it instead of replacing it.
		decryptedContent = new MimeMultipart();
		encryptedContent = new EncryptedContent();
		contentPartLocations = new HashMap<String, InputStream>();
		contentPartIndeces = new HashMap<String, Integer>();
		// The factory entry for "smimecontainer" is cast to SmimeParameters, so any other
		// parameter type registered there fails here with a ClassCastException.
		encryptionParameters = (SmimeParameters) FileEncryptionFactory.getInstance().getEncryptionParameters("smimecontainer"); 
		cms = false;
	}

	/**
	 * Extracts contenparts from inputstream.
	 */
	public void loadFrom(InputStream encryption) throws FileEncryptionException
	{
		try
		{
			// Recipient infos and the friendly name are written into these parameters below, so
			// they must exist before anything is parsed.
			if (encryptionParameters == null)
			{
				logger.info("Encryption parameters are not set");
				throw new FileEncryptionException(
						"Encryption parameters are not set",
						FileEncryptionException.PARAMETERS_NOT_SET);
			}

			// Reset on every call so the flag reflects only the latest input.
			cms = false;
			try
			{
				if (encryption instanceof ExtendedFileInputStream)
				{
					// An ExtendedFileInputStream is swapped for a SharedFileInputStream on its
					// file, and the message is then parsed from that stream.
					encryption = new SharedFileInputStream(((ExtendedFileInputStream)encryption).getFile());
				}
				
				mimeMessage = new MimeMessage(session,encryption);
				
				Object content = mimeMessage.getContent();

				// Any content other than EncryptedContent, such as plain text or an unencrypted
				// multipart, marks the input as possibly CMS. The exception thrown here is caught
				// by the catch just below and re-thrown with code UNSPECIFIED.
				if(!(content instanceof EncryptedContent))
				{
					cms = true;
					logger.debug("Inputstream does not point to an SMIME message, trying CMS");
					throw new FileEncryptionException(
							"Inputstream does not point to an SMIME message",
							FileEncryptionException.CANNOT_PARSE_ENCRYPTED_STREAM);
				}
				
				encryptedContent = (EncryptedContent) mimeMessage.getContent();
			}
			catch(Exception ex)
			{
				// Every parse failure ends here, so callers always see UNSPECIFIED and cms set to
				// true, and no half-parsed message is kept.
				cms = true;
				mimeMessage = null;
				logger.error("Error while paring SMIME/Container", ex);
				throw new FileEncryptionException(
						"Error while paring SMIME/Container",
						FileEncryptionException.UNSPECIFIED);
			}

			// Only the first FriendlyName header value is used; createBasicMessage writes this
			// header when a container is produced.
			String fn[] = mimeMessage.getHeader("FriendlyName");
			if (fn != null && fn.length > 0)
				encryptionParameters.setFriendlyName(fn[0]);
			

			logger.debug("Reading recpient info");
			
			// Without recipient infos no device can be matched later, so a null array is treated
			// as an unparsable stream.
			RecipientInfo[] tempRecipientInfo = encryptedContent.getRecipientInfos();
			
			if(tempRecipientInfo == null)
			{
				throw new FileEncryptionException(
						"recipient info cannot be read",
						FileEncryptionException.CANNOT_PARSE_ENCRYPTED_STREAM);
			}

			// Infos are appended to the parameters' list. Both certificate-format flags are
			// cleared so that decrypt can set them again from the certificate files it actually
			// finds. With zero infos the loop body never runs and the flags keep their previous
			// values.
			for (int i = 0; i < tempRecipientInfo.length; i++)
			{
				encryptionParameters.addRecipientInfo(tempRecipientInfo[i]);
				encryptionParameters.setCCE1CertificateFormat(false);
				encryptionParameters.setCCE2CertificateFormat(false);
			}
		}
		catch (MessagingException e)
		{
			// Only MessagingException, which can come from the header lookup, is mapped here; the
			// parse step above already turns its own failures into FileEncryptionException.
			logger.debug("MessagingException Exception during parsing inputstream", e);
			throw new FileEncryptionException(
					"MimeMessage cannot be parsed form inputstream",
					FileEncryptionException.CANNOT_PARSE_ENCRYPTED_STREAM);
		}
		
	}

	/**
	 * Writes all contentparts to an outputstream.
	 */
	public synchronized void writeTo(OutputStream encryptionStream)
			throws FileEncryptionException
	{
		// Preconditions are checked in a fixed order before any work: at least one registered
		// part, an output stream, parameters, a memory certificate store, and at least one
		// certificate in it.
		logger.debug("Encrypting container");

		// check requirements:
		if (contentPartLocations.size() == 0)
		{
			logger.info("Inputstreams are not set");
			throw new FileEncryptionException("Inputstreams are not set",
					FileEncryptionException.INPUTSTREAM_NOT_SET);
		}

		if (encryptionStream == null)
		{
			logger.info("OutputStream is not set");
			throw new FileEncryptionException("Output file is not set",
					FileEncryptionException.ENCRYPTED_FILE_NOT_SET);
		}
		if (encryptionParameters == null)
		{
			logger.info("EncryptionParameters not set");
			throw new FileEncryptionException("EncryptionParameters not set",
					FileEncryptionException.PARAMETERS_NOT_SET);
		}

		if (encryptionParameters.getMemoryCertificateStore() == null)
		{
			logger.info("Certificate Certstore not set");
			throw new FileEncryptionException("Certificate Certstore not set",
					FileEncryptionException.CERTS_NOT_SET);
		}
		else
		{
			try
			{
				// A store that cannot be read is reported with the same CERTS_NOT_SET code as an
				// empty one.
				if (encryptionParameters.getMemoryCertificateStore()
						.getCertificates(new AllCertificateFilter()).size() == 0)
				{
					logger.info("Encryption Certificates not set");
					throw new FileEncryptionException("Encryption Certificates not set",
							FileEncryptionException.CERTS_NOT_SET);
				}
			}
			catch (CertificateStoreException e)
			{
				logger.info("Encryption Certificates not set");
				throw new FileEncryptionException("Encryption Certificates not set",
						FileEncryptionException.CERTS_NOT_SET);
			}
		}

		// Counts every registered location, including those whose stream is null and that are
		// skipped below.
		int pl = contentPartLocations.size();
		
		// Total work given to the monitors; with 3 parts the total is 6, while the steps reported
		// below add 1 per part plus a few fixed steps.
		initProgressMonitors(pl * 2); // two progress steps per content part

		showProgress(1, Messages.SMimeMessageHandler_1);
		logger.debug("Creating MIME message");
		// create basic message
		MimeMessage msg = null;

		try
		{
			// Sets the sender, recipient, subject, date and FriendlyName headers; any failure is
			// reported as CANNOT_ENCRYPT_STREAM.
			msg = createBasicMessage();
		}
		catch (Exception e1)
		{
			logger.info("cannot create basic mimemessage", e1);
			throw new FileEncryptionException(
					"cannot create basic mimemessage",
					FileEncryptionException.CANNOT_ENCRYPT_STREAM);
		}

		logger.debug("Adding input sources (streams) to SMIME bodypart");

		// Collects the content parts and, further down, the certificate files, all of which are
		// encrypted together as one body.
		SMimeMultipart mp = new SMimeMultipart();

		// HashMap keys come back in no defined order, so parts appear in the container in hash
		// order, not in the order they were added.
		Iterator<String> it = contentPartLocations.keySet().iterator();
		showProgress(1, Messages.SMimeMessageHandler_2);
		while (it.hasNext())
		{
			String location = it.next();
			showProgress(1, Messages.SMimeMessageHandler_3+location);
	
			InputStream stream = contentPartLocations.get(location);

			// decrypt stores null for parts read from a container, so internal parts that
			// setContentPart never gave a new stream are left out of the written container.
			if (stream == null)
			{
				logger.error("cannot add datapart to container: " + location + " inputstream is null");
				continue;
			}
			

			SMimeBodyPart part = new SMimeBodyPart();
			try
			{
				// The location becomes the part's file name, which decrypt later reads back as the
				// location.
				part.setFileName(location);
				// ByteArrayDataSource reads the whole stream into memory when it is built, so
				// every part is held in memory at once.
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(
						stream, "application/octet-stream")));
				mp.addBodyPart(part);
			}
			catch (MessagingException e)
			{
				logger.info("cannot add datastream to container", e);
				throw new FileEncryptionException(
						"cannot add datastream to container",
						FileEncryptionException.CANNOT_ENCRYPT_STREAM);
			}
			catch (IOException e)
			{
				logger.info("cannot add datastream to container", e);
				throw new FileEncryptionException(
						"cannot add datastream to container",
						FileEncryptionException.CANNOT_ENCRYPT_STREAM);
			}
		}

		byte certfile[] = null;
		// Format 2: the memory store is written out as XML and then zipped under the entry name
		// "CertificateStore".
		if (encryptionParameters.getCCE2CertificateFormat())
		{
			showProgress(1, Messages.SMimeMessageHandler_4);
			logger.debug("Creating XML certstore file which includes the recipient certificates");
			// create certificate file
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();

			try
			{
				encryptionParameters.getMemoryCertificateStore()
						.writeCertificateStore(bOut);
			}
			catch (CertificateStoreException e)
			{
				logger.info("Certificate Certstore not set");
				throw new FileEncryptionException("Certificate Certstore not set",
						FileEncryptionException.CERTS_NOT_SET);
			}

			logger.debug("Creating zipped XML certstore file which includes the recipient certificates");
			certfile = bOut.toByteArray();
			certfile = Utils.zip(certfile,"CertificateStore");
			logger.debug("Store: " + new String(bOut.toByteArray(), Charset.forName("UTF-8")));
		}

		
		ByteArrayOutputStream out = null;
		
		// Format 1: every certificate in the store is written as a PKCS#7 certificate list.
		if (encryptionParameters.getCCE1CertificateFormat())
		{

			Vector<X509Certificate> enCerts;
			try
			{
				enCerts = encryptionParameters.getMemoryCertificateStore()
						.getCertificates(new AllCertificateFilter());
			}
			catch (CertificateStoreException e2)
			{
				logger.info("Certificate Certstore not set");
				throw new FileEncryptionException("Certificate Certstore not set",
						FileEncryptionException.CERTS_NOT_SET);
			}

			PKCS7CertList list = new PKCS7CertList();

			list.setCertificateList(enCerts
					.toArray(new X509Certificate[0]));

			logger.debug("Attaching pkcs7file to SMIME bodypart");

			// add certificates

			out = new ByteArrayOutputStream();
			
			try
			{
				list.writeTo(out);
				out.close();
			}
			catch (Exception e1)
			{
				logger.info("Cannot create pkcs7 file", e1);
				throw new FileEncryptionException(
						"cannot create recipient information file (recipients.p7c)",
						FileEncryptionException.CANNOT_ENCRYPT_STREAM);
			}
			
		}

		try
		{
			showProgress(1, Messages.SMimeMessageHandler_5);
			// Both certificate files are appended after the content parts, using the exact file
			// names that decrypt looks for when it reads the container.
			if (encryptionParameters.getCCE2CertificateFormat() && certfile != null)
			{
				SMimeBodyPart tmp = new SMimeBodyPart();
				
				ByteArrayInputStream recstream = new ByteArrayInputStream(certfile);
				
				logger.debug("Adding inputStreams to SMIME bodypart");

				tmp.setDataHandler(new DataHandler(new ByteArrayDataSource(
						recstream, "application/binary")));
				tmp.setFileName("RecipientCertificates.xml.zip");
				mp.addBodyPart(tmp);
			}
			
			if (encryptionParameters.getCCE1CertificateFormat() && out != null)
			{
				SMimeBodyPart tmp = new SMimeBodyPart();
				ByteArrayInputStream recstream = new ByteArrayInputStream(out.toByteArray());
				
				logger.debug("Adding inputStreams to SMIME bodypart");

				tmp.setDataHandler(new DataHandler(new ByteArrayDataSource(
						recstream, "application/binary")));
				tmp.setFileName("RecipientCerts.p7c");
				mp.addBodyPart(tmp);
			}

			logger.debug("Creating SMIME multipart");

			// Wraps the multipart with its own content type so that encryptPart can encrypt it as
			// one MIME entity.
			DataHandler mph = new DataHandler(mp, mp.getContentType());


			logger.debug("Creating symmetric key");	
			// A new content-encryption key is generated on every call, based on the algorithm and
			// bit length in the parameters.
			SecretKey cek = generateKey();

			
			EncryptedContent encryptedContent;

			// The result goes into a local variable that shadows the field, so the field set by
			// loadFrom is not changed by writing.
			encryptedContent = encryptPart(mph, cek);
			
			logger.debug("Creating SMIME message");
			// Integer division: with 3 parts 3/2/3 is 0, so no work is added; with 6 parts it is
			// 1.
			showProgress(pl/2/3,Messages.SMimeMessageHandler_6);
			// saveChanges updates the message headers for the new content before it is serialized
			// below.
			msg.setContent(encryptedContent, encryptedContent.getContentType());
			msg.saveChanges();

			logger.debug("Writing SMIME message to Outputstream");
			showProgress(pl/2/3,Messages.SMimeMessageHandler_7);
			msg.writeTo(encryptionStream);
			showProgress(pl/2/3,Messages.SMimeMessageHandler_8);
			
		}
		catch (Exception e1)
		{
			logger.error("cannot create smime message", e1);
			throw new FileEncryptionException("cannot create smime message",
					FileEncryptionException.CANNOT_ENCRYPT_STREAM);
		}
		finally
		{
			// Runs whether writing succeeded or failed: every registered input stream is closed,
			// with close errors only logged, and then the caller's output stream is closed.
			Collection<InputStream> streams = contentPartLocations.values();
			
			Iterator<InputStream> itrat = streams.iterator();
			
			while(itrat.hasNext())
			{
				try
				{
					itrat.next().close();
				}
				catch (Exception e)
				{
					logger.debug("Error while closing inputstream...", e);
				}
				
			}
			
			try
			{
				encryptionStream.close();
			}
			catch (Exception e)
			{
				logger.error("cannot close outputstreams", e);
				// An exception thrown here replaces any exception already leaving the try block.
				throw new FileEncryptionException("cannot create smime message",
						FileEncryptionException.CANNOT_ENCRYPT_STREAM);
			}
			

			// Only asks the JVM for a collection once the in-memory buffers built above are no
			// longer needed.
			System.gc();

			 // Runs last, so the monitors are marked done even when writing failed.
			 closeProgressMonitors();
		}
	}

	/**
	 * Checks if a content part exists.
	 */
	public boolean contentPartExists(String location)
	{
		// Normalized the same way as stored keys, so "a/b/" and "/a/b" find the same entry.
		location = checkLocation(location);

		return contentPartLocations.containsKey(location);
	}

	/**
	 * Decrypts the SMIME container and extracts all contentparts from the encrypted MIME message.
	 */
	public void decrypt() throws FileEncryptionException, OutOfMemoryError
	{
		// Asks the handler for the devices that claim to match any of the recipient infos read by
		// loadFrom.
		Vector<ISecurityDevice> sdevices = securityDeviceHandler.
		getSecurityDevicesByRecipientInfo(
				encryptionParameters.getRecipientInfo());

		if (sdevices.size() == 0)
		{
			throw new FileEncryptionException(
					"there is no securitydevice which can decrypt messages for the given recpients",
					FileEncryptionException.CANNOT_DECRYPT_CONTENT);
		}

		// try every security device
		ISecurityDevice usedDevice = null;
		RecipientInfo ri = null;

		// The first device and recipient info for which hasKeyForRecipientInfo returns true are
		// used. The usedDevice check stops further key lookups once a match is found, though the
		// loops still run to the end. A device that throws is logged, and the search goes on with
		// the next info or device.
		for (ISecurityDevice sd : sdevices)
		{
			// try every (possible) recipient info of security device

			Vector<RecipientInfo> rinfo = encryptionParameters.getRecipientInfo();
			Iterator<RecipientInfo> info = rinfo.iterator();
			
			while (info.hasNext())
			{
				RecipientInfo tmp = info.next();
				try
				{
					if (usedDevice == null)
					{
						if (sd.hasKeyForRecipientInfo(tmp))
						{
							usedDevice = sd;
							ri = tmp;
						}	
					
					}
				}
				catch (SecurityDeviceException e)
				{
					logger.error("Cannot get private key from security device: "+sd.getLabel()+"\n Trying with other devices...",e);
					
				}
				
			}
		}

		if (usedDevice == null)
		{
			throw new FileEncryptionException(
					"there is no securitydevice which can decrypt messages for the given recpients",
					FileEncryptionException.CANNOT_DECRYPT_CONTENT);
		}

		// 100 units in total: 10 while the key is recovered, 10 after it, 1 per decrypted part,
		// and 100 at the end.
		initProgressMonitors(100);
		showProgress(10,Messages.SMimeMessageHandler_9);
		
		// get symmetric key

		SecretKey symmetricKey = null;

		PrivateKey pk = null;
		try
		{
			// A SecurityDeviceException leaves pk null, which selects the on-device paths below.
			pk = usedDevice.getPrivateKey(ri);
		}
		catch (SecurityDeviceException e)
		{
			// no exportable private key, the key is used on the device below
		}
	

		if(pk == null)
		{
		
			// Key transport without an exported key: the device decrypts the content key itself
			// from the matching certificate's issuer and serial number. The key gets the name of
			// the recipient info's key-encryption algorithm. On failure the key stays null and the
			// generic attempt below runs with a null private key.
			if (ri instanceof KeyTransRecipientInfo)
			{
				KeyDerivationOnCardSecurityProvider sp = new KeyDerivationOnCardSecurityProvider();
				sp.setSecurityDevice(null);
				ri.setSecurityProvider(sp);
				byte[] symkey = null;
				try
				{
					
					symkey = usedDevice
							.xmlDecryptRsa(ri, new IssuerAndSerialNumber(usedDevice
									.getMatchingCertificateByRecpientInfo(ri)));
					
					symmetricKey = new SecretKeySpec(symkey, ri
							.getKeyEncryptionAlgorithm().getName());
				}
				catch (SecurityDeviceException e)
				{
					logger.error("Error while decrypting CEK: ", e);
				}
			}
			else
			{
				// Key agreement without an exported key: the provider gets the device, so
				// decryptKey below can run the agreement on the device while pk is null.
				if (ri instanceof KeyAgreeRecipientInfo)
				{
					KeyDerivationOnCardSecurityProvider sp = new KeyDerivationOnCardSecurityProvider();
					sp.setSecurityDevice(usedDevice);
					ri.setSecurityProvider(sp);
				}
			}
		}
		else
		{
			// With an exported private key the provider gets no device, so decryptKey works with
			// pk directly.
			KeyDerivationOnCardSecurityProvider sp = new KeyDerivationOnCardSecurityProvider();
			sp.setSecurityDevice(null);
			ri.setSecurityProvider(sp);
		}
		
		
		// Each recipient identifier is tried in turn; the first one that yields a key stops the
		// loop, and each failure is logged before the next is tried.
		if (symmetricKey == null)
		{
			KeyIdentifier[] recipientIdentifiers = ri.getRecipientIdentifiers();
			for (int i = 0; i < recipientIdentifiers.length; i++)
			{
				try
				{
					symmetricKey = ri.decryptKey(pk, ri
							.getRecipientIdentifiers()[i]);
					break;
				}
				catch (SMimeException e1)
				{
					logger.error("SMimeException while decrypting symmetric key: Trying with other devices... ", e1);
					
				}
				catch (CMSException e1)
				{
					logger.error("SMimeException while decrypting symmetric key: Trying with other devices... ", e1);
				}
				catch (InvalidKeyException e1)
				{
					logger.error("SMimeException while decrypting symmetric key: Trying with other devices... ", e1);
				}
			}
		}

		// Reached when every route above failed, including the case of an identifier array with no
		// entries.
		if (symmetricKey == null)
		{
			throw new FileEncryptionException(
					"Cannot decrypt symmetric key, there is a problem with the SMIME message",
					FileEncryptionException.CANNOT_DECRYPT_KEY);
		}

		

		showProgress(10,Messages.SMimeMessageHandler_10);
		
		// setup decryption algorithm
		try
		{
			// The cipher must be set up with the content key before getContent is called below,
			// because getContent returns the decrypted content.
			encryptedContent.setupCipher(symmetricKey);
		}
		catch (InvalidKeyException e)
		{
			logger.info("Invalid key", e);
			throw new FileEncryptionException(
					"the symmetric key is invalid",
					FileEncryptionException.CANNOT_DECRYPT_KEY);
		}
		catch (NoSuchAlgorithmException e)
		{
			logger.info("The provider does not support this algorithm", e);
			throw new FileEncryptionException(
					"The algorithm is not supported",
					FileEncryptionException.CANNOT_DECRYPT_KEY);
		}
		
		catch (SMimeException e)
		{
			logger.info( "Cannot decrypt symmetric key, there is a problem with the SMIME message", e);
			throw new FileEncryptionException(
					"Cannot decrypt symmetric key, there is a problem with the SMIME message",
					FileEncryptionException.CANNOT_DECRYPT_KEY);
		}
		

		try
		{
			logger.debug("Extracting body parts");
			Object content = encryptedContent.getContent();
			
			// Appends every leaf part, with a file name, to decryptedContent; the loops below work
			// on those positions.
			createMultiPart(content);

			// add locations and indices of all contentparts

			boolean pkfile = false;
			// First pass, which only decides which certificate file to load. The XML store wins in
			// either order: if the zip comes first, certfile blocks pkfile later; if the p7c comes
			// first, the zip clears pkfile again. Each file that is present sets its format flag.
			boolean certfile = false;
			for (int i = 0; i < decryptedContent.getCount(); i++)
		     {
				BodyPart bp = decryptedContent.getBodyPart(i);
				
				if (bp.getFileName().equals("RecipientCerts.p7c"))
				{
					encryptionParameters.setCCE1CertificateFormat(true);
					if (!certfile) // the p7c file is only used if no XML certstore is present
						pkfile = true;
					
				}	
				if (bp.getFileName().equals("RecipientCertificates.xml.zip"))	
				{
					encryptionParameters.setCCE2CertificateFormat(true);
					pkfile = false;
					certfile = true;
				}
			}
			// Second pass. The index i is the part's position in decryptedContent, which
			// writeContentPart later uses to find it.
			for (int i = 0; i < decryptedContent.getCount(); i++)
		     {
				BodyPart bp = decryptedContent.getBodyPart(i);
				
				showProgress(1,Messages.SMimeMessageHandler_11+bp.getFileName());
				// certificate files are read into the certificate store, all other parts become content parts
				if("RecipientCerts.p7c".equals(bp.getFileName()) && pkfile)
				{
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();
					Utils.dumpInputOutputStream(bp.getInputStream(), bOut);
					
					ByteArrayInputStream bIn = new ByteArrayInputStream(bOut.toByteArray());
					
					try
					{
						
						PKCS7CertList certList = new PKCS7CertList(bIn);

						// Builds a fresh in-memory store from the PKCS#7 list. Parse or store
						// errors are only logged, so decryption still succeeds and the parameters
						// keep their previous store.
						XMLDirectoryRWCertificateStore memory = new XMLDirectoryRWCertificateStore();
						XMLCertificateStoreConfiguration conf = new XMLCertificateStoreConfiguration();
						memory.setConfiguration(conf);
						conf.setFriendlyName("Memory certificate store");
						conf.setGroupSeperator("/");
						
						X509Certificate[] certs = certList.getCertificateList();
						
						for(int j = 0; j < certs.length; j++)
						{
							memory.addCertificate(certs[j]);
						}
						
						encryptionParameters.setMemoryCertificateStore(memory);
					}
					catch (PKCSException e)
					{
						logger.info( "Cannot parse included certificates file", e);
					}
					catch (CertificateStoreException e)
					{
						logger.info(  "Cannot read recipient certificates... Ignoring", e);
					}
				}
				else if("RecipientCertificates.xml.zip".equals(bp.getFileName()) && certfile)
				{
					try
					{
						
						ByteArrayOutputStream bOut = new ByteArrayOutputStream();
						Utils.dumpInputOutputStream(bp.getInputStream(), bOut);
						byte[] zipped = bOut.toByteArray();	
						// The zipped XML store is unzipped and parsed into a new store that
						// replaces the one in the parameters; store errors are only logged.
						byte[] unzipped = Utils.unZip(zipped);
						ByteArrayInputStream bIn = new ByteArrayInputStream(unzipped);
						
						logger.debug("XMLStore: "+new String(unzipped));
						XMLDirectoryRWCertificateStore memory = new XMLDirectoryRWCertificateStore();
						XMLCertificateStoreConfiguration conf = new XMLCertificateStoreConfiguration();
						memory.setConfiguration(conf);

						memory.parseFrom(bIn,"");
						encryptionParameters.setMemoryCertificateStore(memory);
					}
					catch (CertificateStoreException e)
					{
						logger.info( "Cannot read recipient certificates... Ignoring", e);
					}
				}
				else
				{
					// The part name is stripped of empty, "." and ".." segments, normalized, and
					// has the six character pairs replaced. Two parts that map to the same
					// location overwrite each other, and the later index wins.
					String location = bp.getFileName();
		
					location = sanitizeFileName(location);
					location = checkLocation(location);
					location = handleGermanChars(location);
					
					// A null stream together with an index marks the part as internal: its data
					// still lives in decryptedContent.
					contentPartLocations.put(location, null);
					contentPartIndeces.put(location, new Integer(i));
				}
						
			
			}
			// Adds the full 100 units, which completes the monitors whatever was reported before.
			showProgress(100,Messages.SMimeMessageHandler_12);
		}
		catch (MessagingException e)
		{
			
			// Failures while reading the parts surface as CANNOT_PARSE_ENCRYPTED_STREAM; the
			// monitors are closed in the finally block either way.
			logger.info("Cannot parse MIME message", e);
			throw new FileEncryptionException(
					"Cannot parse MIME Message",
					FileEncryptionException.CANNOT_PARSE_ENCRYPTED_STREAM);
		}
		catch (IOException e)
		{
			
			logger.info("Cannot read Mime message", e);
			throw new FileEncryptionException(
					"IO error while parsing MIME message",
					FileEncryptionException.CANNOT_PARSE_ENCRYPTED_STREAM);
		}
		finally
		{
			closeProgressMonitors();
		}

	
	}

	/**
	 * Method to replace some german character sequences.
	 * 
	 * @param location the location
	 * 
	 * @return the string
	 */
	protected String handleGermanChars(String location)
	{
		// Each of the six two-character sequences, an uppercase or lowercase A, O or U followed by
		// a backspace, is replaced by one fixed character from the U+0080 to U+009F range. All
		// other characters are left as they are. The result is used as the map key, so writeTo
		// later writes the replaced name.
		String newLocation = location.replace("A\b","\u0080");
		newLocation = newLocation.replace("O\b","\u0085");
		
		newLocation = newLocation.replace("U\b","\u0086");
		
		newLocation = newLocation.replace("a\b","\u008a");
		
		newLocation = newLocation.replace("o\b","\u009a");
		
		newLocation = newLocation.replace("u\b","\u009f");
		
		return newLocation;
	}

	/**
	 * Sanitizes a file name.
	 *
	 * @param location the location
	 *
	 * @return the sanitized filename
	 */
	protected String sanitizeFileName(String location)
	{
		// A null name comes back as null.
		if (location == null)
			return null;

		StringBuilder sb = new StringBuilder();
		// Splits on both slash and backslash and drops empty, "." and ".." segments. For example
		// "..\docs//./a.txt" gives the segments "..", "docs", "", "." and "a.txt", and the result
		// is "/docs/a.txt". An empty or all-dot name gives "".
		String[] segments = location.split("[/\\\\]");
		for (String segment : segments)
		{
			if (segment.length() == 0 || segment.equals(".") || segment.equals(".."))
				continue;
			sb.append('/').append(segment);
		}
		return sb.toString();
	}

	

	/**
	 * Gets the security device handler.
	 * 
	 * @return the security device handler
	 */
	public SecurityDeviceHandler getSecurityDeviceHandler()
	{
		// The handler chosen here is the one decrypt asks for matching devices.
		return securityDeviceHandler;
	}

	/**
	 * Sets the security device handler.
	 * 
	 * @param securityDeviceHandler the new security device handler
	 * 
	 */
	public void setSecurityDeviceHandler(
			SecurityDeviceHandler securityDeviceHandler)
	{
		this.securityDeviceHandler = securityDeviceHandler;
	}

	/**
	 * Gets the body part at a specified position.
	 */
	public BodyPart getBodyPart(int i) throws FileEncryptionException
	{
		// The index refers to positions in decryptedContent, the same positions decrypt stores in
		// contentPartIndeces.
		logger.debug("Getting bodypart with index: " + i);
		if (decryptedContent == null)
		{
			logger.info("smime message is not decrypted or it is corrupted");
			throw new FileEncryptionException(
					"smime message is not decrypted or it is corrupted",
					FileEncryptionException.NOT_DECRYPTED);
		}
		BodyPart bp = null;
		try
		{
			// An index outside the multipart's range raises MessagingException in JavaMail, which
			// is reported as IO_ERROR.
			bp = decryptedContent.getBodyPart(i);
		}
		catch (MessagingException e)
		{
			logger.info("Cannot get BodyPart with index: " + i, e);
			throw new FileEncryptionException(
					"cannot get bodypart with index: " + i,
					FileEncryptionException.IO_ERROR);

		}
		return bp;
	}

	/**
	 * Gets all bodyparts as a vector.
	 */
	public Vector<BodyPart> getBodyParts() throws FileEncryptionException
	{
		logger.debug("Getting bodyparts");
		if (decryptedContent == null)
		{
			logger.info("smime message is not decrypted or it is corrupted");
			throw new FileEncryptionException(
					"smime message is not decrypted or it is corrupted",
					FileEncryptionException.NOT_DECRYPTED);
		}
		// Parts that cannot be read are left out, so positions in the returned vector can differ
		// from decryptedContent indices.
		Vector<BodyPart> result = new Vector<BodyPart>();
		int n;
		try
		{
			n = decryptedContent.getCount();
		}
		catch (MessagingException e)
		{
			logger.info("Cannot get BodyPart count");
			throw new FileEncryptionException("cannot get bodypart count",
					FileEncryptionException.IO_ERROR);

		}
		for (int i = 0; i < n; i++)
		{
			try
			{

				BodyPart bp = getBodyPart(i);
				result.add(bp);
			}
			catch (FileEncryptionException e)
			{
				// parts that cannot be read are skipped
			}

		}
		return result;
	}

	/**
	 * Gets the content part locations matching the given filter.
	 */
	public Vector<String> getContentPartLocations(ContentPartFilter filter)
	{
		Vector<String> result = new Vector<String>();
		Iterator<String> itr = contentPartLocations.keySet().iterator();

		while (itr.hasNext())
		{
			String loc = itr.next();

			// The filter sees the normalized keys, each starting with "/" unless the location is
			// empty.
			if (filter.matches(loc))
				result.add(loc);
		}
		return result;
	}

	/**
	 * Adds a content part at the given location.
	 */
	public void addContentPart(String location, InputStream data)
			throws FileEncryptionException
	{
		// Both arguments must be present; nulls are rejected before anything is stored.
		if (data == null || location == null)
			throw new IllegalArgumentException("Argument must not be null");

		location = checkLocation(location);

		// Duplicates are checked after normalization, so "a/b" clashes with an existing "/a/b".
		if (contentPartLocations.containsKey(location))
			throw new FileEncryptionException("content part already exists",
					FileEncryptionException.CONTAINER_PART_EXISTS);

		// No index is recorded, so the new part counts as external until it is written and read
		// back.
		contentPartLocations.put(location, data);

	}

	/**
	 * Returns a valid location (which starts with / and does not end
	 * with /).
	 * 
	 * @param location the location
	 * 
	 * @return the string
	 * 
	 */
	protected String checkLocation(String location)
	{
		
		//replace all "//" with "/"
		
		String loc = location;
		
		// A loop is needed because replaceAll does not rescan its own output: "a///b" becomes
		// "a//b" in the first pass and "a/b" in the second. A null location throws
		// NullPointerException here.
		while(loc.indexOf("//")>=0)
			loc = loc.replaceAll("//","/");
		// Only one trailing slash is removed; the loop above already collapsed repeats. A lone "/"
		// becomes the empty string.
		if (loc.endsWith("/"))
		{
			if (loc.length() > 1)
				loc = loc.substring(0, loc.length() - 1);
			else
				loc = "";
		}
		// A leading slash is added to any non-empty result, so "a//b/" ends as "/a/b".
		if (!loc.startsWith("/") && loc.length() > 0)
			loc = "/" + loc;

		return loc;
		
	}

	/**
	 * Adds several content parts at the given locations.
	 */
	public void addContentPart(Vector<String> locations,
			Vector<InputStream> items) throws FileEncryptionException
	{
		if (locations == null || items == null)
			throw new IllegalArgumentException("Argument must not be null");
		// Locations and streams are paired by position, so the two vectors must have the same
		// size.
		if (locations.size() != items.size())
			throw new IllegalArgumentException(
					"The number of InputStreams must be equal to the number of loactions");

		Enumeration<InputStream> istream = items.elements();
		Enumeration<String> en = locations.elements();

		while (istream.hasMoreElements())
		{
			InputStream in = istream.nextElement();
			String path = en.nextElement();
			try
			{
				// A duplicate location is logged and skipped, and the remaining pairs are still
				// added. An IllegalArgumentException for a null entry is not caught and stops the
				// loop.
				addContentPart(path, in);
			}
			catch (FileEncryptionException e)
			{
				logger.error("Cannot add contentPart at " + path, e);
			}
		}

	}

	/**
	 * Removes the content part at the given location.
	 */
	public void removeContentPart(String location)
			throws FileEncryptionException
	{
		// The location is normalized first, and both maps are then updated together so that no
		// stale index remains.
		location = checkLocation(location);
		if (!contentPartLocations.containsKey(location))
		{

			logger.info("Location: " + location + " does not exist");

			throw new FileEncryptionException("Location: " + location
					+ " does not exist",
					FileEncryptionException.CONTAINER_PART_NOT_EXISTS);
		}

		contentPartLocations.remove(location);
		contentPartIndeces.remove(location);
	}

	/**
	 * Removes all content parts.
	 */
	public void removeAllContentParts() throws FileEncryptionException
	{
		// Clears the index map as well, so no part stays marked as internal.
		contentPartIndeces.clear();
		contentPartLocations.clear();
	}

	/**
	 * Writes the decrypted content part at the given location to a stream.
	 */
	public void writeContentPart(final String location, OutputStream stream)
			throws FileEncryptionException
	{
		if (location == null)
			throw new IllegalArgumentException("Argument must not be null");

		String path = checkLocation(location);
		

		// The location must exist and must also have an index: parts that were added or replaced
		// with external streams have no decrypted data to write.
		if (!contentPartLocations.containsKey(path))
		{

			logger.info("Location: " + path + " does not exist");

			throw new FileEncryptionException("Location: " + path
					+ " does not exist",
					FileEncryptionException.CONTAINER_PART_NOT_EXISTS);
		}

		if (contentPartIndeces.get(path) == null)
		{
			logger.info("Location: " + path + " is not part of the decrypted content");
			throw new FileEncryptionException("Location: " + path
					+ " is not part of the decrypted content");
		}

		BufferedOutputStream output;
		
		// The caller's stream is closed through this wrapper after a successful write; on failure
		// it is left open.
		output = new BufferedOutputStream(stream);

		try
		{
			
			// Reads the decrypted bytes of the part at the index decrypt recorded for this
			// location.
			BodyPart bp = decryptedContent.getBodyPart(contentPartIndeces.get(path));

			Utils.dumpInputOutputStream(bp.getInputStream(), output);
			output.flush();
			output.close();
		}
		catch (MessagingException e)
		{

			logger.info("Problem with mimeMessage: Cannot write BodyPart at index "
					+ contentPartIndeces.get(path) + " with location: " + path,
					e);
			throw new FileEncryptionException(
					"Problem with mimeMessage: Cannot write BodyPart at index "
							+ contentPartIndeces.get(path)
							+ " with location: " + path);

		}
		catch (IOException e)
		{

			logger.info("Problem with Outputstream: Cannot write BodyPart at index "
					+ contentPartIndeces.get(path) + " with location: " + path,
					e);
			throw new FileEncryptionException(
					"Problem with Outputstream: Cannot write BodyPart at index "
							+ contentPartIndeces.get(path)
							+ " with location: " + path);
		}
	
	}

	/**
	 * Writes the decrypted content parts at the given locations to the given streams.
	 */
	public void writeContentPart(Vector<String> locations,
			Vector<OutputStream> streams) throws FileEncryptionException
	{
		if (locations == null || streams == null)
			throw new IllegalArgumentException("Argument must not be null");

		// Locations and streams are paired by position, so both vectors must have the same size.
		if (locations.size() != streams.size())
		{
			logger.info("Outputstream for location: " + locations + " is null");
			throw new IllegalArgumentException(
					"Size of location Vector and output Vector is not equal");
		}
		Enumeration<String> ens = locations.elements();
		Enumeration<OutputStream> eos = streams.elements();
		while (ens.hasMoreElements())
		{
			String loc = ens.nextElement();
			OutputStream os = eos.nextElement();
			// The first failing part throws and stops the loop; parts already written stay
			// written.
			writeContentPart(loc, os);
		}

	}

	/**
	 * Replaces the source of an existing content part with the given stream.
	 */
	public void setContentPart(String location, InputStream stream)
			throws FileEncryptionException
	{
		// Replacing a part requires that the location already exists; use addContentPart for new
		// locations.
		location = checkLocation(location);
		if (!contentPartLocations.containsKey(location))
		{

			logger.info("Location: " + location + " does not exist");

			throw new FileEncryptionException("Location: " + location
					+ " does not exist",
					FileEncryptionException.CONTAINER_PART_NOT_EXISTS);
		}
		contentPartLocations.put(location, stream);
		// Dropping the index turns the part into an external one, so writeTo uses the new stream
		// and writeContentPart refuses it.
		contentPartIndeces.remove(location);

	}

	/**
	 * Gets the encryption parameters.
	 */
	public EncryptionParameters getEncryptionParamaters()
	{

		// The same instance is shared with loadFrom, decrypt and writeTo, so changes made to it by
		// the caller take effect there.
		return encryptionParameters;
	}

	/**
	 * Sets the encryption parameters.
	 */
	public void setEncryptionParameters(EncryptionParameters parameters)
	{
		// Anything other than SmimeParameters fails with a ClassCastException.
		encryptionParameters = (SmimeParameters) parameters;

	}

	/**
	 * Gets the content part locations.
	 * 
	 * @return the content part locations
	 */
	public Vector<String> getContentPartLocations()
	{
		Vector<String> retVal = new Vector<String>();
		// A copy of the keys, so changing the returned vector does not change the handler.
		retVal.addAll(contentPartLocations.keySet());
		return retVal;
	}
	
	
	/**
	 * Creates all parts and saves it to the bodypart vector. It it is a multipart, it will run recursively
	 * 
	 * @param msg the decrypted message content
	 * 
	 * @throws FileEncryptionException the file encryption exception
	 */
	private void createMultiPart(Object msg) throws FileEncryptionException
	{

		logger.debug("Creating multipart");
		// Nested multiparts are flattened by recursion, so decryptedContent only holds leaf parts.
		if (msg instanceof Multipart)
		{

			logger.debug("Extracting multipart");
			Multipart multi = (Multipart) msg;
			try
			{
				int n = multi.getCount();

				for (int i = 0; i < n; i++)
				{
					BodyPart bp = multi.getBodyPart(i);
					Object content = bp.getContent();
					// The next two branches add leaf parts to decryptedContent in the order they
					// are met.
					if (content instanceof Multipart)
					{
						// bodypart can consist of more than one part
						
						createMultiPart(content);

					}
					else if (bp.getFileName() != null)
					{
						logger.debug("Extracting Bodypart with filename "
								+ bp.getFileName());
						decryptedContent.addBodyPart(bp);
					}
					else
					{
						logger.debug("Extracting Bodypart without filename ");
						// Unnamed parts are named after their position in their own multipart. Two
						// nested multiparts can therefore both yield "plain-0", and decrypt then
						// maps both to the same location.
						bp.setFileName("plain-" + i);
						decryptedContent.addBodyPart(bp);
					}
				}
			}
			catch (Exception e)
			{
				// Any error here is only logged, and the rest of this multipart is skipped.
				logger.info( "cannot create multipart", e);
			}
		}
		if (msg instanceof SignedContent)
		{
			logger.debug("Extracting signed content");

			SignedContent sc = (SignedContent) msg;
			
			try
			{
				// The signature is checked before its content is extracted, and an invalid
				// signature aborts decryption.
				sc.verify();
			}
			catch (Exception e)
			{
				logger.info("Signature invalid", e);
				throw new FileEncryptionException(
						"Signature invalid",
						FileEncryptionException.UNSPECIFIED);
			}
			try
			{
				// The signed content is processed again by this method, so a signed multipart is
				// also flattened.
				createMultiPart(sc.getContent());
			}
			catch (Exception e)
			{
				logger.info("Cannot create multipart content invalid", e);
				throw new FileEncryptionException(
						"cannot create multipart content",
						FileEncryptionException.UNSPECIFIED);
			}
		}
		// A plain text body is wrapped in a text/plain part so it can be listed and written like
		// any other part.
		if (msg instanceof String)
		{
			logger.debug("Extracting plain text message");

			String tmp = (String) msg;
			MimeBodyPart mp;
						
			try
			{
				mp = new MimeBodyPart();
				
				mp.setContent(tmp, "text/plain");
				
				// A part that has just been built usually carries no file name, so the plain text
				// normally ends up as "plain-0".
				if (mp.getFileName() != null)
				{
					decryptedContent.addBodyPart(mp);
				}
				else
				{
					mp.setFileName("plain-0");
					decryptedContent.addBodyPart(mp);
				}
			}
			catch (Exception e)
			{
				logger.info("Cannot create multipart content invalid", e);
				throw new FileEncryptionException(
						"Cannot extract plain text message",
						FileEncryptionException.UNSPECIFIED);
			}
		}

	}

	
	
	/**
	 * Creates secret Key according to encryptionParameters
	 * 
	 * @return the secret key
	 * 
	 * @throws FileEncryptionException the file encryption exception
	 */
	protected SecretKey generateKey() throws FileEncryptionException
	{

		logger.debug("Generating encrypted key");

		// Both the algorithm and the key length come from the parameters; for example, a bit
		// length of 256 gives a 256-bit key.
		AlgorithmID alg1 = encryptionParameters.getAlgorithm();

		KeyGenerator generator = null;

		logger.debug("Generating encrypted key with parameters specified in EncryptionParameters");
		try
		{
			logger.debug(new String(
					"Generating "+alg1.getImplementationName()+" generator with "
							+ encryptionParameters.getBitLength() + " Key length!"));

			generator = alg1
					.getKeyGeneratorInstance();
			// An unsupported length raises InvalidParameterException, which is unchecked and is
			// not caught here.
			generator.init(encryptionParameters.getBitLength());

		}
		catch (NoSuchAlgorithmException e)
		{

			logger.info("algorithm does not exist", e);
			throw new FileEncryptionException(
					"this algorithm is not supported",
					FileEncryptionException.INVALID_ALGORITHM);

		}

		// The generator is set whenever control gets here, because every failure above throws.
		return generator.generateKey();
	}

	/**
	 * Creates empty MimeMessage with some header information.
	 * 
	 * @return MimeMessage
	 * 
	 * @throws AddressException the address exception
	 * @throws MessagingException the messaging exception
	 */
	private MimeMessage createBasicMessage() throws AddressException,
			MessagingException
	{
		logger.debug("Creating basic MIME message");
		Properties properties = new Properties();
		javax.mail.Session session = javax.mail.Session
				.getDefaultInstance(properties);
		MimeMessage mimemessage = new MimeMessage(session);

		// All header values are fixed except the date and FriendlyName.
		mimemessage.setFrom(new InternetAddress(
				"CCE-CitizienCardEncrypted"));
		
		mimemessage.setRecipients(Message.RecipientType.TO, "SMIME");

		mimemessage.setSentDate(new Date());
		mimemessage.setSubject("CCE SMimeContainer");
		// loadFrom reads this header back into the parameters when the container is opened again.
		mimemessage.setHeader("FriendlyName", encryptionParameters.getFriendlyName());

		return mimemessage;
	}
	
	/**
	 * Returns the smime message as an {@link EncryptedContent}.
	 * 
	 * @param mph
	 *            The message content dataHandler. The dataHandler must provide
	 *            access to the message content
	 * @param cek
	 *            The secret symmetric key
	 * 
	 * @return EncryptedContent
	 * 
	 * @throws FileEncryptionException the file encryption exception
	 */
	protected EncryptedContent encryptPart(DataHandler mph, SecretKey cek) throws FileEncryptionException
	{
		logger.debug("Encrypting content with given key");
		EncryptedContent ec = new EncryptedContent();
		logger.debug("Setting up encryption environment");
		try
		{
			// A clone of the parameters' AlgorithmID is passed together with the content key.
			ec.setEncryptionAlgorithm((AlgorithmID) encryptionParameters
					.getAlgorithm().clone(), cek);

			Vector<X509Certificate> recipients = encryptionParameters
					.getMemoryCertificateStore().getCertificates(
							new AllCertificateFilter());

			Enumeration<X509Certificate> enRecipients = recipients.elements();

			while (enRecipients.hasMoreElements())
			{
				X509Certificate rec = enRecipients.nextElement();
				// The check on the public key's algorithm name is exact and case-sensitive after
				// trimming. "RSA" keys get RSA key transport.
				if (rec.getPublicKey().getAlgorithm().trim().equals("RSA"))
				{

					ec.addRecipient(rec, (AlgorithmID) AlgorithmID.rsaEncryption
									.clone());

				}
				else if (rec.getPublicKey().getAlgorithm().trim().equals("ECDSA"))
				{
					// "ECDSA" keys get single-pass cofactor Diffie-Hellman key agreement with a
					// SHA-1 KDF, and the content key is wrapped with AES-256 using a 256-bit
					// key-encryption key.
					ec.addRecipient(
							rec,
							CMSAlgorithmID.dhSinglePass_cofactorDH_sha1kdf_scheme,
							CMSAlgorithmID.cms_aes256_wrap, 256);
				}
				else
				{
					// A single certificate with any other key type makes the whole write fail with
					// INVALID_ALGORITHM.
					throw new NoSuchAlgorithmException("Algorithm not supported: "+rec.getPublicKey().getAlgorithm());
				}

			}

			// The data handler is attached only after all recipients are added.
			ec.setDataHandler(mph);

		}
		catch (NoSuchAlgorithmException e)
		{
			logger.info("No such algorithm", e);
			throw new FileEncryptionException(
					"No such algorithm",
					FileEncryptionException.INVALID_ALGORITHM);
		}
		catch (SMimeException e)
		{
			logger.info("SMIME exception", e);
			e.printStackTrace();
			throw new FileEncryptionException(
					"SMIME exception",
					FileEncryptionException.UNSPECIFIED);
		}
		catch (MessagingException e)
		{
			logger.info("SMIME exception", e);
			throw new FileEncryptionException(
					"SMIME exception",
					FileEncryptionException.UNSPECIFIED);
		}
		catch (CertificateStoreException e)
		{
			logger.info("Cannot get CertificateStore", e);
			throw new FileEncryptionException(
					"Cannot get CertificateStore",
					FileEncryptionException.CERTS_NOT_SET);
		}

		return ec;

	}

	/**
	 * Checks if the source of a given contentPart is an internal location (e.g. a location inside the container or an external one)
	 * 
	 * @return true if it is internal, otherwise false
	 * 
	 * @throws FileEncryptionException the file encryption exception
	 */

	public boolean sourceIsInternal(String location)
			throws FileEncryptionException
	{

		// The location is used exactly as given, not normalized, so it must match a stored key
		// such as "/a/b" exactly.
		if (!(contentPartLocations.containsKey(location)))
		{
			logger.info("Location: " + location + " does not exist");
			throw new FileEncryptionException("Location: " + location
					+ " does not exist",
					FileEncryptionException.CONTAINER_PART_NOT_EXISTS);
		}
		// An index means the part came from the decrypted container; without one its data comes
		// from an external stream.
		if (contentPartIndeces.containsKey(location))
		{

			return true;
		}
		return false;
	}
	
	/**
	 * Returns 1 if the content part does not exist, 0 if it is internal,
	 * 2 if it is external.
	 */
	public int getContentPartStatus(String location)
	{
		// Normalized first, unlike sourceIsInternal, so "a/b/" and "/a/b" report the same status.
		location = checkLocation(location);
		
		if(!contentPartLocations.containsKey(location))
			return EncryptionContainer.DOES_NOT_EXIST;
		// Known and indexed: the part's data is inside the decrypted container.
		if(contentPartLocations.containsKey(location) && contentPartIndeces.containsKey(location))
			return EncryptionContainer.EXISTS;
		// Known but without an index: added or replaced from an external stream, reported as 2.
		if(contentPartLocations.containsKey(location) && !contentPartIndeces.containsKey(location))
			return 2;
		else
			return -1;
	}

	/**
	 * Sets the progress indicators.
	 * 
	 * @param indicators the new progress indicators
	 */
	public void setProgressIndicators(Vector<IProgressMonitor> indicators)
	{
		// Replaces the whole vector; null disables progress reporting.
		progressIndicators = indicators;

	}

	/**
	 * Inits the progress monitors.
	 * 
	 * @param loops the loops
	 */
	private void initProgressMonitors(int loops)
	{
			if(progressIndicators != null)	
			{
				Enumeration<IProgressMonitor> enm = progressIndicators.elements();
				
				while(enm.hasMoreElements())
				{
					IProgressMonitor monitor = enm.nextElement();
					// Every monitor gets the same total and an empty task name; showProgress sets
					// the name later.
					monitor.beginTask("", loops);
					
				}
			}
	}

	/**
	 * Close progress monitors.
	 */
	private void closeProgressMonitors()
	{
		
		if(progressIndicators != null)	
		{
			Enumeration<IProgressMonitor> enm = progressIndicators.elements();
			
			while(enm.hasMoreElements())
			{
				IProgressMonitor monitor = enm.nextElement();
				// Called from the finally blocks of writeTo and decrypt, so the monitors finish
				// even after a failure.
				monitor.done();
				
			}
		}
	}

	/**
	 * Show progress.
	 * 
	 * @param work the work
	 * @param message the message
	 */
	private void showProgress(int work, String message)
	{
		logger.debug("Showing progress");
		
		if(progressIndicators != null)	
		{
			Enumeration<IProgressMonitor> enm = progressIndicators.elements();
			
			while(enm.hasMoreElements())
			{
				IProgressMonitor monitor = enm.nextElement();
				// Each monitor shows the message and adds the same amount of work, which is not
				// limited to the total given to beginTask.
				monitor.setTaskName(message);
				monitor.worked(work);
			}
		}
	}
}
