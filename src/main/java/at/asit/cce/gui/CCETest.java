/*
 * Reads one input file into memory and tries to parse it as an S/MIME container. If parsing fails,
 * the bytes are encrypted into a new container instead. The recipients are certificates read from
 * the file paths given as arguments, or, with no arguments, the first certificate read from the
 * smart card. If parsing succeeds, it loads the CCE configuration and security devices into one
 * handler, prints diagnostics, decrypts the container, runs an Encrypt operation, and rebuilds a
 * container from the decrypted parts. Both branches share the in-memory buffer bOs, the output
 * stream fOs opened at the start, and the static CCEConfig.CCEMAINCONFIG.
 */
package at.asit.cce.gui;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.param.EncryptionParameters;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeParameters;
import at.asit.cce.api.provider.KeyDerivationOnCardSecurityProvider;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.SecurityDeviceFactory;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCEMainConfig;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.manager.progressoperations.Encrypt;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.tools.CmdPromptPasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerView;
import at.asit.cce.util.Utils;

import iaik.cms.SecurityProvider;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

public class CCETest {

	public static void main(String[] args) {
		try {
			// Inserting IAIK at position 1 and the ECC provider at 2 puts them ahead of the
			// platform providers, so JCA lookups resolve to them first. This must happen before
			// any certificate or container work below.
			Security.insertProviderAt(new IAIK(), 1);
			Security.insertProviderAt(new ECCProvider(), 2);
			// Replaces the CMS library's global security provider, which the container reading and
			// writing below go through.
			SecurityProvider.setSecurityProvider(new KeyDerivationOnCardSecurityProvider());
			
			// CCE main configuration
			CCEMainConfig cceMainConfig = new CCEMainConfig("config");
			// Published through the static field so code reading CCEConfig.CCEMAINCONFIG sees this
			// instance; the decryption branch later initialises and extends it through that field.
			CCEConfig.CCEMAINCONFIG = cceMainConfig;
			
			// The whole input is copied into bOs so the same bytes can be read twice: once for the
			// container parse attempt, and again as plain content.
			BufferedInputStream bufferedIn = new BufferedInputStream(new FileInputStream(new File("C:/Daten/CCE/tst/dirtest.cce")));
			ByteArrayOutputStream bOs = new ByteArrayOutputStream();
			// Opened before it is known which branch runs, so the output file is created even if
			// the run exits early; both branches write their result to it.
			FileOutputStream fOs = new FileOutputStream(new File("C:/Daten/CCE/tst/copy.cce"));
			Utils.dumpInputOutputStream(bufferedIn, bOs);
			bufferedIn.close();
			ByteArrayInputStream bIn = new ByteArrayInputStream(bOs.toByteArray());
			
			boolean isCCEContainer = false;
			SmimeContainer readContainer = new SmimeContainer();
			try {
				// A FileEncryptionException from readFrom is taken to mean the input is not a
				// container, and the flag stays false.
				readContainer.readFrom(bIn);
				isCCEContainer = true;
			} catch (FileEncryptionException sce) {
				// not a container: the input file is encrypted instead
			}
			// readFrom has already read from bIn, so a fresh stream over the same bytes is needed;
			// the encryption branch adds this stream as content.
			bIn = new ByteArrayInputStream(bOs.toByteArray());
			
			if(!isCCEContainer) { // this is a file that should be encrypted instead of a container -- for testing
				// if no args are given, test smartcard
				boolean useSmartCard = false;
				// Any argument turns the smart card off, so only the certificate files supply
				// recipients.
				if(args.length == 0)
					useSmartCard = true;

				// read certificates from command line (for testing purposes)
				Vector<X509Certificate> certificates = new Vector<X509Certificate>();
				// Each argument is a certificate file path parsed as an X509Certificate; the first
				// file that is missing or cannot be parsed ends the JVM with status 0, and later
				// arguments are not read.
				for (String certificateFile : args) {
					File file = new File(certificateFile);
					try {
						bufferedIn = new BufferedInputStream(new FileInputStream(file));
						X509Certificate certificate = new X509Certificate(bufferedIn);
						bufferedIn.close();
						certificates.add(certificate);
					} catch (FileNotFoundException exception) {
						System.err.println("Certificate file " + file.getAbsolutePath() + " does not exist");
						System.exit(0);
					} catch (CertificateException exception) {
						System.err.println("File " + file.getAbsolutePath() + " is not a certificate");
						System.exit(0);
					} catch (IOException exception) {
						System.err.println("Problem while reading certificate file " + file.getAbsolutePath());
						System.exit(0);
					}
				}
				
				// container
				SmimeContainer container = new SmimeContainer();
				SmimeParameters parameters = new SmimeParameters();
				container.setEncryptionParameters(parameters);
				
				// The store is attached to the parameters before it is filled. Because the same
				// object is filled in the loop below, the parameters see every certificate added
				// there.
				XMLDirectoryRWCertificateStore certificateStore = new XMLDirectoryRWCertificateStore();
				ICertificateStoreConfiguration configuration = new XMLCertificateStoreConfiguration();
				certificateStore.setConfiguration(configuration);
				parameters.setMemoryCertificateStore(certificateStore);

				if(useSmartCard) {
					// get certificate from smartcard
					ISecurityDevice securityDevice = new APDUCitizenCard();
					
					PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
							new PasswordUnlockerView(Messages.CCESecurityDeviceManagerConfig_0,
									Messages.CCESecurityDeviceManagerConfig_1 + securityDevice.getLabel(),
									Messages.CCESecurityDeviceManagerConfig_2));
					passwordUnlockerPresenter.go(AppController.getInstance().getCurrentShell());
					// The unlocker must be set before reset and getCertificates, since the device
					// asks it for a password when one is needed.
					securityDevice.setSecurityDeviceUnlocker(passwordUnlockerPresenter); // Configure class that is called when a password is needed to unlock the security device.
					securityDevice.reset(10);
					Vector<X509Certificate> secCertificates = securityDevice.getCertificates();
					// An empty certificate list ends the JVM before anything is written.
					if(secCertificates.size()==0) {
						System.out.println("No certs could be extracted from the smartcard...");
						System.exit(0);
					}
					// Only the first certificate on the card is used as a recipient.
					X509Certificate certificate = secCertificates.elementAt(0);
					
					certificates.add(certificate);
					

				}
				for (X509Certificate certificate : certificates) {
					// Every certificate goes into the folder "/Encryption Certificates", with
					// properties built from the certificate itself.
					StandardCertificateStoreProperties properties = new StandardCertificateStoreProperties(certificate, "/Encryption Certificates");
					certificateStore.addCertificate(certificate, properties);
				}
				
				// The whole input becomes a single content part named "encryptedfile.dat".
				container.addContentPart("encryptedfile.dat", bIn);
				// The return below ends main after writing, so the decryption part never runs for
				// a plain input file.
				container.writeTo(fOs);
				fOs.close();
				System.out.flush();
				
				// end
				return; 
			}
			
			
			/////////////////////////////////
			// use for testing if smartcard works
			ISecurityDevice securityDevice = new APDUCitizenCard();
			// Looked up by the name "SoftwareKeyStore" and later cast to SoftwareKeyStore, so the
			// factory must return that type for this name.
			ISecurityDevice secDevice2 = SecurityDeviceFactory.getInstance().getSecurityDevice("SoftwareKeyStore");

			PasswordUnlockerPresenter passwordUnlockerPresenter = new PasswordUnlockerPresenter(
					new PasswordUnlockerView(Messages.CCESecurityDeviceManagerConfig_0,
							Messages.CCESecurityDeviceManagerConfig_1 + securityDevice.getLabel(),
							Messages.CCESecurityDeviceManagerConfig_2));
			// This GUI presenter is shown but never attached to a device; the command-prompt
			// presenter below is the one set as unlocker.
			passwordUnlockerPresenter.go(new Shell());
			
			CmdPromptPasswordUnlockerPresenter cmdPasswordUnlockerPresenter = new CmdPromptPasswordUnlockerPresenter(
					new PasswordUnlockerView(Messages.CCESecurityDeviceManagerConfig_0,
							Messages.CCESecurityDeviceManagerConfig_1 + securityDevice.getLabel(),
							Messages.CCESecurityDeviceManagerConfig_2));
			cmdPasswordUnlockerPresenter.go(new Shell());
			
			
			securityDevice.setSecurityDeviceUnlocker(cmdPasswordUnlockerPresenter);
			secDevice2.setSecurityDeviceUnlocker(cmdPasswordUnlockerPresenter);
			SecurityDeviceHandler secDevHandler = new StandardSecurityDeviceHandler();
			// The handler starts with the software keystore only; the APDU device created above is
			// given an unlocker but is not added here.
			secDevHandler.addSecurityDevice(secDevice2);
			
			
			//////////////////////////////
			// decrypting the container!
			readContainer.setSecurityDeviceHandler(secDevHandler);

			// INIT CONFIG
			
			CCEConfig.CCEMAINCONFIG.initConfigurationFile();
			// The configuration base directory is ".CCE2" under the user's home directory.
			File userHome = new File((String) System.getProperties().get("user.home"));
			File cceBase = new File(userHome, ".CCE2");
			
			// INIT CERT CONFIG
			CCECertificateManagerConfig certificateManagerConfig
			= new CCECertificateManagerConfig("at.asit.securitymanager.view.ccecertificatemanager");
			// The base directory is set before loadConfiguration, which reads from it.
			certificateManagerConfig.setBaseDirectory(cceBase);
			certificateManagerConfig.loadConfiguration();
			CCEConfig.CCEMAINCONFIG.setCceCertificateManagerConfig(certificateManagerConfig);
			System.out.println("BASE DIR "+CCEConfig.CCEMAINCONFIG.getBaseDirectory());

			// INIT SECURITY DEVICE CONFIG
			CCESecurityDeviceManagerConfig securityDeviceManagerConfig
			= new CCESecurityDeviceManagerConfig("at.asit.securitymanager.view.ccesecuritydevicemanager");
			securityDeviceManagerConfig.setBaseDirectory(cceBase);
			securityDeviceManagerConfig.loadConfiguration();
			// The config is registered in the main configuration, then loaded again, and only then
			// are its security devices built by loadSecurityDevices.
			CCEConfig.CCEMAINCONFIG.setCceSecurityDeviceManagerConfig(securityDeviceManagerConfig);
			securityDeviceManagerConfig.loadConfiguration();
			securityDeviceManagerConfig.loadSecurityDevices();
			System.out.println("SEC DEVICES "+ securityDeviceManagerConfig.getSecurityDevices());
			
			// Each configured device gets the command-prompt unlocker and joins the handler, which
			// the read container uses for decryption.
			Iterator it = securityDeviceManagerConfig.getSecurityDevices().iterator();
			while (it.hasNext()){
				ISecurityDevice sec = (ISecurityDevice) it.next();
				System.out.println(" SEC DEV INFO: " + sec.getLabel()  + " " + sec.getLocation()  + " " 
				                  + sec.getType()  + " " +  sec.isInitialized()  + " " +  sec.isLocked());
				sec.setSecurityDeviceUnlocker(cmdPasswordUnlockerPresenter);
				secDevHandler.addSecurityDevice(sec);
				System.out.println(" -- adding");
			}
			
			// configure the software keystore
			
			// set configuration
			ICertificateStoreConfiguration ics = certificateManagerConfig.getRWCertificateManagers().get(1).getConfiguration();
			((SoftwareKeyStore) secDevice2).setConfiguration(ics);
			((SoftwareKeyStore) secDevice2).setLocation("C:/Daten/CCE/tst/XMLKeyStoreContainer.xml");
			// The location set just above replaces whatever location the factory gave the
			// keystore. The configuration comes from get(1), so at least two RW certificate
			// managers must be configured.
			System.out.println("SW STORE LOC "+((SoftwareKeyStore) secDevice2).getLocation());
			// set PIN unlocker
			((SoftwareKeyStore) secDevice2).setSecurityDeviceUnlocker(cmdPasswordUnlockerPresenter);
			// The first getCertificates call may prompt for the keystore password through the
			// unlocker.
			secDevice2.getCertificates();
			
			System.out.println(" NUM CERTS: "+secDevice2.getCertificates().size());	        
	        	        
	        Iterator<X509Certificate> iter = secDevice2.getCertificates().iterator();
	        while(iter.hasNext()){
	        	X509Certificate cert = iter.next();
	        	System.out.println("  _cert: "+cert.toString());
	        	
	        }	        
			
			// Diagnostics: all devices in the handler, and the recipient infos taken from the
			// parsed container.
			System.out.println("DEV INFO MAX: " + readContainer.getSecurityDeviceHandler().getSecurityDevices());
			System.out.println("REC INFO: " +readContainer.getEncryptionParameters().getRecipientInfo().size()+" "+ readContainer.getEncryptionParameters().getRecipientInfo().toString());
			Vector<ISecurityDevice> sd = readContainer.getSecurityDeviceHandler().getSecurityDevices();
			// Selects the devices in the handler that the handler matches to the container's
			// recipient infos.
			Vector<ISecurityDevice> secdevs = readContainer.getSecurityDeviceHandler()
			.getSecurityDevicesByRecipientInfo(readContainer.getEncryptionParameters().getRecipientInfo());
			for(ISecurityDevice s : sd) {
				System.out.println("all dev "+ s.getLabel() + " " + s.getLocation() + "| " + " >" + s.getClass().getName() + " " + s.getClass().getCanonicalName());
				if(s instanceof SoftwareKeyStore) {
					System.out.println(" lockable:"+(((SoftwareKeyStore) s).isLockable()));
				}
				// "bingo" is printed for each device that reports a key for one of the recipient
				// infos.
				if(s.hasKeyForRecipientInfo(readContainer.getEncryptionParameters().getRecipientInfo()))
					System.out.println(" bingo");
			}
			for(ISecurityDevice sdv : secdevs) {
				System.out.println("matching dev "+ sdv.getLabel() + " " + sdv.getLocation());
			}
			
			System.out.println("SEC DEV: " + readContainer.getSecurityDeviceHandler()
					.getSecurityDevicesByRecipientInfo(readContainer.getEncryptionParameters().getRecipientInfo()));

			// Decryption relies on the handler set on readContainer, so the devices added above
			// decide whether a key is found.
			readContainer.decrypt();
			
			// The part locations are read after decrypt; contentVector is used at the end to write
			// the first part.
			Vector<String> contentVector = readContainer.getContentPartLocations();
			
			
			// to save the copy
			Vector<String> locations = readContainer.getContentPartLocations();
			System.out.println("Number of locations: " + locations.size());
			
			Iterator<String> iloc = locations.iterator();
			while(iloc.hasNext()){
				String loc = iloc.next();
				System.out.println("   Cont. Location: " + loc + "\n");
			}

			FileOutputStream out = new FileOutputStream("C:/Daten/CCE/tst/cont-save.cce");		
			HashSet<File> externalSources = new HashSet<File>();
			// Encrypt is given the decrypted container, an empty set of external sources, and a
			// new output stream; only its isSuccess result is printed here.
			Encrypt encrypt = new Encrypt(readContainer,externalSources, out);
			System.out.println("    Encryption sucess: "+encrypt.isSuccess());		
			
			
			// write it directly
			EncryptionParameters encparam = readContainer.getEncryptionParameters();
			SmimeContainer container = new SmimeContainer();
			// The decrypted container's encryption parameters are reused, so the new container
			// keeps the same settings and recipient information.
			container.setEncryptionParameters(encparam);
			ByteArrayInputStream y;
			ByteArrayOutputStream x;
			
			Vector<String> cPartLocs = readContainer.getContentPartLocations();
			Iterator<String> cpl = cPartLocs.iterator();
			Vector<ByteArrayOutputStream> bAr = new Vector<ByteArrayOutputStream>();
			// Each part is written to its own memory buffer and added back as an input stream
			// under the same location; bAr keeps those buffers, so its size equals the number of
			// parts.
			while(cpl.hasNext()){
				String cPart = cpl.next();
				 x = new ByteArrayOutputStream();				 
				readContainer.writeContentPart(cPart, x);
				bAr.add(x);
				y = new ByteArrayInputStream(x.toByteArray());
				container.addContentPart(cPart, y);								
			}
			
			System.out.println("   Size bAr: "+bAr.size());
			// The rebuilt container goes to fOs, the stream opened at the start.
			container.writeTo(fOs);
			
			fOs.flush();			
			
			fOs.close();
			// write the first content part to a stream
			bOs = new ByteArrayOutputStream();
			// bOs is reused for the first content part; elementAt(0) throws
			// ArrayIndexOutOfBoundsException when the container has no parts.
			readContainer.writeContentPart(contentVector.elementAt(0), bOs);
			bIn = new ByteArrayInputStream(bOs.toByteArray());
							
		} catch (IOException e) {
			// Each checked exception is only printed, so main returns normally after any of them.
			e.printStackTrace();
		} catch (FileEncryptionException e) {
			e.printStackTrace();
		} catch (SecurityDeviceException e) {
			e.printStackTrace();
		} catch (CertificateStoreException e) {
			e.printStackTrace();
		} catch (SecurityManagerConfigurationException e) {
			e.printStackTrace();
		}
	}
}
