/*
 * Declares what an action provider must do: hold the manager presenter it serves, and return its
 * actions either for a selection or for those that match a filter.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.common;

import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public interface IActionProvider {

	void setManagerPresenter(IManagerPresenter managerPresenter);

	IManagerPresenter getManagerPresenter();

	Vector<Action> getActions(StructuredSelection selection);

	Vector<Action> getActions(IActionFilter filter);
}
