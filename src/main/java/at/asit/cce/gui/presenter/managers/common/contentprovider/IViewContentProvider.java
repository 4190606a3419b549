package at.asit.cce.gui.presenter.managers.common.contentprovider;

import at.asit.cce.gui.configuration.SecurityManagerConfiguration;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.IModelFilter;

import java.util.HashSet;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The Interface IViewContentProvider extends a contentprovider from eclipse by functionality.
 * <p>
 * This class extends a ITreeContentProvider by getter and setter methods and also with init()
 * <\p>@See ITreeContentProvider
 */
public interface IViewContentProvider extends ITreeContentProvider {

	/**
	 * The getter methode for treeContent
	 * <\p>@See BasicModell
	 * @return . BasicModel
	 */
	public BasicModel getContent();

	/**
	 * The setter methode for treeContent
	 * @param .BasicModel
	 */	
	public void setContent(BasicModel basicModel);

	/**
	 * A methode for SecurityManagerConfiguration for setting it
	 * @param securityManagerConfiguration the configuration to set
	 */	
	public void setConfiguration(
			SecurityManagerConfiguration securityManagerConfiguration);


	/**
	 * A methode for SecurityManagerConfiguration for getting it
	 * <\p>@return securityManagerConfiguration .SecurityManagerConfiguration
	 */		
	public SecurityManagerConfiguration getConfiguration();

	/**
	 * The init-methode inits the contentprovider and gets it ready for first use
	 */	
	public void init();

	/**
	 * The addModelFilter-methode adds a new model-filter
	 * @param filter: IModelFilter
	 */	
	public void addModelFilter(IModelFilter filter);
	
	/**
	 * The setModelFilters-methode sets given model-filters
	 * @param modelFilter: HashSet<IModelFilter>
	 */	
	public void setModelFilters(HashSet<IModelFilter> modelFilter);

	/**
	 * The getModelFilters-methode gets the current model-filter
	 * <\p>@return .modelFilters
	 */		
	public HashSet<IModelFilter> getModelFilters();	

	/**
	 * The isModalAccepted -method return true if the Model is accepted by the included model-filter
	 * @param BasicModel
	 * @return false if not accepted else true
	 */	
	public boolean isModelAccepted(BasicModel model);

	/**
	 * The addSkipFilter -methode adds a new skipfilter
	 * @param skipFilter
	 */		
	public void addSkipFilter(IModelFilter skipFilter);
	
	/**
	 * The setSkipFilters -methode sets a HashSet of skipfilters
	 * @param HashSet<IModelFilter>
	 */	
	public void setSkipFilters(HashSet<IModelFilter> skipFilter);
	
	/**
	 * The getSkipFilters -methode returns the current skipFilter
	 * <\p>@return .skipFilter
	 */	
	public HashSet<IModelFilter> getSkipFilters();

}
