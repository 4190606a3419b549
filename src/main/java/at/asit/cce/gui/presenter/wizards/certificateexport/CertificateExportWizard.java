/*
 * Exports certificates from an XML directory certificate store in one of four forms: a PKCS#12
 * file with private keys, a PKCS#7 certificate list, the store's own file, or one file per
 * certificate. The constructor adds a first page that receives the key-export flag, then one page
 * per format; all pages start incomplete. performFinish checks the format pages in a fixed order
 * (PKCS#12, PKCS#7, store, plain). It exports through the first complete page that has a location
 * and returns whether that export succeeded.
 */
package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.util.Utils;

import iaik.pkcs.PKCS7CertList;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class CertificateExportWizard extends Wizard {
  protected Logger logger;
  protected ExportCertificateStorePresenter exportCertificateStorePresenter;
  protected ExportTypePresenter exportTypePresenter;
  protected ExportPKCS12Presenter exportPKCS12Presenter;
  protected ExportPKCS7Presenter exportPKCS7Presenter;
  protected ExportPlainCertificatesPresenter exportPlainCertificatesPresenter;
  protected XMLDirectoryRWCertificateStore xmlCertificateStore;
  protected Vector<CCEKeyAndCertificate> keyAndCertificates;

  public CertificateExportWizard(XMLDirectoryRWCertificateStore xmlCertificateStore,
                                 Vector<CCEKeyAndCertificate> keyAndCertificates) {
    this.logger = Logger.getLogger(this.getClass());
    this.xmlCertificateStore = xmlCertificateStore;
    // True whenever a key list is given, even an empty one.
    boolean keyExport = (keyAndCertificates != null);
    this.keyAndCertificates = keyAndCertificates;

    this.exportTypePresenter = new ExportTypePresenter(new ExportTypeView(), "", //$NON-NLS-1$
        Messages.CertificateExportWizard_1, Messages.CertificateExportWizard_2, keyExport);
    this.exportTypePresenter.setPageComplete(false);
    // addPage order is the default page order of the wizard.
    addPage(this.exportTypePresenter);

    this.exportPKCS7Presenter = new ExportPKCS7Presenter(new ExportPKCS7View(),
        Messages.CertificateExportWizard_3, Messages.CertificateExportWizard_4, Messages.CertificateExportWizard_5);
    this.exportPKCS7Presenter.setPageComplete(false);
    addPage(this.exportPKCS7Presenter);

    this.exportPKCS12Presenter = new ExportPKCS12Presenter(new ExportPKCS12View(),
        Messages.CertificateExportWizard_12, Messages.CertificateExportWizard_13, Messages.CertificateExportWizard_14);
    this.exportPKCS12Presenter.setPageComplete(false);
    addPage(this.exportPKCS12Presenter);

    this.exportCertificateStorePresenter = new ExportCertificateStorePresenter(new ExportCertificateStoreView(),
        Messages.CertificateExportWizard_6, Messages.CertificateExportWizard_7, Messages.CertificateExportWizard_8);
    this.exportCertificateStorePresenter.setPageComplete(false);
    addPage(this.exportCertificateStorePresenter);

    this.exportPlainCertificatesPresenter = new ExportPlainCertificatesPresenter(
        new ExportPlainCertificatesView(), Messages.CertificateExportWizard_9, Messages.CertificateExportWizard_10,
        Messages.CertificateExportWizard_11);
    this.exportPlainCertificatesPresenter.setPageComplete(false);
    addPage(this.exportPlainCertificatesPresenter);
  }

  @Override
  public boolean performFinish() {
    // The first complete page wins: if both the PKCS#12 and PKCS#7 pages are complete, only the
    // PKCS#12 file is written.
    if (this.exportPKCS12Presenter.isPageComplete()) {
      File pkcs12Location = this.exportPKCS12Presenter.getPKCS12Location();

      if (pkcs12Location != null) {
        try {
          // Aliases are "0", "1", ... in the order of keyAndCertificates. A null list makes the
          // loop throw, which the catch below turns into false.
          int index = 0;
          KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
          // Loading with null initializes an empty keystore, which must happen before setKeyEntry
          // or it throws KeyStoreException.
          ks.load(null, null);
          for (CCEKeyAndCertificate cceKeyAndCertificate : this.keyAndCertificates) {
            // The one password from the page protects each key entry and also the whole file in
            // store.
            ks.setKeyEntry(String.valueOf(index), cceKeyAndCertificate.getPrivateKey(), this.exportPKCS12Presenter
                .getPassword().toCharArray(), (Certificate[]) cceKeyAndCertificate.getCertificateChain());
            index++;
          }
          // try-with-resources closes the file before true is returned.
          try (BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(pkcs12Location))) {
            ks.store(bOut, this.exportPKCS12Presenter.getPassword().toCharArray());
          }
          return true;
        } catch (Exception exception) {
          this.logger.error("Error while creating PKCS12 file", exception); //$NON-NLS-1$
          return false;
        }
      }
    }

    if (this.exportPKCS7Presenter.isPageComplete()) {
      File pkcs7Location = this.exportPKCS7Presenter.getPKCS7Location();

      if (pkcs7Location != null) {
        try {

          PKCS7CertList certList = new PKCS7CertList();
          XMLDirectoryRWCertificateStore xmlCertificateStore = getCertificateStore();
          AllCertificateFilter allCertificateFilter = new AllCertificateFilter();
          Vector<X509Certificate> certificates = xmlCertificateStore.getCertificates(allCertificateFilter);
          // An empty store writes no file and returns false.
          if (certificates.size() == 0)
            return false;
          certList.setCertificateList(certificates.toArray(new X509Certificate[0]));
          try (FileOutputStream fileOutputStream = new FileOutputStream(pkcs7Location)) {
            certList.writeTo(fileOutputStream);
          }
          return true;
        } catch (Exception exception) {
          this.logger.error("Error while creating PKCS7-B file", exception); //$NON-NLS-1$
          return false;
        }
      }
    }

    if (this.exportCertificateStorePresenter.isPageComplete()) {
      File cceCertificateStoreLocation = this.exportCertificateStorePresenter.getCCECertificateStoreLocation();
      String friendlyName = this.exportCertificateStorePresenter.getFriendlyName();

      if (cceCertificateStoreLocation != null) {
        try {

          // The page's friendly name is set on the store configuration before the store is written
          // to the chosen file.
          XMLDirectoryRWCertificateStore xmlCertificateStore = getCertificateStore();
          ICertificateStoreConfiguration configuration = xmlCertificateStore.getConfiguration();
          configuration.setFriendlyName(friendlyName);

          try (FileOutputStream fileOutputStream = new FileOutputStream(cceCertificateStoreLocation)) {
            xmlCertificateStore.writeCertificateStore(fileOutputStream);
          }
          return true;
        } catch (Exception exception) {
          this.logger.error("Error while creating CCE Certificate Store File", exception); //$NON-NLS-1$
          return false;
        }
      }
    }

    // Writes each certificate as its own file into the chosen directory.
    if (this.exportPlainCertificatesPresenter.isPageComplete()) {
      File storeDirectory = this.exportPlainCertificatesPresenter.getStoreLocation();
      boolean useDEREncoding = this.exportPlainCertificatesPresenter.getDER();

      if (storeDirectory != null) {
        XMLDirectoryRWCertificateStore xmlCertificateStore = getCertificateStore();
        AllCertificateFilter allCertificateFilter = new AllCertificateFilter();
        Vector<X509Certificate> certificates = new Vector<>();

        // If reading fails, no files are written and the method returns false.
        try {
          certificates = xmlCertificateStore.getCertificates(allCertificateFilter);
        } catch (CertificateStoreException e) {
          this.logger.error("Error while getting certificates from certificate store", e); //$NON-NLS-1$
          return false;
        }

        // The export fails only when there were certificates and none of them could be written.
        boolean allFailed = !certificates.isEmpty();
        for (X509Certificate certificate : certificates) {
          CertificateStoreProperties properties = null;

          try {
            properties = xmlCertificateStore.getCertificateProperties(certificate);
            if (properties != null) {

              HashSet<String> certificateGroups = properties.getAllGroups();

              // Writes one file per group the certificate belongs to, named by its friendly name
              // in that group plus .cer for DER or .pem otherwise. Two groups with the same
              // friendly name write to the same file, and the later write replaces the earlier
              // one.
              for (String group : certificateGroups) {
                File certificateFile = null;
                if (useDEREncoding) {
                  certificateFile = new File(storeDirectory, properties.getFriendlyName(group) + ".cer");
                } else {
                  certificateFile = new File(storeDirectory, properties.getFriendlyName(group) + ".pem");
                }
                certificateFile.exists();
                try (FileOutputStream fileOutputStream = new FileOutputStream(certificateFile)) {
                  if (useDEREncoding) {
                    certificate.writeTo(fileOutputStream);
                  } else {
                    // The non-DER branch writes the Base64 text of the DER encoding.
                    ByteArrayInputStream bIn = new ByteArrayInputStream(Util.Base64Encode(certificate.getEncoded()));
                    Utils.dumpInputOutputStream(bIn, fileOutputStream);
                  }
                  fileOutputStream.flush();
                }
              }
            }
            // Reached once all of a certificate's files are written, or when it has no properties.
            // A single success clears allFailed: with three certificates of which two throw, the
            // result is true.
            allFailed = false;
          } catch (Exception exception) {
            this.logger.error("Error while writing certificate...", exception); //$NON-NLS-1$
          }

        }

        return !allFailed;
      }
    }
    // Reached when no format page is complete with a location, so the wizard stays open.
    return false;
  }

  public XMLDirectoryRWCertificateStore getCertificateStore() {
    return this.xmlCertificateStore;
  }

  /**
   * Clears only the PKCS#7 and store pages; the PKCS#12 and plain pages keep their state.
   */
  public void reset() {
    this.exportPKCS7Presenter.reset();
    this.exportCertificateStorePresenter.reset();
  }

  public ExportCertificateStorePresenter getExportCertificateStorePresenter() {
    return this.exportCertificateStorePresenter;
  }

  public ExportTypePresenter getExportTypePresenter() {
    return this.exportTypePresenter;
  }

  public ExportPKCS7Presenter getExportPKCS7Presenter() {
    return this.exportPKCS7Presenter;
  }

  public ExportPKCS12Presenter getExportPKCS12Presenter() {
    return this.exportPKCS12Presenter;
  }

  public ExportPlainCertificatesPresenter getExportPlainCertificatesPresenter() {
    return this.exportPlainCertificatesPresenter;
  }

}
