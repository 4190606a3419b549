/*
 * Wizard page where the user builds the content of a new container and which, the first time the
 * wizard asks for the next page, creates the containers and hands them on to the certificate
 * selection page. createControl sets up the display and then bind, which configures a
 * ContainerPresenter inside the display's content composite. ContainerContentChangedEvent arrives
 * through handleCCEEvent and switches page completion on or off. getNextPage runs createContainer
 * once: one published command fills this page's presenter from the sources, and a second publishes
 * copies of the resulting root children into the next page's container presenter. setWizard must
 * be called before go, and the next page must be a CertificateSelectionPagePresenter, because
 * createContainer casts it to that type.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.contentpages;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddContainerCommand;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.controller.events.CCEEventListener;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.ContainerContentChangedEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.ICCEEvent;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.actionprovider.container.WizardEncryptContainerActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeCertStoreFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipContentFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipSingleContainerFilter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerView;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionPresenter;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The ContainerContentPresenterPage presenter (view: ContainerContentPageView)
 * 	allows the user to select files or folders for adding to a container
 * 
 *
 */
public class ContainerContentPresenterPage extends WizardPage implements
    IPresenter, CCEEventListener {
  /**
   * Displays for WizardPage
   */
  public interface Display extends IDisplay {
    /**
     * @return delete files button
     */
    Button getDeleteFilesButton();

    /** @return the composite holding the container content */
    Composite getContainerContentComposite();

    /**
     * Returns the composite that bind installs as this page's control.
     */
    Composite getControlComposite();

  }

  /**
   * Assigned by setWizard(Wizard); go adds the page to it and getWizard returns it.
   */
  protected Wizard wizard;
  protected Display display;
  protected Composite parent;
  protected String title;
  protected String description;

  /**
   * Starts as an empty vector; the setter replaces the reference rather than copying the given
   * vector.
   */
  protected Vector<DecryptedContainerModel> decryptedContainerModels;
  /**
   * Set on the first createContainer call and never reset in this class, so later getNextPage
   * calls skip building containers.
   */
  protected boolean initialized;

  protected SecurityDevicePresenter securityDevicePresenter;
  protected ContainerPresenter containerContentPresenter;
  protected ContainerPresenter containerCertificatePresenter;
  protected CertificateStorePresenter cceCertificatePresenter;
  protected CertificateSelectionPresenter certificateSelectionPresenter;

  /**
   * Handed to AddFilesToContainerCommand at the first getNextPage call, so it must be set before
   * then.
   */
  protected Vector<File> sources;

  protected ToolItem addFilesButton;
  protected ToolItem addDirectoriesButton;

  /**
   * Holds the emptiness reported by the most recent ContainerContentChangedEvent.
   */
  protected boolean containerEmpty;

  @Override
  public void handleCCEEvent(ICCEEvent cceEvent) {
    // Other event types are ignored; completion simply mirrors emptiness, so an event reporting
    // one item enables Next and one reporting none disables it.
    if (cceEvent instanceof ContainerContentChangedEvent) {
      this.containerEmpty = ((ContainerContentChangedEvent) cceEvent)
          .isContainerEmpty();

      if (!this.containerEmpty) {
        // only enable button if there is at least one item in container
        this.setPageComplete(true);
      } else {
        this.setPageComplete(false);
      }
    }
  }

  /**
   * Constructor for ContainerContentPresenterPage.
   *
   * @param pageName
   *          the name of the page
   */
  public ContainerContentPresenterPage(IDisplay display, String pageName,
      String title, String description) {
    super(pageName);
    // The display must be a ContainerContentPageView; any other IDisplay throws ClassCastException
    // here.
    this.display = (ContainerContentPageView) display;
    this.title = title;
    this.description = description;

    this.decryptedContainerModels = new Vector<DecryptedContainerModel>();

    this.initialized = false;
  }

  @Override
  public void cleanUpGUI() {
  }

  @Override
  public void go(Composite container) {
    this.setTitle(this.title);
    this.setDescription(this.description);
    // The page starts complete, before any ContainerContentChangedEvent has reported the
    // container's state.
    this.setPageComplete(true);
    // Needs the wizard field set through setWizard, otherwise this call throws
    // NullPointerException.
    this.wizard.addPage(this);
  }

  protected void bind() {
    final Composite containerContentComposite = this.display
        .getContainerContentComposite();
    // The presenter is attached to the composite first; its action provider, filters and init call
    // follow in that order.
    this.containerContentPresenter = new ContainerPresenter(new ContainerView(
        true));
    this.containerContentPresenter.setEnableDoubleClickForEdit(false);
    this.containerContentPresenter.setContentPresenter(true);
    this.containerContentPresenter.go(containerContentComposite);

    this.containerContentPresenter
        .setActionProvider(new WizardEncryptContainerActionProvider());
    // All filters are registered before init is called.
    this.containerContentPresenter.getContentProvier().addModelFilter(
        new ExcludeCertStoreFilter());
    this.containerContentPresenter.getContentProvier().addSkipFilter(
        new SkipSingleContainerFilter());
    this.containerContentPresenter.getContentProvier().addSkipFilter(
        new SkipContentFilter());

    this.containerContentPresenter.init();

    // The page's control is the display's control composite, not the parent passed to
    // createControl.
    this.setControl(this.display.getControlComposite());

    // The shell is resized to 800 by 480 every time bind runs.
    this.getShell().setSize(800, 480);
  }

  /**
   * Runs once per page instance; the first publish builds the containers in this page's presenter,
   * the second copies them into the next page's presenter and refreshes it.
   */
  protected void createContainer() {
    if (!this.initialized) {
      // important if use finish button and getnextpage is run twice 
      this.initialized = true;
      Logger logger = Logger.getLogger(this.getClass());

      logger.debug("Createcontainer: begin");

      // Interplay of two commands to create container

      Vector<ICommand> commandChain = new Vector<ICommand>();

      // Only this command is published; the AddFilesToContainerCommand reaches it through the
      // command chain vector that both commands share.
      AddContainerCommand addNewContainerCommand = new AddContainerCommand();
      addNewContainerCommand.setManagerPresenter(this.containerContentPresenter);

      // pass certficateStorePresenter
      CertificateStorePresenter certificateStorePresenter = ((CertificateSelectionPagePresenter) this
          .getNextPage()).getCertificateSelectionPresenter()
          .getCertificateStorePresenter();
      // The store presenter comes from the next page, so getNextPage must already return a
      // CertificateSelectionPagePresenter at this point.
      addNewContainerCommand
          .setCertificateStorePresenter(certificateStorePresenter);

      addNewContainerCommand.setCommandChain(commandChain);

      // create AddFilesToContainer command add it to the command chain
      AddFilesToContainerCommand addFilesToContainerCommand = new AddFilesToContainerCommand();
      addFilesToContainerCommand
          .setManagerPresenter(this.containerContentPresenter);
      addFilesToContainerCommand.setSources(this.sources);
      addFilesToContainerCommand.setCommandChain(commandChain);
      // The same vector object was given to both commands, so adding here is visible through each
      // of them.
      commandChain.add(addFilesToContainerCommand);

      CommandEvent commandEvent = new CommandEvent();
      commandEvent.command = addNewContainerCommand;
      // The root children are read right after this call, so the container command's results must
      // be in the model by the time publishEvent returns.
      EventBus.publishEvent(commandEvent);

      // copy containerModel: now again containers with Files

      Vector<EncryptionContainerModel> preparedEncryptionContainerModels = new Vector<EncryptionContainerModel>();
      logger.debug("Createcontainer: containerContentPresenter");
      // Each root child is cast to EncryptionContainerModel; a child of any other model type
      // throws ClassCastException.
      for (BasicModel basicModel : this.containerContentPresenter
          .getRootModel().getChildren()) {
        preparedEncryptionContainerModels
            .add((EncryptionContainerModel) basicModel);

        logger.debug(" Createcontainer model:  " + basicModel.getName()
            + " / " + basicModel.toString() + " // "
            + ((EncryptionContainerModel) basicModel).getName());
      }

      // A fresh command targets the next page's container presenter; the prepared vector holds the
      // same model objects taken from this page's root.
      addNewContainerCommand = new AddContainerCommand();
      addNewContainerCommand
          .setManagerPresenter(((CertificateSelectionPagePresenter) this
              .getNextPage()).getCertificateSelectionPresenter()
              .getContainerPresenter());
      addNewContainerCommand
          .setPreparedEncryptionContainerModels(preparedEncryptionContainerModels);

      commandEvent = new CommandEvent();
      commandEvent.command = addNewContainerCommand;
      EventBus.publishEvent(commandEvent);

      // Refreshes the next page's presenter, the one the second command was given.
      addNewContainerCommand.getManagerPresenter().refreshGUI();

    }
  }

  @Override
  public Wizard getWizard() {
    // Returns the field set by setWizard(Wizard).
    return this.wizard;
  }

  public void setWizard(Wizard wizard) {
    this.wizard = wizard;
  }

  @Override
  public void createControl(Composite parent) {
    // The display must create its widgets before bind asks it for composites.
    this.parent = parent;
    this.display.init(parent);
    this.bind();
  }

  /**
   * Calling this has a side effect: the first call creates the containers, even when the caller
   * only wants to inspect the next page.
   */
  @Override
  public IWizardPage getNextPage() {
    // Create the containers known in the next pages here
    this.createContainer();
    // add container to the CertificateSelection directly
    return super.getNextPage();
  }

  @Override
  public IWizardPage getPreviousPage() {
    // Returning null means this page offers no page to go back to.
    return null;
  }

  /**
   * @return the containerPresenter
   */
  public ContainerPresenter getContainerContentPresenter() {
    return this.containerContentPresenter;
  }

  /**
   * @return the certificateSelectionPresenter
   */
  public CertificateSelectionPresenter getCertificateSelectionPresenter() {
    return this.certificateSelectionPresenter;
  }

  /**
   * @return the containerModels
   */
  public Vector<DecryptedContainerModel> getDecryptedContainerModels() {
    return this.decryptedContainerModels;
  }

  /**
   * sets the container models
   * 
   * @param containerModels
   *          The containerModels to set.
   */
  public void setDecryptedContainerModels(
      Vector<DecryptedContainerModel> containerModels) {
    // Stores the given vector itself, without copying it.
    this.decryptedContainerModels = containerModels;
  }

  /**
   * @return the source paths
   */
  public Vector<File> getSources() {
    return this.sources;
  }

  /**
   * @param sourcePaths
   *          source paths
   */
  public void setSources(Vector<File> sourcePaths) {
    // Stores the given vector itself, so later changes to it show in getSources and in what
    // createContainer passes on.
    this.sources = sourcePaths;
  }

}
