package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

import java.util.Vector;

/**
 * Hides an encryption container unless its parent has two or more children. Every other model type
 * passes.
 */
public class SkipSingleContainerFilter implements IModelFilter {

	@Override
	public boolean accept(BasicModel basicModel) {
		if (basicModel instanceof EncryptionContainerModel) {
			final BasicModel parent = basicModel.getParent();
			if (parent != null) {
				final Vector<BasicModel> children = parent.getChildren();
				if (children.size() > 1) {
					// more than one child - we want to display
					return true;
				}
				// too few children - we do not want to display
				return false;
			}
			// A container without a parent is hidden as well.
			return false;
		}
		return true;
	}

}
