/*
 * Backs up parts of the CCE base directory into a zip file through a two-page wizard. The first
 * page picks the categories and the second picks the archive location. performFinish reads the
 * location, then the category bit mask, and adds the matching files and directories to one
 * ZipOutputStream. It returns false if the archive cannot be written.
 */
package at.asit.cce.gui.presenter.wizards.backup;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPagePresenter;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPageView;
import at.asit.cce.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class BackupWizard extends Wizard {
  protected Logger logger;
  protected BackupPagePresenter backupOptionsPagePresenter;
  protected SelectLocationPagePresenter selectLocationPage;

  public BackupWizard() {
    this.logger = Logger.getLogger(this.getClass());
    // Combined text passed to the location page's view.
    String message = Messages.BackupWizard_0 + Messages.BackupWizard_1;

    this.backupOptionsPagePresenter = new BackupPagePresenter(new BackupOptionsPageView(),
        Messages.BackupWizard_7, Messages.BackupWizard_7,
        Messages.BackupWizard_8);
    this.backupOptionsPagePresenter.setWizard(this);
    // setWizard must precede go, because go adds the page to this wizard. The order of the go
    // calls sets the page order.
    this.backupOptionsPagePresenter.go(null);
    // The options page starts complete because every box is preselected. The location page starts
    // incomplete, and JFace enables Finish only when all pages report complete.
    this.backupOptionsPagePresenter.setPageComplete(true);

    this.selectLocationPage = new SelectLocationPagePresenter(new SelectLocationPageView(message),
        Messages.BackupWizard_9, Messages.BackupWizard_9,
        Messages.BackupWizard_10, false, new String[] { ".zip" }, new String[] { Messages.CCEConfiguration_12 });
    this.selectLocationPage.setWizard(this);
    this.selectLocationPage.go(null);
    // A relative path, so it resolves against the process working directory.
    this.selectLocationPage.setIntialLocation(new File ("CCE-Backup.zip")); //$NON-NLS-1$
    this.selectLocationPage.setPageComplete(false);
  }

  @Override
  public boolean performFinish() {
    File zipFile;

    zipFile = this.selectLocationPage.getLocation();
    // With no location, nothing is written but true is still returned, which lets the wizard
    // close.
    if (zipFile != null) {
      File homeFile = CCEConfig.CCEMAINCONFIG.getBaseDirectory();
      ZipOutputStream zOut = null;
      try {
        zOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        File toBeZipped;

        // For example, state 5 backs up the certificate stores (bit 1) and the configuration file
        // (bit 4) only.
        int state = this.backupOptionsPagePresenter.getState();

        if (((state & BackupOptionsPageView.CERTIFICATE_STORES) > 0)) {
          toBeZipped = new File(homeFile, "at.asit.securitymanager.view.ccecertificatemanager.xml"); //$NON-NLS-1$
          Utils.zipDir(toBeZipped, null, zOut);

          toBeZipped = new File(homeFile, "certstores"); //$NON-NLS-1$
          Utils.zipDir(toBeZipped, null, zOut);
        }

        if ((state & BackupOptionsPageView.SECURITY_DEVICES) > 0) {
          toBeZipped = new File(homeFile, "at.asit.securitymanager.view.ccesecuritydevicemanager.xml"); //$NON-NLS-1$
          Utils.zipDir(toBeZipped, null, zOut);

          toBeZipped = new File(homeFile, "keystores"); //$NON-NLS-1$
          Utils.zipDir(toBeZipped, null, zOut);
        }

        if ((state & BackupOptionsPageView.CCE_CONFIGURATION) > 0) {
          toBeZipped = new File(homeFile, "config.xml"); //$NON-NLS-1$
          Utils.zipDir(toBeZipped, null, zOut);
        }

        if ((state & BackupOptionsPageView.REVOCATION_STORE) > 0) {
          toBeZipped = new File(homeFile, "revocation"); //$NON-NLS-1$
          Utils.zipDir(toBeZipped, null, zOut);
        }

        // Closing inside the try means a failure while the archive's end is written is caught and
        // reported as false.
        zOut.close();

      } catch (FileNotFoundException e) {
        this.logger.error("Cannot backup CCE settings to " + zipFile, e); //$NON-NLS-1$
        return false;
      } catch (IOException e) {
        this.logger.error("Cannot backup CCE settings to " + zipFile, e); //$NON-NLS-1$
        return false;
      } finally {
        // Runs on every path once the stream exists. A failure to close is only logged and does
        // not change the returned result.
        if (zOut != null) {
          try {
            zOut.close();
          } catch (IOException e) {
            this.logger.error("Cannot close backup archive " + zipFile, e); //$NON-NLS-1$
          }
        }
      }
    }
    return true;
  }
}
