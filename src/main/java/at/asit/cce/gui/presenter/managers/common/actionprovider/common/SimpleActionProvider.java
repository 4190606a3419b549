/*
 * The base action provider keeps its actions in named groups inside a hashtable. Setting the
 * manager presenter calls defineActions, so subclasses fill the groups only once a presenter
 * exists. Filter queries scan every group, and addMultipleActions narrows a group list across a
 * selection with several elements.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.common;

import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class SimpleActionProvider implements IActionProvider {
	protected IManagerPresenter managerPresenter;
	/**
	 * Maps group names to action vectors. An action placed in several groups is returned once per
	 * group by the filter query, because that query does not remove duplicates.
	 */
	protected Hashtable<String, Vector<Action>> actions;
	protected Logger logger = Logger.getLogger(SimpleActionProvider.this
			.getClass().getName());

	protected StructuredSelection selection;

	public SimpleActionProvider() {
		actions = new Hashtable<String, Vector<Action>>();
	}

	protected abstract void defineActions();

	public abstract Vector<Action> getActions(StructuredSelection selection);

	public Vector<Action> getActions(IActionFilter filter) {
		Vector<Action> availableActions = new Vector<Action>();
		for (Vector<Action> actionVector : actions.values()) {
			for (Action action : actionVector) {
				if (filter.matches(action)) {
					availableActions.add(action);
				}
			}
		}
		return availableActions;
	}

	public IManagerPresenter getManagerPresenter() {
		return managerPresenter;
	}

	public void setManagerPresenter(IManagerPresenter managerPresenter) {
		this.managerPresenter = managerPresenter;
		// Subclasses build their actions with managerPresenter, so a provider has no actions until
		// this setter has run.
		this.defineActions();
	}

	/**
	 * If firstElement is true, returns a copy of newActions. Otherwise it keeps only those
	 * newActions that are already in availableActions, in newActions order. For example, available
	 * [A, B] and new [B, C] give [B].
	 */
	public Vector<Action> addMultipleActions(Vector<Action> availableActions,
			Vector<Action> newActions, boolean firstElement) {
		Vector<Action> newAvailableActions = new Vector<Action>();
		for (Action action : newActions) {
			if(firstElement) {
				newAvailableActions.add(action);
			} else {
				if(availableActions.contains(action)) {
					newAvailableActions.add(action);
				}				
			}
		}
		return newAvailableActions;
	}
}
