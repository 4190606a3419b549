/*
 * Orders tree items by comparing model names with String.compareTo, so sorting is case-sensitive:
 * "Zeta" sorts before "alpha".
 */
package at.asit.cce.gui.presenter.managers.common.presenter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * An implementation of an alphabetical ViewSorter
 */
public class AlphabeticalViewerSorter extends ViewerSorter {
	public int compare(Viewer viewer, Object e1, Object e2) {
		// The casts assume every viewer element is a BasicModel.
		BasicModel model1 = (BasicModel)e1;
		BasicModel model2 = (BasicModel)e2;
		return model1.getName().compareTo(model2.getName());
	}


}
