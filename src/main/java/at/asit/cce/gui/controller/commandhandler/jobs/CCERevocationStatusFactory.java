/*
 * Turns a PKI validation result for one certificate into a CCERevocationStatus holding a final
 * status code and an ordered list of colour-coded messages. getCCERevocationStatus first accepts
 * any certificate that is a member of the configured PKI certificate store, then branches on
 * whether the result says the certificate is valid. On each remaining path it calls checkTime,
 * which appends a validity-period message and overwrites the status. The status left at the end
 * therefore depends on the order of steps: the valid branch reads the status that checkTime left,
 * and both invalid branches force INVALID after it.
 */
package at.asit.cce.gui.controller.commandhandler.jobs;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.language.Messages;

import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResultImpl;
import iaik.pki.revocation.RevocationStatus;
import iaik.x509.X509Certificate;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Factory to encapsulate an <tt>CCERevocationStatus<tt>
 *
 */
public class CCERevocationStatusFactory {

	/**
	 * instance for the singleton
	 */
	protected static CCERevocationStatusFactory instance;
	
	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * default constructor for this implementation
	 */
	protected CCERevocationStatusFactory(){ }
	
	/**
	 * get an instance to <tt>CCERevocationStatusFactory< class
	 * @return 
	 * 	returns the internal instance of this class
	 */
	public static CCERevocationStatusFactory getInstance(){
		// The instance is created lazily on the first call and the same object is returned on
		// every later call.
		if(instance == null){
			instance = new CCERevocationStatusFactory();
		}
		return instance;
	}
	
	/**
	 * checks the time
	 * @param cceRevocationStatus 
	 *  the cceRevocationStatus
	 * @param cert
	 * 	certificate to be checked against the current time
	 * @return
	 * 	a revocation message
	 */
	protected CCERevocationMessage checkTime(CCERevocationStatus cceRevocationStatus, X509Certificate cert){
		// Both comparisons below are strict, so at the exact notBefore instant the certificate
		// counts as not yet valid, and at the exact notAfter instant it counts as expired.
		boolean notBefore = false;
		boolean notAfter = false;
		Date notBeforeDate = cert.getNotBefore();
		Date notAfterDate = cert.getNotAfter();
		Date now = new Date(System.currentTimeMillis());
		
		if(now.after(notBeforeDate))
			notBefore = true;
		if(now.before(notAfterDate))
			notAfter = true;
		
		CCERevocationMessage message = new CCERevocationMessage();
		
		// Case: the current time lies strictly inside the window, for example notBefore 10:00, now
		// 11:00, notAfter 12:00.
		if(notAfter && notBefore){
			message.message = Messages.CCERevocationStatusFactory_0 + notBeforeDate.toString() + Messages.CCERevocationStatusFactory_1 + notAfterDate.toString(); 
			message.state = CCERevocationMessage.GREEN;
			cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_VALID);	//valid cert
		}
		else if (notAfter && !notBefore){
			message.message = Messages.CCERevocationStatusFactory_2 + now.toString() + Messages.CCERevocationStatusFactory_3 + notBeforeDate.toString() + Messages.CCERevocationStatusFactory_4+ notAfterDate.toString() ;
			message.state = CCERevocationMessage.RED;
			cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_INVALID);	//invalid cert
		}
		else if (!notAfter && notBefore){
			message.message = Messages.CCERevocationStatusFactory_5 + now.toString() + Messages.CCERevocationStatusFactory_6 + notBeforeDate.toString() + Messages.CCERevocationStatusFactory_7 + notAfterDate.toString() ;
			message.state = CCERevocationMessage.RED;
			cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_INVALID);	//invalid cert
		}
		else{		//this certificate is not yet valid and has expired. How is this possible?
			message.message = Messages.CCERevocationStatusFactory_8;
			message.state = CCERevocationMessage.RED;
			cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_INVALID);	//invalid cert
		}
		// The message is added to the status and also returned, but the callers in this class
		// ignore the return value.
		cceRevocationStatus.addMessage(message);
		return message;
	}
	
	/**
	 * get the CCERevocation status
	 * @param pkiResult
	 * 	the previously calculated pkiResult
	 * @param cert
	 * 	the certificate to be revocation status checked
	 * @return
	 * 	a cceRevocationStatus with all information incl revocation messages
	 */
	public CCERevocationStatus getCCERevocationStatus(PKIResult pkiResult, X509Certificate cert){
		CCERevocationStatus cceRevocationStatus = new CCERevocationStatus();
		ValidationResultImpl vResult = (ValidationResultImpl)pkiResult.getValidationResult();
		try {
			// Store members return early with a single green message and no time check. If the
			// store lookup throws, the error is logged and the normal evaluation below runs
			// instead.
			if (CCEConfig.CCEMAINCONFIG.getPkiCertStore().isMember(cert)) {
				cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_VALID);
				CCERevocationMessage message = new CCERevocationMessage();
				message.message = Messages.CCERevocationStatusFactory_9;
				message.state = CCERevocationMessage.GREEN;
				cceRevocationStatus.addMessage(message);
				return cceRevocationStatus;
			}
		} catch (CertificateStoreException e) {
			logger.error("cannot retrieve certificate from PKI store", e); //$NON-NLS-1$
		}
		// The status is first set to VALID, but checkTime may overwrite it with INVALID, and that
		// outcome selects the closing message.
		if(pkiResult.isCertificateValid()){ 
			cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_VALID);
			CCERevocationMessage message = new CCERevocationMessage();
			message.message = Messages.CCERevocationStatusFactory_11;
			message.state = CCERevocationMessage.GREEN;
			cceRevocationStatus.addMessage(message);
			checkTime(cceRevocationStatus, cert);
			
			if(cceRevocationStatus.getRevocationStatus() == CCERevocationStatus.REVOCATION_INVALID){
					message = new CCERevocationMessage();
					message.message = Messages.CCERevocationStatusFactory_12;
					message.state = CCERevocationMessage.YELLOW;
					cceRevocationStatus.addMessage(message);
			}else{
				message = new CCERevocationMessage();
				message.message = Messages.CCERevocationStatusFactory_13;	
				message.state = CCERevocationMessage.GREEN;
				cceRevocationStatus.addMessage(message);
			}
		}else{
			// With no validation result at all, the status ends as INVALID, even when checkTime
			// found the validity period fine.
			if(pkiResult.getValidationResult() == null){
				CCERevocationMessage message = new CCERevocationMessage();
				message.message = Messages.CCERevocationStatusFactory_14;
				message.state = CCERevocationMessage.RED;
				cceRevocationStatus.addMessage(message);
				checkTime(cceRevocationStatus, cert);
				message = new CCERevocationMessage();
				message.message = Messages.CCERevocationStatusFactory_15;
				message.state = CCERevocationMessage.YELLOW;
				cceRevocationStatus.addMessage(message);
				cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_INVALID);
			}else{
				RevocationStatus status = vResult.getCertificateStatus();
				CCERevocationMessage message = new CCERevocationMessage();
				message.message = Messages.CCERevocationStatusFactory_16;
				message.state = CCERevocationMessage.GREEN;
				cceRevocationStatus.addMessage(message);
				checkTime(cceRevocationStatus, cert);
				
				message = new CCERevocationMessage();
				// A validation result without a certificate status gets a yellow closing message
				// instead of a red one.
				if(status == null){	//this is a special case
					message.message = Messages.CCERevocationStatusFactory_17;
					message.state = CCERevocationMessage.YELLOW;
					
				}else{	//try to distinguish between StatusCode and Revoked/General/Exception/ReasonNotSpecified
					String statusCode = status.getStatusCode();
					// An "Unknown" status code and any other status both end in red, but each uses
					// its own message text.
					if(statusCode != null && statusCode.equals("Unknown")){	//note that this may lead to request loops //$NON-NLS-1$
						message.state = CCERevocationMessage.RED;
						message.message = Messages.CCERevocationStatusFactory_19 + status.toString();
					}else{
						message.message = Messages.CCERevocationStatusFactory_18 + status.toString();
						message.state = CCERevocationMessage.RED;
					}
				}
				cceRevocationStatus.addMessage(message);
				// This overrides whatever status checkTime set.
				cceRevocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_INVALID);
			}
		}
		return cceRevocationStatus;
	}
	
	
}
