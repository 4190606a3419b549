/*
 * Matches an action only when its runtime class is exactly the given class. Subclasses of that
 * class do not match, unlike with an instanceof test.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.common.filter;

import at.asit.cce.gui.presenter.managers.common.actionprovider.common.IActionFilter;

import org.eclipse.jface.action.Action;

public class ExactInstanceActionFilter implements IActionFilter {
	Class<? extends Action> instanceClass;
	
	public ExactInstanceActionFilter(Class<? extends Action> instanceClass) {
		this.instanceClass = instanceClass;
	}

	public boolean matches(Action action) {
		if(action.getClass() == instanceClass) {
			return true;			
		}
		return false;
	}
}
