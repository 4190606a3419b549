package at.asit.cce.gui.presenter.managers.certificateviewer.presenter;

import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certificateviewer.contentprovider.CertificateViewerContentProvider;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificateviewer.CertificateViewerActionProvider;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter;

import iaik.x509.X509Certificate;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to display Certificate Details in an editor
 */
public class CertificateViewerPresenter extends BasicManagerPresenter implements IPresenter, ISelectionChangedListener {
  /**
   *
   * @see at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter.IManagerDisplay
   */
  public static interface Display extends BasicManagerPresenter.IManagerDisplay {
  }

  /** The mode.
   */
  protected int mode;

  /** @see at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter#bind() */
  @Override
  protected void bind() {
    logger.debug("Initializing configuration"); //$NON-NLS-1$
    // This viewer uses no manager configuration, so it is cleared before the providers are set and
    // super.bind() runs.
    this.configuration = null;
    /*
     * content provider
     */
    this.contentProvider = new CertificateViewerContentProvider();
    /*
     * action provider
     */
    this.actionProvider = new CertificateViewerActionProvider();

    /*
     * bind all that interface necessary to show a tree
     */
    super.bind();
  }

  /**
   * Instantiates a new certificate viewer presenter.
   *
   * @param display the display
   */
  public CertificateViewerPresenter(final Display display) {
    super(display);
  }

  /** The parent composit. */
  public static Composite parentComposite;

  /** The current certificate **/
  protected X509Certificate currentCertificate;

  @Override
  public void cleanUpGUI() {
    // do nothing
  }

  /**
   * Load and display a specific certificate
   * @param certificate the certificate to display
   */
  public void displayCertificate(X509Certificate certificate) {
    // The same certificate shown again refreshes its revocation status, as CLROCSPChecker expects.
    // The field is updated before the content provider loads, so getCurrentCertificate() already
    // returns the new certificate while the tree is being rebuilt.
    currentCertificate = certificate;
    // bind() assigns a CertificateViewerContentProvider to this field. A subclass that assigns
    // another type would fail on this cast.
    CertificateViewerContentProvider certificateViewerContentProvider = (CertificateViewerContentProvider)this.contentProvider;
    certificateViewerContentProvider.displayCertificate(certificate);
    // The input is set only after the provider has loaded the certificate, so the tree reads the
    // new content.
    treeViewer.setInput(this.contentProvider.getContent());
    refreshGUI();
  }

  /**
   * Return the current certificate
   * @return the displayed certificate
   */
  public X509Certificate getCurrentCertificate() {
    return this.currentCertificate;
  }
}
