/*
 * A yes-or-no test on a single action, which selects the actions that a provider's filter query
 * returns.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.common;

import org.eclipse.jface.action.Action;

public interface IActionFilter {
	boolean matches(Action action);
}
