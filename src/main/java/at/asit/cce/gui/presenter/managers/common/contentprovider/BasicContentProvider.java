package at.asit.cce.gui.presenter.managers.common.contentprovider;

import at.asit.cce.gui.configuration.SecurityManagerConfiguration;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.IModelFilter;

import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.Viewer;

/**
 * The Class BasicContentProvider is providing the basics for the contentprovider
 * <p>
 * This class declares basic variables and provides basic methods of an
 * IViewContentProvider.
 * <\p>
 */
public abstract class BasicContentProvider implements IViewContentProvider {

	/**
	 * with treeContent the class has access to a BasicModel which can be used
	 * for calling all its capsulated methods
	 */
	protected BasicModel treeContent;

	/**
	 * The securityManagerConfiguration handles all security config data
	 */
	protected SecurityManagerConfiguration securityManagerConfiguration;

	/**
	 * The instance of the logger to show or write debug messages.
	 * */
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * The modelFilters
	 * @see IModelFilter
	 */
	protected HashSet<IModelFilter> modelFilters = new HashSet<IModelFilter>();

	/**
	 * The skipFilters
	 * @see IModelFilter
	 */
	protected HashSet<IModelFilter> skipFilters = new HashSet<IModelFilter>();	
	
	/**
	 * the boolean initialized is set true or false, depending on, if the
	 * contentprovider has been already initialized
	 * */
	protected boolean initialized = false;

	/**
	 * A basic get method for the securityManagerConfiguration variable
	 * <\p>@return SecurityManagerConfiguration with the assigned value of the securityManagerConfiguration-variable
	 */
	public SecurityManagerConfiguration getConfiguration() {
		return securityManagerConfiguration;
	}

	/**
	 * A basic get method for the treeContent variable
	 * <\p>@return BasicModel with the assigned value of the treeContent-variable
	 */
	public BasicModel getContent(){
		return treeContent;
	}	
	
	/**
	 * A basic set method for the treeContent variable
	 * @param basicModel New content can be given to the treeContent-variable 
	 */
	public void setContent(BasicModel basicModel){
		this.treeContent = basicModel; 
	}	
	
	/**
	 * A basic set method for the securityManagerConfiguration variable
	 * @param securitymanagerconfiguration New value can be given to the securitymanagerconfiguration-variable 
	 */
	public void setConfiguration(SecurityManagerConfiguration securityManagerConfiguration){
		this.securityManagerConfiguration = securityManagerConfiguration;		
	}	
	
	/**
	 * isModelAccepted checks if the model is accepted in the model and skip filters.
	 * <\p>@return true if the model is accepted and false if not
	 * @see IModelFilter
	 */
	public boolean isModelAccepted(BasicModel model) {
		// Both filter sets must accept the model. Empty sets accept everything.
		if (applyModelFilters(model) && applySkipFilters(model)) {
			return true;
		} else
			return false;
	}

	/**
	 * Apply model filters to a BasicModel
	 * <\p>@return true if the model is accepted by all filters, otherwise false.
	 * @see IModelFilter
	 */
	protected boolean applyModelFilters(BasicModel child) {
		// An empty set accepts every model. HashSet order is unspecified, and the first rejecting
		// filter ends the check.
		for (IModelFilter modelFilter : modelFilters) {
			if (!modelFilter.accept(child)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Apply skip filters to a BasicModel
	 * <\p>@return ture  if the model is accepted by all filters, otherwise false.
	 * @see IModelFilter
	 */
	protected boolean applySkipFilters(BasicModel child) {
		// Same rule as the model filters: empty accepts, and the first rejection wins.
		for (IModelFilter skipFilter : skipFilters) {
			if (!skipFilter.accept(child)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns an array of all children of the element.
	 * The contentprovider uses this method to find all children of a BasicModel, which he can keep for
	 * furtherly finding the children of them new children if expanded
	 * <\p>@See BasicModell.getChildred
	 * @return . the children as array, empty if the element is no BasicModel
	 */
	public Object[] getChildren(Object parentElement) {
		// A child rejected by a model filter is dropped with its whole subtree. A child rejected
		// only by a skip filter is replaced by its own filtered children, recursively. Example: A
		// has B and C, B is skipped and has D and E, E is model-rejected; A's children become D
		// and C.
		if (parentElement instanceof BasicModel) {
			Vector<BasicModel> children = ((BasicModel) parentElement)
					.getChildren();
			Vector<BasicModel> filteredChildren = new Vector();
			for (BasicModel child : children) {
				boolean accepted;
				accepted = applyModelFilters(child);
				if (accepted) {
					accepted = applySkipFilters(child);
					if (accepted) {
						filteredChildren.add(child);
					} else {
						// If the child is skipped, add the children of the skipped
						// child instead
						Object[] grandChildren = getChildren(child);
						for (Object myGrandChild: grandChildren) {
							// getChildren only ever returns BasicModel entries, so this cast
							// holds.
							filteredChildren.add((BasicModel) myGrandChild);
						}
					}
				}
			}
			return filteredChildren.toArray();
		}
		else
			return new Object[0];

	}

	/**
	 * Returns the parent for the given element
	 * <\p>@param
	 * @See BasicModell.getParent
	 * @return .the parent model or null if the element is no BasicModel
	 */	
	public Object getParent(Object element) {
		if (element instanceof BasicModel) {
			// Returns the model's real parent, which may be a skipped model not shown in the tree.
			return ((BasicModel) element).getParent();
		}
		return null;
	}

	/**
	 * @return . true if the element has children otherwise false
	 */
	public boolean hasChildren(Object element) {
		// Runs the full filtering, including recursion into skipped children. An element whose
		// children are all rejected, or skipped with no accepted descendants, reports no children.
		if (getChildren(element).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Returns the filtered children of the given element as the top-level elements.
	 */
	public Object[] getElements(Object element) {

		// The top-level elements are the filtered children of the input, so the input model itself
		// is never shown.
		return getChildren(element);
	}

	public void dispose() {
	}

	/**
	 * Notifies this content provider that the given viewer's input has been switched to a different element.
	 */
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {

	}

	/**
	 * A basic method for adding a new filter
	 */
	public void addModelFilter(IModelFilter modelFilter) {
		modelFilters.add(modelFilter);
	}

	/**
	 * A basic method for adding a new skipfilter
	 */
	public void addSkipFilter(IModelFilter skipFilter) {
		skipFilters.add(skipFilter);
	}

	/**
	 * A basic set method for modelfilters
	 * <\p>@param modelFilters New filters can be given to the Hashset 
	 */
	public void setModelFilters(HashSet<IModelFilter> modelFilters) {
		// A null argument becomes an empty set, which accepts every model. A non-null set is kept
		// by reference, so later changes by the caller affect filtering.
		if (modelFilters == null) {
			this.modelFilters = new HashSet<IModelFilter>();
		} else {
			this.modelFilters = modelFilters;
		}
	}

	/**
	 * A basic set method for skipfilters
	 * <\p>@param skipFilters New filters can be given to the Hashset
	 */
	public void setSkipFilters(HashSet<IModelFilter> skipFilters) {
		// A null argument becomes an empty set, so nothing is skipped. A non-null set is kept by
		// reference.
		if (skipFilters == null) {
			this.skipFilters = new HashSet<IModelFilter>();
		} else {
			this.skipFilters = skipFilters;
		}
	}
	/**
	 * A basic get method for modelFilter
	 * <\p>@return modelFilter 
	 */
	
	public HashSet<IModelFilter> getModelFilters() {
		// Returns the live set; adding to it changes filtering immediately.
		return modelFilters;
	}
	/**
	 * A basic get method for skipfilter
	 * <\p>@return skipFilter 
	 */	
	public HashSet<IModelFilter> getSkipFilters() {
		return skipFilters;
	}

}
