/*
 * Wraps one X509 certificate so it can be shown as a tree node. Each convertToModel call builds a
 * new CertificateModel around that same certificate instance.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;

import iaik.x509.X509Certificate;

public class CertificateConverter implements IModelConverter
{	
  X509Certificate certificate;
  public CertificateConverter(X509Certificate certificate)
  {
		
    this.certificate = certificate;
  }
	
  public BasicModel convertToModel()
  {
    CertificateModel certificateModel= new CertificateModel(certificate);
    return certificateModel;
  }
	
}
