/*
 * Base presenter for a manager tab that shows a BasicModel tree in a JFace TreeViewer, with a
 * context menu and toolbar rebuilt from an action provider on each selection change. bind() needs
 * contentProvider, actionProvider and configuration already set: it wires the viewer and
 * listeners, registers for UpdateGUIEvent on the EventBus and builds the menu, and unBind()
 * removes that registration. Expansion state is stored on the models and pushed to the viewer by
 * setExpandedState after refresh, refreshGUI, init and setRootModel. Expanding or collapsing
 * certificate nodes also commits a writable certificate store so the state is kept.
 */
package at.asit.cce.gui.presenter.managers.common.presenter;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.gui.configuration.SecurityManagerConfiguration;
import at.asit.cce.gui.controller.events.CCEEventListener;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.ICCEEvent;
import at.asit.cce.gui.controller.events.UpdateGUIEvent;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.managers.common.actionprovider.common.IActionProvider;
import at.asit.cce.gui.presenter.managers.common.actionprovider.common.filter.ExactInstanceActionFilter;
import at.asit.cce.gui.presenter.managers.common.actions.BasicAction;
import at.asit.cce.gui.presenter.managers.common.actions.MenuSeperatorAction;
import at.asit.cce.gui.presenter.managers.common.actions.RemoveAction;
import at.asit.cce.gui.presenter.managers.common.contentprovider.IViewContentProvider;
import at.asit.cce.gui.presenter.managers.common.labelprovider.LabelProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The basic presenter for all objects in the managers tab
 */
public abstract class BasicManagerPresenter extends BasicPresenter implements
		IManagerPresenter, ISelectionChangedListener, CCEEventListener {

	/**
	 * Supplies the tree content and root model, and decides in refresh whether a model is still
	 * shown.
	 */
	protected IViewContentProvider contentProvider;
	protected IBaseLabelProvider labelProvider;
	protected IMenuManager menuManager;
	protected IActionProvider actionProvider;

	protected SecurityManagerConfiguration configuration;
	/**
	 * Last selection event, kept so updateMenuAndToolbar can rebuild actions for the current
	 * selection when it is called from elsewhere.
	 */
	protected SelectionChangedEvent selectionChangedEvent;

	/**
	 * Assigned in bind(); most methods here dereference it, so they must run after bind.
	 */
	protected TreeViewer treeViewer;

	protected Rectangle oldBounds;
	/**
	 * Paints the image passed to drawImage onto the tree; created in bind.
	 */
	protected CustomPaintListener customPaintListener;

	protected BasicManagerPresenter basicManagerPresenter = this;

	/**
	 * The display interface for the basic manager presenter
	 * 
	 */
	public interface IManagerDisplay extends IDisplay {
		/**
		 * @return the TreeViewer
		 */
		public TreeViewer getTreeViewer();

		/**
		 * @return the toolbar
		 */
		public ToolBar getToolbar();
	}

	/**
	 * The basic constructor for this BasicManagerPresenter
	 * 
	 * @param display
	 *            The display this presenter will use
	 */
	public BasicManagerPresenter(IDisplay display) {
		super(display);
	}

	/**
	 * Returns the selected objects of the viewer that pass the given filter
	 */
	public Vector<BasicModel> getSelectedObjects(ISelectionFilter filter) {
		ISelection selection;
		selection = ((IManagerDisplay) display).getTreeViewer().getSelection();
		Vector<BasicModel> result = filter.filterSelection(selection);
		return result;
	}

	/**
	 * Sets the image to paint on the tree
	 * 
	 * @param image
	 *            the image, which should be painted
	 */
	public void drawImage(Image image) {
		// customPaintListener is created in bind(), so this must be called after it.
		customPaintListener.setImageToDraw(image);
	}

	public void handleCCEEvent(ICCEEvent o) {
		// Other event types are ignored. Each model in the event is refreshed together with its
		// parent, so a child that was added or removed also shows in the parent's list.
		if (o instanceof UpdateGUIEvent) {
			final UpdateGUIEvent event = (UpdateGUIEvent) o;
			final Vector<BasicModel> models2Update = event.getObjects2Update();
			for (BasicModel model2Update : models2Update) {
				// Stops once the tree widget is disposed, because SWT throws when a disposed
				// control is used.
				if (treeViewer.getControl().isDisposed()) {
					return;
				}
				// The expansion flags stored on the model are pushed to the viewer here and again
				// inside refresh.
				setExpandedState(model2Update);
				this.refresh(model2Update);
				if (model2Update.getParent() != null) {
					setExpandedState(model2Update.getParent());
					this.refresh(model2Update.getParent());
				}
			}

		}
	}

	protected void bind() {

		// The content provider gets the configuration before it is attached to the viewer.
		contentProvider.setConfiguration(configuration);

		treeViewer = ((IManagerDisplay) display).getTreeViewer();

		// Registers for GUI update events; unBind removes this registration.
		EventBus.registerEventListener(UpdateGUIEvent.class, this);

		treeViewer.setContentProvider(contentProvider);
		// The label provider is created here for this presenter and replaces any label provider
		// set earlier.
		labelProvider = new LabelProvider(this);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.addSelectionChangedListener(this);
		treeViewer.addTreeListener(new ITreeViewerListener() {

			public void treeExpanded(TreeExpansionEvent event) {
				logger.debug("Expanded branch is of type: "
						+ event.getElement().getClass().getName());
				if (event.getElement() instanceof BasicModel) {
					BasicModel expandedModel = (BasicModel) event.getElement();
					// Records the expansion on the model; the second argument lets the change
					// reach the underlying object, as with changeUnderlyingObject in
					// setExpandedState.
					expandedModel.setExpanded(true, true);

					// For certificate store and certificate nodes, the enclosing store is
					// committed. No commit happens for read-only stores or for nodes without a
					// store ancestor, because the instanceof check is false for those and for
					// null.
					if (expandedModel instanceof CertificateStoreModel  ||
						expandedModel instanceof CertificateModel ) {
						// store changed state in certificate store
						ROCertStore certStore = findCertificateStore(expandedModel);
						if (certStore instanceof RWCertStore) {
							try {
								((RWCertStore)certStore).commit();
							} catch (CertificateStoreException e) {
								// A failed commit is only logged; the tree keeps its new state.
								logger.error("Cannot commit certificate store changes", e);
							}
						}
					}
				}
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				logger.debug("Collpased branch is of type: "
						+ event.getElement().getClass().getName());
				if (event.getElement() instanceof BasicModel) {
					BasicModel collapsedModel = (BasicModel) event.getElement();
					// Same steps as treeExpanded, with the expanded flag set to false.
					collapsedModel.setExpanded(false, true);

					if (collapsedModel instanceof CertificateStoreModel  ||
						collapsedModel instanceof CertificateModel ) {
						// store changed state in certificate store
						ROCertStore certStore = findCertificateStore(collapsedModel);
						if (certStore instanceof RWCertStore) {
							try {
								((RWCertStore)certStore).commit();
							} catch (CertificateStoreException e) {
								logger.error("Cannot commit certificate store changes", e);
							}
						}
					}
				}
			}
		});

		treeViewer.getControl().addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent event) {
			}
			
			@Override
			public void keyPressed(KeyEvent event) {
				// Delete or Backspace runs the first action the provider returns for the
				// RemoveAction filter; when there is none, the key does nothing.
				if (event.keyCode == SWT.DEL ||
					event.keyCode == SWT.BS) {
					Vector<Action> removeActions = actionProvider.getActions(new ExactInstanceActionFilter(RemoveAction.class));
					if (removeActions.size() > 0) {
						removeActions.elementAt(0).run();
					}
				}
			}
		});

		// Sets up a single text cell editor bound to the one column property "Properties".
		TextCellEditor[] cellEditors = new TextCellEditor[1];
		cellEditors[0] = new TextCellEditor(treeViewer.getTree());
		treeViewer.setCellEditors(cellEditors);
		treeViewer.setColumnProperties(new String[] { "Properties" });

		treeViewer.addSelectionChangedListener(this);

		// The paint listener draws the image set by drawImage over the tree.
		customPaintListener = new CustomPaintListener(this);
		treeViewer.getTree().addPaintListener(customPaintListener);

		// Hands this presenter to the action provider and builds the context menu before the first
		// menu and toolbar update.
		initActionProvider();

		logger.debug("Initializing view manager");
		contentProvider.setConfiguration(configuration);

		updateMenuAndToolbar();
		logger.debug("Initializing manager... DONE");
	}

	private ROCertStore findCertificateStore(BasicModel model) {
		// Finds the enclosing CertificateStoreModel and returns its store, or null when none is
		// found.
		BasicModel storeModel = model.getParentWithParentInstance(CertificateStoreModel.class, true);
		return storeModel == null ? null
				: ((CertificateStoreModel) storeModel).getCertificateStore();
	}

	protected void initActionProvider() {
		logger.debug("Initializing ActionProvider");
		actionProvider.setManagerPresenter(this);

		logger.debug("Initializing MenuManager");
		// A previous menu manager is disposed, so repeated calls (from setActionProvider) do not
		// leave the old one in place.
		if (menuManager != null) {
			menuManager.dispose();
		}
		menuManager = new MenuManager();
		// Because the menu is emptied each time it is shown, the listener refills it from
		// updateMenuAndToolbar, so entries match the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				updateMenuAndToolbar();
			}
		});
		logger.debug("Initializing Context Menus");
		Menu menu = ((MenuManager) menuManager).createContextMenu(treeViewer
				.getControl());
		// Attaches the new context menu to the tree control.
		treeViewer.getControl().setMenu(menu);
	}

	/**
	 * This method is called each time the selection of the tree changes
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		if (event == null) {
			logger.info("SelectionChangedEvent is null");
		}
		logger.debug("Selection event: " + event.toString());
		// Stored before updateMenuAndToolbar, which reads it to choose the actions.
		this.selectionChangedEvent = event;

		updateMenuAndToolbar();

		// The casts assume a StructuredSelection of BasicModel elements, which subclasses receive
		// through handleSelectedObjects.
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();

		// fill the new vector with the selected objects
		Vector<BasicModel> objectVector = new Vector<BasicModel>();

		for (Object e : selection.toArray()) {
			objectVector.add((BasicModel) e);
		}

		handleSelectedObjects(objectVector);
	}

	@Override
	public void go(Composite parent) {
		super.go(parent);
		// Fills the menu and toolbar once the view exists; before any selection, default actions
		// are served.
		updateMenuAndToolbar();
	}

	/**
	 * This method may be overloaded to actually handle the selected objects.
	 * 
	 * @param objectVector
	 *            A vector containing the selected objects
	 */
	protected void handleSelectedObjects(Vector<BasicModel> objectVector) {
	}

	/**
	 * Rebuilds the context menu and toolbar from scratch, using the actions the provider returns
	 * for the current selection.
	 */
	public void updateMenuAndToolbar() {
		logger.debug("Evaluating SelectionChangedEvent");

		StructuredSelection selection = null;
		if (selectionChangedEvent != null) {
			selection = (StructuredSelection) selectionChangedEvent
					.getSelection();
			logger.debug("Selection was of type: "
					+ selection.getClass().getName());
			// An empty selection is treated like no selection, so the provider gets null and
			// serves default actions.
			if (selection.getFirstElement() == null) {
				selection = null;
				logger.debug("Nothing was selected!");
			} else {
				logger.debug("Selected element was of type: "
						+ selection.getFirstElement().getClass().getName());
			}
		} else {
			logger
					.debug("There is no object which can be selected, serving default actions!");
		}

		// Old entries are cleared first; without this, each call would append another copy of
		// every action.
		menuManager.removeAll();

		// remove all existing toolbar items from the toolbar
		ToolBar toolBar = ((IManagerDisplay) display).getToolbar();
		if (toolBar != null) {
			for (ToolItem toolItem : toolBar.getItems()) {
				toolItem.dispose();
			}
		}

		Vector<Action> actions = actionProvider.getActions(selection);

		for (Enumeration<Action> enumActions = actions.elements(); enumActions
				.hasMoreElements();) {
			final IAction action = enumActions.nextElement();
			// Separator actions become a menu separator rather than a menu item.
			if (action instanceof MenuSeperatorAction) {
				menuManager.add(new Separator());
			} else {
				menuManager.add(action);
			}

			// add an item to the toolbar if the action is a BasicAction
			if (action instanceof BasicAction) {
				if (toolBar != null) {
					final BasicAction basicAction = (BasicAction) action;
					final Image image = basicAction.getImage();
					final ToolItem toolItem = new ToolItem(toolBar, SWT.NONE);
					toolItem.setImage(image);
					toolItem.setToolTipText(basicAction.getText());

					toolItem.addSelectionListener(new SelectionListener() {
						public void widgetSelected(SelectionEvent arg0) {
							basicAction.run();
						}

						public void widgetDefaultSelected(SelectionEvent arg0) {
						}
					});
				}
			}
		}
		if (toolBar != null) {
			// When there are no actions, one disabled placeholder item is added to the toolbar.
			if (actions.size() == 0) {
				ToolItem item2Disable = new ToolItem(toolBar, SWT.NONE);
				item2Disable.setEnabled(false);
			}
			// Lays out the parent again so the new toolbar items are sized and shown.
			toolBar.getParent().layout(true, true);
		}
		// Forces the menu contributions to refresh after the rebuild.
		menuManager.updateAll(true);
	}

	/**
	 * Sets the expanded status of the model
	 * 
	 * @param model
	 *            the baisc model
	 */
	public void setExpandedState(Object model) {
		// Recursively copies each model's stored expanded flag into the viewer, walking the
		// children the content provider returns; the cast assumes every node is a BasicModel.
		BasicModel basicModel = (BasicModel) model;
		treeViewer.setExpandedState(model, basicModel.getExpanded());
		for (Object child : contentProvider.getChildren(model)) {
			setExpandedState(child);
		}
	}

	/**
	 * Sets the expanded status of the model
	 * 
	 * @param model
	 *            The model
	 * @param expanded
	 *            The indicator if the element is expanded
	 * @param changeUnderlyingObject
	 *            The indicator if the underlying object may also be changed. If
	 *            this parameter is set, the underlying object may be notified of
	 *            this change.
	 * @param recursive
	 *            Apply to the element and all subelements
	 */
	public void setExpandedState(BasicModel model, boolean expanded,
			boolean changeUnderlyingObject, boolean recursive) {
		TreeViewer myTreeViewer = ((IManagerDisplay) display)
				.getTreeViewer();
		// The model flag is always set, but the viewer is only changed when its state differs from
		// the request: if a node is already open and expanded is true, only the model is updated.
		boolean orgState = myTreeViewer.getExpandedState(model);
		model.setExpanded(expanded, changeUnderlyingObject);
		if (orgState != expanded) {
			myTreeViewer.setExpandedState(model, expanded);
		}
		if (recursive) {
			// Recursion follows the model's own children rather than the content provider's.
			for (BasicModel child : model.getChildren()) {
				setExpandedState(child, expanded, changeUnderlyingObject,
						recursive);
			}
		}
	}

	/**
	 * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#getRootModel()
	 */
	public BasicModel getRootModel() {
		return contentProvider.getContent();
	}

	/**
	 * Refreshes the gui and sets the expanded state for all underlying objects
	 */
	public void refreshGUI() {
		// Expansion is applied before the full refresh, then the whole shell is laid out again.
		setExpandedState(contentProvider.getContent());
		treeViewer.refresh(true);

		((IManagerDisplay) display).getTreeViewer().getControl().getShell()
				.layout(true, true);
	}

	/**
	 * Initializes the content provider and the root model for the manager
	 * presenter. This method may be overwritten.
	 */
	public void init() {
		// Must run after bind: fills the content provider, sets its root as the viewer input, then
		// applies expansion and refreshes.
		contentProvider.init();
		treeViewer.setInput(contentProvider.getContent());
		setExpandedState(contentProvider.getContent());
		refreshGUI();
	}

	public void setRootModel(BasicModel rootModel) {
		// The new root becomes both the viewer input and the content provider's content; expansion
		// is then applied and the menu and toolbar rebuilt.
		treeViewer.setInput(rootModel);

		contentProvider.setContent(rootModel);

		setExpandedState(contentProvider.getContent());
		updateMenuAndToolbar();
	}

	/**
	 * Returns the content provider for the manager presenter
	 * 
	 * @return the content provider for the manager presenter
	 */
	public IViewContentProvider getContentProvier() {
		return contentProvider;
	}

	public void setActionProvider(IActionProvider actionProvider) {
		// Rebuilds the context menu with the new provider; initActionProvider uses treeViewer, so
		// this must be called after bind.
		this.actionProvider = actionProvider;
		initActionProvider();
		updateMenuAndToolbar();
	}

	/**
	 * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#refresh(BasicModel)
	 */
	public synchronized void refresh(BasicModel model) {
		// check if widget is disposed
		if (treeViewer.getControl().isDisposed()) {
			return;
		}

		// A model the content provider no longer accepts triggers a full refreshGUI, since it may
		// have left the tree; otherwise only that subtree is refreshed and its expansion restored.
		boolean isAccepted = contentProvider.isModelAccepted(model);

		if (!isAccepted) {
			/*
			 * refresh complete gui if the model is no longer accepted by
			 * the content provider
			 */
			refreshGUI();
		} else {
			// The true argument also updates the labels of existing elements.
			treeViewer.refresh(model, true);

			setExpandedState(model);
		}
	}

	/**
	 * Gets the Tree Viewer
	 * 
	 * @return the tree viewer
	 */
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public void unBind() {
		// Call when the view goes away, so the EventBus no longer sends updates to this presenter.
		EventBus.removeEventListener(UpdateGUIEvent.class, this);
	}
}
