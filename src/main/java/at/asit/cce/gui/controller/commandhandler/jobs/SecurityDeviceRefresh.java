package at.asit.cce.gui.controller.commandhandler.jobs;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.converter.SecurityDeviceConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;

import iaik.x509.X509Certificate;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Security device refreshing class. Periodically polls a security device and
 * adds / removes key containers in its model.
 */
public class SecurityDeviceRefresh extends Job {

  /** Logging instance */
  protected Logger logger = Logger.getLogger(this.getClass());

  /** Security device model to refresh */
  protected SecurityDeviceModel securityDeviceModel;

  /** First certificate of the device seen at the last update */
  protected X509Certificate lastCertificate;

  /**
   * Sets up a new security device refresher.
   * 
   * @param name
   *          Name of the job
   * @param securityDeviceModel
   *          Security device model to refresh
   */
  public SecurityDeviceRefresh(String name,
      SecurityDeviceModel securityDeviceModel) {
    super(name);
    this.securityDeviceModel = securityDeviceModel;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // The device is read once before polling starts and is put back on the model after a failure
    // clears it.
    ISecurityDevice securityDevice = securityDeviceModel.getSecurityDevice();
    // Every Throwable is caught below, so the job keeps polling until it is cancelled.
    while (!monitor.isCanceled()) {
      try {
        // Wait a little less than one second between polls
        Thread.sleep(990);

        // Reset the device
        securityDevice.reset(10);

        // Assume a change until shown otherwise. Only a matching first certificate, or an empty
        // old and new model, clears this flag.
        boolean updateDevice = true;

        // Each poll builds a separate temporary model, so the live model is only touched once a
        // change is found.
        IModelConverter securityDeviceConverter = new SecurityDeviceConverter(
            securityDevice, true);
        SecurityDeviceModel tempModel = (SecurityDeviceModel) securityDeviceConverter
            .convertToModel();

        Vector<BasicModel> children = tempModel.getChildren();
        if (children.size() > 0) {
          Vector<X509Certificate> newCertificates = tempModel
              .getSecurityDevice().getCertificates();
          if (newCertificates.size() > 0) {
            X509Certificate newCertificate = newCertificates.elementAt(0);
            // Certificates are compared by hashCode only. If the new model has children but no
            // certificates, the flag stays true and the device updates on every poll.
            if (lastCertificate != null
                && newCertificate.hashCode() == lastCertificate.hashCode())
              updateDevice = false;
          }
        }

        // Nothing before and nothing now means there is no change to publish.
        if (securityDeviceModel.getChildren().size() == 0
            && children.size() == 0)
          updateDevice = false;

        // Check if key containers have been added or removed since the
        // last "iteration"
        if (updateDevice) {
          logger.debug("Updating device: " + updateDevice);
          // Children are replaced wholesale rather than diffed.
          securityDeviceModel.removeAllChildren(false);

          Vector<BasicModel> keyModels = tempModel.getChildren();
          for (BasicModel basicModel : keyModels) {
            securityDeviceModel.addChild(basicModel, false);
          }

          Vector<X509Certificate> newCertificates = tempModel
              .getSecurityDevice().getCertificates();
          if (newCertificates.size() > 0) {
            X509Certificate newCertificate = newCertificates.elementAt(0);
            // Remembered so the next poll can compare against it.
            lastCertificate = newCertificate;
          } else {
            lastCertificate = null;
          }

          // The event is handed to the display with asyncExec, so listeners run on the display
          // thread and this poll does not wait for them.
          AppController.getInstance().getCurrentDisplay()
              .asyncExec(new Runnable() {
                public void run() {
                  SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
                  securityDeviceChangedEvent
                      .setSecurityDeviceModel(securityDeviceModel);
                  EventBus.publishEvent(securityDeviceChangedEvent);
                }
              });
        }
      }
      catch (Throwable e) {
        // Any failure while polling, such as in reset or conversion, counts as device removal. The
        // model is cleared only if it still has children, and it waits the extra second only in
        // that case.
        if (securityDeviceModel.getChildren().size() > 0) {
          securityDeviceModel.removeAllChildren(false);

          securityDeviceModel.setSecurityDevice(securityDevice);

          // After a removal, wait an extra second before polling again
          try {
            Thread.sleep(1000);
          }
          catch (InterruptedException e1) {
            logger.debug("Security device refresher interrupted... cannot happen...", e1);
          }
        }
      }
    }
    return Status.CANCEL_STATUS;
  }

}
