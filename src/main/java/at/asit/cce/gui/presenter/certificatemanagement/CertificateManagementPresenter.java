/*
 * Fills the certificate management screen. BasicPresenter.go first initialises the display and
 * then calls bind. bind creates one certificate viewer presenter and two certificate store
 * presenters, one for the internal store area and one for the external store area. The two store
 * presenters are set up the same way except for their area and selected category, and they share
 * the viewer presenter and the category filter set. cleanUpGUI disposes the whole main area.
 */
package at.asit.cce.gui.presenter.certificatemanagement;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerView;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStoreView;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.FullCertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipSingleCertStoreFilter;

import java.util.HashSet;

import org.eclipse.swt.widgets.Composite;

/**
 * Presenter for Certificate Manager.
 */
public class CertificateManagementPresenter extends BasicPresenter
{

  /**
   * Interface for the Certificate Management Display Components.
   */
  public interface Display extends IDisplay
  {
    /**
     * Provides the main Ui Composite.
     * 
     * @return returns the main composite
     */
    public Composite getMainArea ();

    /**
     * Provides the internal Certificatestore Ui Composite.
     * 
     * @return internal certificate store composite
     */
    public Composite getInternalCertificateArea ();

    /**
     * Provides the external Certificatestore Ui Composite.
     * 
     * @return external certificate store composite
     */
    public Composite getExternalCertificateArea ();

    /**
     * Provides the Certificateviewer Ui composite.
     * 
     * @return certificate viewer composite
     */
    public Composite getCertificateViewerArea ();
  }

  /**
   * Reassigned in bind, first to the internal-store presenter and then to the external-store one,
   * so after bind it refers only to the presenter created second.
   */
  protected CertificateStorePresenter certificateStorePresenter;
  /**
   * One viewer shared by both store presenters; bind creates it first so it can be handed to them.
   */
  protected CertificateViewerPresenter certificateViewerPresenter;

  /**
   * Constructor.
   * 
   * @param display
   *          display ui component
   */
  public CertificateManagementPresenter (IDisplay display)
  {
    super (display);
  }

  @Override
  public void cleanUpGUI ()
  {
    // getMainArea returns null until the view's init has run, hence the check; disposing the main
    // area also disposes every composite and sash built under it.
    Composite composite = ((Display) display).getMainArea ();
    if (composite != null)
    {
      composite.dispose ();
    }
  }

  @Override
  protected void bind ()
  {
    // Runs from BasicPresenter.go right after display.init, so the area composites already exist
    // here.
    final Composite certificateViewerArea = ((Display) display).getCertificateViewerArea ();
    certificateViewerPresenter = new CertificateViewerPresenter (new CertificateViewerView ());
    certificateViewerPresenter.go (certificateViewerArea);
    // Recomputes the area's layout now that go has added the viewer's widgets to it.
    certificateViewerArea.layout ();

    // Wire the internal CertificateStore
    final Composite internalCertificateArea = ((Display) display).getInternalCertificateArea ();
    certificateStorePresenter = new CertificateStorePresenter (new CertificateStoreView ());
    certificateStorePresenter.setSelectedCategory (
        Messages.CCECertificateManagerConfig_3, true);

    // Holds only the PKI certificate store name from the main configuration; the same set instance
    // is passed to both store presenters.
    HashSet<String> categoryFilter = new HashSet<String> ();
    categoryFilter.add (CCEConfig.CCEMAINCONFIG.getPKICertStoreName ());

    certificateStorePresenter.setCategoryFilter (categoryFilter);
    certificateStorePresenter.setCertificateViewerPresenter (certificateViewerPresenter);
    // go initialises the store view inside the internal area and then runs this presenter's own
    // bind; the action provider, skip filter and root model are set only after that.
    certificateStorePresenter.go (internalCertificateArea);
    certificateStorePresenter
        .setActionProvider (new FullCertificateStoreActionProvider ());
    certificateStorePresenter.getContentProvier ().addSkipFilter (new SkipSingleCertStoreFilter ());
    // Both store presenters get their root model from the application controller through the same
    // call with false.
    certificateStorePresenter.setRootModel (AppController.getInstance ()
        .getCertificateStoreModels (false));
    internalCertificateArea.layout ();

    // Wire the external Certificate Store
    final Composite externalCertificateArea = ((Display) display).getExternalCertificateArea ();
    // Repeats the internal-area steps with a different selected category; the new instance
    // replaces the previous one in the field.
    certificateStorePresenter = new CertificateStorePresenter (new CertificateStoreView ());
    certificateStorePresenter.setSelectedCategory (
        Messages.CCECertificateManagerConfig_4, true);
    certificateStorePresenter.setCategoryFilter (categoryFilter);
    certificateStorePresenter.setCertificateViewerPresenter (certificateViewerPresenter);
    certificateStorePresenter.go (externalCertificateArea);
    certificateStorePresenter
        .setActionProvider (new FullCertificateStoreActionProvider ());
    certificateStorePresenter.getContentProvier ().addSkipFilter (new SkipSingleCertStoreFilter ());
    certificateStorePresenter.setRootModel (AppController.getInstance ()
        .getCertificateStoreModels (false));
    externalCertificateArea.layout ();
  }

}
