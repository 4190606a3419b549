package at.asit.cce.gui.presenter.managers.common.actions;

import org.eclipse.jface.action.Action;

/**
 * Encapsulates a seperator for the context menu of a tree view, therefore there is no content needed.
 */
public class MenuSeperatorAction extends Action {

}
