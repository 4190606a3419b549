/*
 * Builds a model node for a security device. Only SoftwareKeyStore and APDUCitizenCard devices get
 * a model; any other type yields null. Writable devices list their key-and-certificate pairs as
 * SoftwareKeyModel children. Other supported devices list their certificates as HardwareKeyModel
 * children, but only when loadCertificates is set.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.ISecurityDeviceRW;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.APDUDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.HardwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyStoreModel;

import iaik.x509.X509Certificate;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SecurityDeviceConverter implements IModelConverter
{
  protected ISecurityDevice securityDevice;
  protected Logger logger;
  protected boolean loadCertificates;

  public SecurityDeviceConverter(ISecurityDevice securityDevice, boolean loadCertificates)
  {
    logger = Logger.getLogger(getClass());
    this.securityDevice = securityDevice;
    this.loadCertificates = loadCertificates;
  }

  public BasicModel convertToModel()
  {
    // securityDeviceModel stays null for unsupported device types, and the method then returns
    // null.
    SecurityDeviceModel securityDeviceModel = null;
    if (securityDevice instanceof SoftwareKeyStore)
    {
      securityDeviceModel = new SoftwareKeyStoreModel(securityDevice.getLabel());
    }
    else if (securityDevice instanceof APDUCitizenCard)
    {
      securityDeviceModel = new APDUDeviceModel(this.securityDevice.getLabel());
    }
    if (securityDeviceModel != null)
    {
      securityDeviceModel.setSecurityDevice(securityDevice);
    }
    if (securityDeviceModel != null)
    {
      if (securityDevice instanceof ISecurityDevice)
      {
	// For writable devices, children always come from getKeyAndCertificates, and the
	// loadCertificates flag is not consulted.
	if (securityDevice instanceof ISecurityDeviceRW)
	{
	  for (CCEKeyAndCertificate cceKeyAndCertificate : ((ISecurityDeviceRW) securityDevice).getKeyAndCertificates())
	  {
	    SoftwareKeyModel keyModel = new SoftwareKeyModel(cceKeyAndCertificate);
	    securityDeviceModel.addChild(keyModel, false);
	  }	
	  return securityDeviceModel;
	}
	Vector<X509Certificate> certificates = new Vector<X509Certificate>();
	try
	{
	  // With loadCertificates false, the list stays empty and the device model is returned without
	  // key children.
	  if (loadCertificates)
	  {
	    certificates = securityDevice.getCertificates();
	  }
	}
	catch (SecurityDeviceException e)
	{
	  // A read failure is only logged. The model is still returned, without key children.
	  logger.error("cannot get init keys of securitydevice "+securityDevice.getLabel(), e);
	}
	for (X509Certificate certificate : certificates)
	{
	  HardwareKeyModel keyModel = new HardwareKeyModel(certificate);
	  securityDeviceModel.addChild(keyModel, false);
	}
	return securityDeviceModel;
      }
    }		
    return securityDeviceModel;		       	
  }	
}
