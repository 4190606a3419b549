package at.asit.cce.gui.presenter.managers.certstore.presenter;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.certstore.contentprovider.CertificateStoreContentProvider;
import at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore.WizardContainerCertificateStoreActionProvider;
import at.asit.cce.gui.presenter.managers.common.dragdrop.drag.CertificateTransferListener;
import at.asit.cce.gui.presenter.managers.common.dragdrop.drop.CertificateStoreViewerDropAdapter;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransfer;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.EmptyROCertStoreFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeParentsWithoutChildrenFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.IModelFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.KeepCertStoreByCategoryFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.KeepCertStoreByNameFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SearchCNCertificateFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipModelByNameFilter;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter;

import java.util.HashSet;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Presenter for the certificate store manager.
 */
public class CertificateStorePresenter extends BasicManagerPresenter implements IPresenter, ISelectionChangedListener {
  /**
   * @see at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter.IManagerDisplay
   */
    public static interface Display extends BasicManagerPresenter.IManagerDisplay {
    /**
     * @return the filterCombo.
     */
    Combo getFilterCombo();

    /**
     * @return The searchField
     */
    Text getSearchField();
  }

  /** The mode. */
  protected int mode;

  /** The certificate viewer presenter. */
  protected CertificateViewerPresenter certificateViewerPresenter;

  /** The parent composite. */
  public static Composite parentComposite;

  /** The initialized. */
  protected boolean initialized;

  /** The current mode filter. */
  protected IModelFilter currentModelFilter;

  /** The current skip filter. */
  protected IModelFilter currentSkipFilter;

  /** The current SearchCertificateFilter. */
  protected IModelFilter currentSearchCertificateFilter;

  /** The current Exclude Group Filter. */
  protected IModelFilter currentExcludeGroupFilter;

  /** The search field. */
  protected Text searchField;

  /** The sleep thread. */
  protected SleepThread sleepThread = new SleepThread(1000);

  /**
   * A set of all available categories.
   */
  protected HashSet<String> categories = new HashSet<>();

  /**
   * The category to filter for.
   */
  protected String category;

  /**
   * Flag if other categories than the set one can be selected.
   */
  boolean showOtherCategories = true;

  /**
   * A set of all categories that should not be contained in the category selection box.
   */
  protected HashSet<String> categoryFilter = new HashSet<>();

  /**
   * Sets select the category.
   * @param category the category to select.
   * @param showOtherCategories flag if other categories can be selected.
   */
  public void setSelectedCategory(final String category, final boolean showOtherCategories) {
    this.category = category;
    this.showOtherCategories = showOtherCategories;
  }

  /**
   * Sets the categories that shall be removed from the combo box.
   *
   * @param filter the categories to filter.
   */
  public void setCategoryFilter(final HashSet<String> filter) {
    this.categoryFilter = filter;
  }

  /** The instance. */
  protected CertificateStorePresenter instance = this;

  /** The cell modifier. */
  protected CellModifier cellModifier;

  /** The last selection. */
  protected Object lastSelection;

  /**
   * Instantiates a new certificate store presenter.
   *
   * @param display the display
   */
  public CertificateStorePresenter(final Display display) {
    super(display);
  }

  @Override
  protected void bind() {
    logger.debug("Initializing configuration"); //$NON-NLS-1$
    // The action provider is created only when none is set yet, so one assigned before bind() is
    // kept.
    this.configuration = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig();
    /*
     * content provider
     */
    this.contentProvider = new CertificateStoreContentProvider();
    /*
     * action provider
     */
    if (this.actionProvider == null) {
      this.actionProvider = new WizardContainerCertificateStoreActionProvider();
    }
    /*
     * bind all that interface necessary to show a tree
     */
    super.bind();

    /*
     * add editing ability
     */
    this.cellModifier = new CellModifier(this);
    // Editing, drag and drop are attached after super.bind(). Drag and drop accept only
    // CertificateTransfer data, as a copy or a move.
    this.treeViewer.setCellModifier(this.cellModifier);

    /*
     * add drag and drop support.
     */
    this.treeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
        new Transfer[] {CertificateTransfer.getInstance()}, new CertificateTransferListener(this));

    this.treeViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE,
        new Transfer[] {CertificateTransfer.getInstance()}, new CertificateStoreViewerDropAdapter(this));

    /*
     * Add selection listener to combo
     */
    Combo filterCombo = ((Display)this.display).getFilterCombo();
    // The anonymous listeners go through the instance field, because inside them this refers to
    // the listener, not to the presenter.
    filterCombo.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        Combo combo = (Combo) e.getSource();
        instance.updateSlection(combo);
      }

      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {
        // do nothing
      }
    });
    /*
     *  Add selection listener to search text field
     */
    this.searchField = ((Display)this.display).getSearchField();
    this.searchField.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent modifyEvent) {
        String searchTextString = instance.searchField.getText();

        // Process if needed a external search for remote certificate stores
        String externalSearchString = searchTextString;
        // Search text shorter than five characters is passed to the external search as null. For
        // example, "abcd" becomes null, while "abcde" is sent as typed. The local filter below
        // always uses the full text.
        if (externalSearchString.length() < 5) {
          externalSearchString = null;
        }

        // check if an external search is needed for any of the stores
        Object []fss = instance.contentProvider.getChildren(instance.contentProvider.getContent());
        boolean externalSearch = false;
        for (Object p : fss) {
          CertificateStoreModel fs = (CertificateStoreModel) p;
          if (Messages.CCECertificateManagerConfig_4.equals(fs.getCertificateStore().getConfiguration().getCategory())) {
            externalSearch = true;
          }
        }

        if (externalSearch) { // execute the external search
          // sleep a fixed amount of time before launching a search
          if (!instance.sleepThread.isAlive()) {
            instance.sleepThread = new SleepThread(1000);
            instance.sleepThread.setSearchQuery(externalSearchString);
            instance.sleepThread.start();
          } else {
            instance.sleepThread.setSearchQuery(externalSearchString);
            instance.sleepThread.interrupt();
          }
        }

        // Process a local search
        HashSet<IModelFilter> modelFilters = instance.contentProvider.getModelFilters();

        // Non-empty text replaces the previous search filter with a new SearchCNCertificateFilter.
        // The filter that hides parents without children is added once and stays until the text is
        // cleared.
        if (searchTextString.length() > 0) {
          // The old filter instance is removed first, so only one search filter is active at a
          // time.
          modelFilters.remove(instance.currentSearchCertificateFilter);

          IModelFilter searchCertificateFilter = new SearchCNCertificateFilter(searchTextString);
          modelFilters.add(searchCertificateFilter);
          instance.currentSearchCertificateFilter = searchCertificateFilter;

          instance.refreshGUI(); // refresh GUI => redraw the table/tree

          if (instance.currentExcludeGroupFilter == null) {
            IModelFilter excludeParentsWithoutChildren = new ExcludeParentsWithoutChildrenFilter(instance.contentProvider);
            modelFilters.add(excludeParentsWithoutChildren);
            instance.refreshGUI();
            instance.currentExcludeGroupFilter = excludeParentsWithoutChildren;
          }

        } else {
          // Both references may be null here, which HashSet.remove() accepts. They are reset after
          // the refresh so the next typed text adds fresh filters.
          modelFilters.remove(instance.currentSearchCertificateFilter);
          modelFilters.remove(instance.currentExcludeGroupFilter);

          instance.refreshGUI(); // refresh GUI => redraw the table/tree

          instance.currentSearchCertificateFilter = null;
          instance.currentExcludeGroupFilter = null;
        }
      }
    });

    /*
     * Add the empty certstore filter
     */
    this.contentProvider.addModelFilter(new EmptyROCertStoreFilter());
  }

  /**
   * Update the category selection.
   *
   * @param combo the selection box
   */
  protected void updateSlection(final Combo combo) {
    // The separator row leaves all filters unchanged.
    String selected = combo.getText();

    // Do nothing if separator row was selected
    if ("--------------".equals(selected)) { //$NON-NLS-1$
      return;
    }

    // Remove all model and skip filters
    HashSet<IModelFilter> modelFilters = this.contentProvider.getModelFilters();
    HashSet<IModelFilter> skipFilters = this.contentProvider.getSkipFilters();
    // The previous model and skip filters are removed before new ones are added, so at most one of
    // each is active.
    if (this.currentModelFilter != null) {
      modelFilters.remove(this.currentModelFilter);
    }
    if (this.currentSkipFilter != null) {
      skipFilters.remove(this.currentSkipFilter);
    }
    // The Messages.CCECertificateManagerConfig_6 entry clears both filters and shows every store.
    if (Messages.CCECertificateManagerConfig_6.equals(selected)) {
      this.currentModelFilter = null;
      this.currentSkipFilter = null;
    } else {
      // Set new Model and skip filters
      // User can select category or cert store name
      if (this.categories.contains(selected)) {
        this.currentModelFilter = new KeepCertStoreByCategoryFilter(selected);
      } else {
        this.currentModelFilter = new KeepCertStoreByNameFilter(selected);
        this.currentSkipFilter = new SkipModelByNameFilter(
            selected, CertificateStoreModel.class, CertificateStoreRootModel.class);
        skipFilters.add(this.currentSkipFilter);
      }
      modelFilters.add(this.currentModelFilter);
    }
    // refresh the tree
    refresh(this.contentProvider.getContent());
    setExpandedState(this.contentProvider.getContent());
  }

  /**
   * Update certificate store selector.
   */
  protected void updateCertStoreSelector() {
    Combo combo = ((Display)this.display).getFilterCombo();

    BasicModel root = this.contentProvider.getContent();
    Vector<BasicModel> certStores = root.getChildren();

    // Categories listed in categoryFilter are left out. Every other category is added once, in the
    // order the stores appear.
    this.categories = new HashSet<>();

    for (BasicModel basicModel : certStores) {
      CertificateStoreModel certificateStoreModel = (CertificateStoreModel) basicModel;
      String category = certificateStoreModel.getCertificateStore().getConfiguration().getCategory();
      if (!this.categoryFilter.contains(category)) {
        if (!this.categories.contains(category)) {
          this.categories.add(category);
          combo.add(category);
        }
      }
    }

    // Select the configured category, otherwise the local one, otherwise the first entry
    int localIndex = -1;
    int selectionIndex = -1;
    String [] items = combo.getItems();
    for (int i = 0; i < items.length; i++) {
      if (Messages.CCECertificateManagerConfig_3.equals(items[i])) {
        localIndex = i;
      }
      if (items[i].equals(this.category)) {
        selectionIndex = i;
      }
    }
    if (selectionIndex >= 0) {
      combo.select(selectionIndex);
      // The combo is locked only when the configured category was found and showOtherCategories is
      // false.
      if (!this.showOtherCategories) {
        // Do not allow to select a different category
        combo.setEnabled(false);
      }
    } else if (localIndex >= 0) {
      combo.select(localIndex);
    } else {
      combo.select(0);
    }
    // The filter for the chosen entry is applied at once, without waiting for a selection event.
    updateSlection(combo);
  }

  @Override
  protected void handleSelectedObjects(final Vector<BasicModel> selectedObjects) {
    super.handleSelectedObjects(selectedObjects);

    // Details are shown only when a viewer presenter is attached. The request is published as a
    // command event on the EventBus.
    if (this.certificateViewerPresenter != null) {
      ShowCertificateDetailsCommand showCertificateDetailsCommand = new ShowCertificateDetailsCommand();
      showCertificateDetailsCommand.setManagerPresenter(this);
      showCertificateDetailsCommand.setRelevantObjects(selectedObjects);
      showCertificateDetailsCommand.setCertificateViewerPresenter(this.certificateViewerPresenter);
      CommandEvent commandEvent = new CommandEvent();
      commandEvent.command = showCertificateDetailsCommand;
      EventBus.publishEvent(commandEvent);
    }
  }

  @Override
  public void cleanUpGUI() {
    // do nothing
  }

  /**
   * Gets the certificate viewer presenter.
   *
   * @return the certificate viewer presenter
   */
  public CertificateViewerPresenter getCertificateViewerPresenter() {
    return this.certificateViewerPresenter;
  }

  /**
   * Sets the certificate viewer presenter.
   *
   * @param certificateViewerPresenter the new certificate viewer presenter
   */
  public void setCertificateViewerPresenter(final CertificateViewerPresenter certificateViewerPresenter) {
    this.certificateViewerPresenter = certificateViewerPresenter;
  }

  @Override
  public void init() {
    super.init();
  }

  @Override
  public void setRootModel(BasicModel basicModel) {
    // The selector is rebuilt after the base class stores the model, because it reads the stores
    // from the content root.
    super.setRootModel(basicModel);

    // update the combo box after we set a model
    updateCertStoreSelector();
  }
}
