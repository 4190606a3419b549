package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;

import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Starts in-place editing of one element in the manager's tree view.
 */
public class EditElementAction extends BasicAction {

    /**
     * Creates a new EditElementAction, which enables to edit an element in the tree view of the manager.
     *
     * @param managerPresenter the related manager presenter
     * @param title            the description of the action
     */
    public EditElementAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);

        this.image = ImageProvider.getInstance().getImage("edit"); //$NON-NLS-1$
        this.setMenuImage();
    }

    /**
     * Runs the action: The content of an object in the tree view (by given a selection) is made editable.
     */
    @Override
    public void run() {
        logger.debug("Action - Edit...: Called"); //$NON-NLS-1$

        ISelectionFilter selectionFilter = new AllSelectionFilter();
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        // Editing needs exactly one target. An empty or multiple selection returns before the
        // Finished log line.
        if ((selectedObjects.size() == 0) || (selectedObjects.size() > 1)) {
            return;
        }

        TreeViewer treeViewer = this.managerPresenter.getTreeViewer();
        // Column 0 is the first tree column, so only that cell becomes editable.
        treeViewer.editElement(selectedObjects.elementAt(0), 0);

        logger.debug("Action - Edit...: Finished"); //$NON-NLS-1$
    }
}
