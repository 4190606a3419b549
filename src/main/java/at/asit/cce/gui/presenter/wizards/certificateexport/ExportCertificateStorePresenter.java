/*
 * Wizard page for exporting the certificate store as an XML file. The user picks a save location
 * with the browse button and types a friendly name. The page is complete only when both fields are
 * valid. createControl has the display build its widgets, then bind attaches the listeners.
 * friendlyNameValid starts true, so an untouched name does not block the page, while fileValid
 * stays false until a file is chosen. Because getNextPage returns null, this is the last page.
 */
package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.common.validator.FriendlyNameValidator;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ExportCertificateStorePresenter extends WizardPage implements IPresenter {
  public interface Display extends IDisplay {
    public Button getBrowseButton();

    public Text getFriendlyNameTextField();

    public Text getFileLocationTextField();

    public Composite getControlComposite();
  }

  protected Wizard wizard;
  protected Display display;
  protected Composite parent;
  protected Text friendlyNameText;
  protected Text fileLocationText;
  protected Button browseButton;
  protected boolean friendlyNameValid;
  protected boolean fileValid;

  protected File cceCertificateStoreLocation;

  public ExportCertificateStorePresenter(IDisplay display, String pageName, String title,
      String description) {
    super(pageName);
    // The cast makes construction throw ClassCastException for any IDisplay that is not an
    // ExportCertificateStoreView.
    this.display = (ExportCertificateStoreView) display;
    this.setTitle(title);
    this.setDescription(description);
    this.friendlyNameValid = true;
    this.fileValid = false;
  }

  @Override
  public void cleanUpGUI() {
  }

  @Override
  public void go(Composite container) {
    // Marks the page complete without consulting the two validity flags.
    setPageComplete(true);
    this.wizard.addPage(this);
  }

  /**
   * Sets the wizard that go adds this page to. This is an overload, not an override of
   * setWizard(IWizard), so it must come before go.
   */
  public void setWizard(Wizard wizard) {
    this.wizard = wizard;
  }

  protected void bind() {
    this.browseButton = this.display.getBrowseButton();
    this.friendlyNameText = this.display.getFriendlyNameTextField();
    this.fileLocationText = this.display.getFileLocationTextField();

    this.browseButton.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // Save dialog filtered to *.xml with a default name. A cancelled dialog returns null and
        // leaves all state unchanged.
        File chosenFile = GUIUtils.saveFile(new String[] { "*.xml" },
            new String[] { "CCE Certificate Store" }, Messages.ExportCertificateStorePresenter_4 + ".xml", null );

        if (chosenFile != null) {
          ExportCertificateStorePresenter.this.cceCertificateStoreLocation = chosenFile;
          ExportCertificateStorePresenter.this.fileLocationText
              .setText(ExportCertificateStorePresenter.this.cceCertificateStoreLocation.getAbsolutePath());
          ExportCertificateStorePresenter.this.fileValid = true;
          ExportCertificateStorePresenter.this
              .setPageComplete(ExportCertificateStorePresenter.this.getStatus());
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent event) {
      }
    });

    this.friendlyNameText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        String text = ExportCertificateStorePresenter.this.friendlyNameText.getText();
        // A new validator per keystroke. Both branches recompute completeness, so fixing the name
        // re-enables the page only if a file was already chosen.
        FriendlyNameValidator validator = new FriendlyNameValidator(false);
        boolean result = validator.checkInput(text);

        if (result == false) {
          ExportCertificateStorePresenter.this.setErrorMessage(Messages.ExportCertificateStorePresenter_5);
          ExportCertificateStorePresenter.this.friendlyNameValid = false;
          ExportCertificateStorePresenter.this
              .setPageComplete(ExportCertificateStorePresenter.this.getStatus());
        } else {
          ExportCertificateStorePresenter.this.setErrorMessage(null);
          ExportCertificateStorePresenter.this.friendlyNameValid = true;
          ExportCertificateStorePresenter.this
              .setPageComplete(ExportCertificateStorePresenter.this.getStatus());
        }
      }
    });
    // The page control is set only after the listeners are wired.
    setControl(this.display.getControlComposite());
  }

  /**
   * Null means this page has no successor, so JFace disables Next here.
   */
  public IWizardPage getNextPage() {
    return null;
  }

  public File getCCECertificateStoreLocation() {
    return this.cceCertificateStoreLocation;
  }

  /**
   * Reads the widget live, so it needs bind to have run first.
   */
  public String getFriendlyName() {
    return this.friendlyNameText.getText();
  }

  /**
   * Clears the text and the completeness flag, but leaves cceCertificateStoreLocation and
   * fileValid unchanged.
   */
  public void reset() {
    if (this.fileLocationText != null) {
      this.fileLocationText.setText(""); //$NON-NLS-1$
    }
    setPageComplete(false);
  }

  /**
   * Both flags must hold. For example, a chosen file with an invalid name gives false.
   */
  public boolean getStatus() {
    if (this.friendlyNameValid && this.fileValid) {
      return true;
    }
    return false;
  }

  @Override
  public void createControl(Composite parent) {
    this.parent = parent;
    this.display.init(parent);
    bind();
  }
}
