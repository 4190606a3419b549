/*
 * Implements the container interface for S/MIME CMS data by passing parsing, decryption, part
 * handling and output to one SMimeMessageHandler created for each instance. The encrypted flag
 * holds the state: readFrom loads a stream and sets it, decrypt requires it and clears it, and
 * canModify refuses changes while it is set. The container keeps its own SecurityDeviceHandler and
 * hands it to the message handler again at readFrom, decrypt and writeTo. A device handler
 * replaced with setSecurityDeviceHandler is therefore used from the next of those calls.
 */
package at.asit.cce.api.encryption.smimecontainer;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.EncryptionContainerFactory;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.contentfilter.ContentPartFilter;
import at.asit.cce.api.encryption.param.EncryptionParameters;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class implements an S/MIME CMS-encrypted container
 *
 */
public class SmimeContainer implements EncryptionContainer {
	/** The log for this class */
	Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Starts as a StandardSecurityDeviceHandler; setSecurityDeviceHandler can replace it but
	 * rejects null.
	 */
	SecurityDeviceHandler securityDeviceHandler;
	
	/**
	 * Created in the constructor and never replaced; every part and encryption call below is
	 * forwarded to it.
	 */
	SMimeMessageHandler sMimeMessageHandler;
	
	/**
	 * Listeners added by addProgressListener; this same Vector object is given to the message
	 * handler in the constructor.
	 */
	protected Vector<IProgressMonitor> progressIndicators = new Vector<IProgressMonitor>();

	protected Vector<String> contentPartLocations;
	protected Vector<OutputStream> contentPartOutputStreams;

	/**
	 * True from a successful readFrom until a successful decrypt; false for a new container.
	 */
	protected boolean encrypted;

	/**
	 * Creates a new instance of SmimeContainer
	 */
	public SmimeContainer() {
		sMimeMessageHandler = new SMimeMessageHandler();
		sMimeMessageHandler.setProgressIndicators(progressIndicators);
		
		securityDeviceHandler = new StandardSecurityDeviceHandler();
		// A fresh SmimeParameters gives the handler default options until setEncryptionParameters
		// replaces them.
		EncryptionParameters encryptionParameters = new SmimeParameters();
		sMimeMessageHandler.setEncryptionParameters(encryptionParameters);
		encrypted = false;
		logger = Logger.getLogger(getClass().getName());
		logger.debug("SmimeContainer object sucessfully created"); //$NON-NLS-1$
		
		// Add a custom mailcap
		try {
			// Loads the mailcap resource stored beside this class and installs it as the default
			// JavaBeans Activation Framework command map, which is global to the JVM rather than
			// local to this container. Any failure, such as the resource being absent, is logged
			// at info level and construction still completes.
			BufferedInputStream bufferedinputstream = new BufferedInputStream(this.getClass().getResourceAsStream("mailcap"));
			MailcapCommandMap mailcapcommandmap = new MailcapCommandMap(bufferedinputstream);
			CommandMap.setDefaultCommandMap(mailcapcommandmap);
			bufferedinputstream.close();
		} catch(Exception e) {
			logger.info("cannot register mailcap", e);
		}
	}
	
	/**
	 * Guards decrypt: a new container, or one already decrypted, has encrypted false, so decrypt
	 * throws with the unspecified error code.
	 */
	private void checkEncrypted()	throws FileEncryptionException {
		if (!encrypted) {
			throw new FileEncryptionException("Container is not encrypted");
		}
	}
	
	private void checkDecrypted() throws FileEncryptionException {
	}

	public void readFrom(
			InputStream encryptedData)
			throws FileEncryptionException {
			
		BufferedInputStream encryptedDataStream = new BufferedInputStream(encryptedData);
		
		logger.debug("Creating MIME message object"); //$NON-NLS-1$
		sMimeMessageHandler.loadFrom(encryptedDataStream);
		
		// The current device handler is passed on after loading, and encrypted is set only once
		// loadFrom returns, so a failed parse leaves the previous state in place.
		sMimeMessageHandler.setSecurityDeviceHandler(securityDeviceHandler);
		encrypted = true;
	}
	
	public void decrypt() throws FileEncryptionException, OutOfMemoryError {

		checkEncrypted();
		logger.debug("Starting decryption process"); //$NON-NLS-1$
		logger.debug("Setting SecurityDeviceHandler"); //$NON-NLS-1$
		// Handed over again because setSecurityDeviceHandler only updates the field; a device
		// handler set after readFrom takes effect here.
		sMimeMessageHandler.setSecurityDeviceHandler(securityDeviceHandler);
		
		logger.debug("Decrypting container"); //$NON-NLS-1$
		sMimeMessageHandler.decrypt();
		
		// Reached only if the handler's decrypt returns, so after a failure encrypted stays true
		// and decrypt can be retried. Example: readFrom, then a failing decrypt leaves isEncrypted
		// true; a later successful decrypt makes it false, and a further decrypt throws.
		encrypted = false;
	}
	
	public boolean isEncrypted() {
		return encrypted;
	}

	public void writeTo(OutputStream outputData)
			throws FileEncryptionException {
		
		// The caller's stream is buffered before the handler writes to it, using the parameters
		// and device handler it currently holds.
		BufferedOutputStream outputDataStream = new BufferedOutputStream(outputData);
		
		checkDecrypted();
		logger.debug("Starting encryption process"); //$NON-NLS-1$
		logger.debug("Setting SecurityDeviceHandler"); //$NON-NLS-1$
		sMimeMessageHandler.setSecurityDeviceHandler(securityDeviceHandler);
		
		logger.debug("Decrypting container"); //$NON-NLS-1$
		sMimeMessageHandler.writeTo(outputDataStream);

	}

	public int getNumberOfParts() throws FileEncryptionException {
		checkDecrypted();
		return sMimeMessageHandler.getBodyParts().size();
	}

	public Vector<String> getContentPartLocations() throws FileEncryptionException {
		checkDecrypted();
		return sMimeMessageHandler.getContentPartLocations();
	}
	
	public Vector<String> getContentPartLocations(ContentPartFilter filter)
			throws FileEncryptionException {
		checkDecrypted();
		return sMimeMessageHandler.getContentPartLocations(filter);
	}

	public boolean contentPartExists(String location)
			throws FileEncryptionException {
		checkDecrypted();
		return sMimeMessageHandler.contentPartExists(location);
	}
	
	public void addContentPart(String contentPartLocation,
			InputStream inputStream) throws FileEncryptionException {
		checkDecrypted();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		sMimeMessageHandler.addContentPart(contentPartLocation, bufferedInputStream);
	}

	public void addContentPart(Vector<String> contentPartLocations,
			Vector<InputStream> inputStreams) throws FileEncryptionException {
		checkDecrypted();
		
		// Streams are wrapped in enumeration order, so position i of the buffered list still
		// matches location i.
		Vector<InputStream> bufferedInputStreams = new Vector<InputStream>();
		Enumeration <InputStream> inputStreamsEnumeration = inputStreams.elements();
		while (inputStreamsEnumeration.hasMoreElements()) {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStreamsEnumeration.nextElement());
			bufferedInputStreams.add(bufferedInputStream);
		}
		
		sMimeMessageHandler.addContentPart(contentPartLocations, bufferedInputStreams);
	}
	
	public void setContentPart(String location, InputStream inputStream)
			throws FileEncryptionException {
		checkDecrypted();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		sMimeMessageHandler.setContentPart(location, bufferedInputStream);
	}

	public void removeContentPart(String location)
			throws FileEncryptionException {
		checkDecrypted();
		sMimeMessageHandler.removeContentPart(location);
	}

	public void removeAllContentParts() throws FileEncryptionException {
		checkDecrypted();
		sMimeMessageHandler.removeAllContentParts();
	}

	public void writeContentPart(String location,
			OutputStream outputStream) throws FileEncryptionException {
		checkDecrypted();
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
		sMimeMessageHandler.writeContentPart(location, bufferedOutputStream);
	}

	public void writeContentPart(Vector<String> locations,
			Vector<OutputStream> outputStreams) throws FileEncryptionException {
		checkDecrypted();
		
		Vector<OutputStream> bufferedOutputStreams = new Vector<OutputStream>();
		Enumeration <OutputStream> outputStreamsEnumeration = outputStreams.elements();
		while (outputStreamsEnumeration.hasMoreElements()) {
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStreamsEnumeration.nextElement());
			bufferedOutputStreams.add(bufferedOutputStream);
		}

		sMimeMessageHandler.writeContentPart(locations, outputStreams);
	}

	public EncryptionParameters getEncryptionParameters() {
		logger.debug("Returning encryption parameters"); //$NON-NLS-1$
		return sMimeMessageHandler.getEncryptionParamaters();
	}

	public void setEncryptionParameters(
			EncryptionParameters encryptionParameters) {
		if( encryptionParameters == null )
			throw new IllegalArgumentException( "Argument must not be null!" ); //$NON-NLS-1$
		logger.debug("Setting encryption parameters"); //$NON-NLS-1$
		sMimeMessageHandler.setEncryptionParameters(encryptionParameters);
	}

	public void addProgressListener(IProgressMonitor progressIndicator) {
		logger.debug("Adding new progress listener"); //$NON-NLS-1$
		progressIndicators.add(progressIndicator);
	}

	public void removeProgressListeners() {
		logger.debug("Removing progress listeners"); //$NON-NLS-1$
		progressIndicators.clear();
	}

	public SecurityDeviceHandler getSecurityDeviceHandler() {
		logger.debug("Returning SecurityDeviceHandler"); //$NON-NLS-1$
		return securityDeviceHandler;
	}

	public void setSecurityDeviceHandler(
			SecurityDeviceHandler securityDeviceHandler) {
		// Null is rejected so that readFrom, decrypt and writeTo never pass a null device handler
		// to the message handler.
		if( securityDeviceHandler == null )
			throw new IllegalArgumentException( "Argument must not be null!" ); //$NON-NLS-1$
		this.securityDeviceHandler = securityDeviceHandler;
	}

	public String getType() {
		logger.debug("returing type of container"); //$NON-NLS-1$
		// Returns the same key the factory accepts, so the result can be passed back to
		// EncryptionContainerFactory.getEncryptionContainer to create another container of this
		// kind.
		return EncryptionContainerFactory.SMIME_CONTAINER;
	}

	public boolean sourceIsInternal(String location)
			throws FileEncryptionException {
		
		checkDecrypted();
		// The handler normalizes the location first, and the normalized form is used for the
		// lookup; getContentPartStatus does the same.
		location = sMimeMessageHandler.checkLocation(location);
		return sMimeMessageHandler.sourceIsInternal(location);
	}
	
	public int getContentPartStatus(String location)
			throws FileEncryptionException {
		checkDecrypted();
		location = sMimeMessageHandler.checkLocation(location);
		return sMimeMessageHandler.getContentPartStatus(location);
	}

	public boolean canModify() {
		// Modification needs both an in-memory certificate store in the current parameters and a
		// container that is not still encrypted. Example: right after readFrom it returns false
		// because encrypted is true; after decrypt it returns true only if the parameters carry a
		// store.
		if( sMimeMessageHandler.getEncryptionParamaters().getMemoryCertificateStore() == null )
			return false;
		if( isEncrypted() )
			return false;
		return true;
	}
}
