/*
 * Runs one certificate's revocation check as a background Eclipse job, then refreshes the GUI for
 * that certificate. The RevocationCheck records the result in its own map on the job thread. A
 * Runnable is then queued to the display thread. It publishes an update event for the certificate
 * model, and it re-issues a show-details command when the certificate viewer currently shows the
 * same certificate.
 */
package at.asit.cce.gui.controller.commandhandler.jobs;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.UpdateGUIEvent;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;

import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Checker for CRL and OCSP message
 *
 */
public class CLROCSPChecker extends Job {
  /**
   * Manager presenter
   */
  protected IManagerPresenter managerPresenter;

  /**
   * Model
   */
  protected CertificateModel certificateModel;

  protected boolean flag = true;

  /**
   * Revocation Check
   */
  protected RevocationCheck revocationCheck;

  /**
   * Created in the constructor for this concrete class and used only to log failures when the GUI
   * refresh is queued.
   */
  protected Logger logger;

  /**
   * Constructor
   */
  public CLROCSPChecker(IManagerPresenter managerPresenter, String name,
      RevocationCheck revocationCheck, CertificateModel certificateModel) {
    super(name);
    this.managerPresenter = managerPresenter;
    this.revocationCheck = revocationCheck;
    this.certificateModel = certificateModel;
    this.logger = Logger.getLogger(this.getClass());
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  protected IStatus run(IProgressMonitor monitor) {
    // The returned status is always OK; the monitor is not consulted, so cancelling the job does
    // not stop a check that is already running.
    this.checkCertificate();
    return Status.OK_STATUS;
  }

  /**
   * Validates the chain and updates the model
   */
  protected void checkCertificate() {
    X509Certificate x509Certificate =
      this.certificateModel.getX509Certificate();
    // This blocks the job thread until validation finishes. The validate method skips certificates
    // that already have a result other than not-checked or pending.
    this.revocationCheck.validate(x509Certificate);

    try {
      // asyncExec only queues the Runnable, so checkCertificate returns before the GUI updates
      // run. Exceptions thrown inside run() surface on the display thread, not in the catch below.
      AppController.getInstance().getCurrentDisplay().asyncExec(new Runnable() {

        public void run() {
          UpdateGUIEvent updateGUIEvent = new UpdateGUIEvent();
          Vector<BasicModel> objects2Update = new Vector<BasicModel>();
          objects2Update.add(CLROCSPChecker.this.certificateModel);
          updateGUIEvent.setObjects2Update(objects2Update);
          EventBus.publishEvent(updateGUIEvent);

          // If the status of a certificate was checked for the first time, it
          // could happen the certificate was already choosen in the certificate
          // viewer. Therefore we update the certificate status in the viewer.
          CertificateViewerPresenter certificateViewerPresenter = null;
          // Only these two presenter types provide a certificate viewer; with any other presenter
          // the viewer stays null and the viewer refresh is skipped.
          if (CLROCSPChecker.this.managerPresenter instanceof CertificateStorePresenter) {
            CertificateStorePresenter certificateStorePresenter = (CertificateStorePresenter) CLROCSPChecker.this.managerPresenter;
            certificateViewerPresenter = certificateStorePresenter
                .getCertificateViewerPresenter();
          } else if (CLROCSPChecker.this.managerPresenter instanceof SecurityDevicePresenter) {
            SecurityDevicePresenter securityDevicePresenter = (SecurityDevicePresenter) CLROCSPChecker.this.managerPresenter;
            certificateViewerPresenter = securityDevicePresenter
                .getCertificateViewerPresenter();
          }

          if (certificateViewerPresenter != null) {
            X509Certificate viewedCertificate = certificateViewerPresenter
                .getCurrentCertificate();
            X509Certificate modelCertificate = CLROCSPChecker.this.certificateModel
                .getX509Certificate();
            if (viewedCertificate != null && modelCertificate != null) {
              // Arrays.equals compares the fingerprint bytes, so two distinct certificate objects
              // with identical contents match.
              if (Arrays.equals(viewedCertificate.getFingerprint(),
                  modelCertificate.getFingerprint())) {
                // The command re-renders the details with the freshly stored revocation status for
                // the model.
                ShowCertificateDetailsCommand showCertificateDetailsCommand = new ShowCertificateDetailsCommand();
                showCertificateDetailsCommand
                    .setManagerPresenter(CLROCSPChecker.this.managerPresenter);
                Vector<BasicModel> relevantObjects = new Vector<BasicModel>();
                relevantObjects.add(CLROCSPChecker.this.certificateModel);
                showCertificateDetailsCommand
                    .setRelevantObjects(relevantObjects);
                showCertificateDetailsCommand
                    .setCertificateViewerPresenter(certificateViewerPresenter);
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.command = showCertificateDetailsCommand;
                EventBus.publishEvent(commandEvent);
              }
            }
          }
        }
      });
    } catch (Throwable t) {
      logger.error("error while refreshing checked certs", t); //$NON-NLS-1$
    }
  }
}
