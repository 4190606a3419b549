/*
 * Builds the container viewer page on top of BasicManagerView. When constructed with
 * showDeleteButton true, it adds a "delete files" check box to the base composite once the base
 * init has run. getDeleteButton hands that check box to ContainerPresenter and returns null when
 * it was not requested.
 */
package at.asit.cce.gui.presenter.managers.container.presenter;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * GUI implementation of the container viewer page
 */
public class ContainerView extends BasicManagerView implements
		ContainerPresenter.Display {
	
	protected Button deleteFilesButton; // NOPMD Is used in wrapper class 
	protected boolean showDeleteButton; 

	/**
	 * @param showDeleteButton
	 *            whether the "delete files" check box is shown
	 */
	public ContainerView(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
	}
	
	@Override
	public void init(Composite parent) {
		// Runs first so that basicComposite, the parent of the check box, is set up by the base
		// view.
		super.init(parent);
		if (showDeleteButton) {
		
		    deleteFilesButton = new Button(basicComposite, SWT.CHECK);
			deleteFilesButton.setText(Messages.ContainerView_0);
			// One cell wide, aligned to the top left and not grabbing extra space, so the check
			// box keeps its natural size.
			GridData gridData = new GridData(GridData.BEGINNING);
			gridData = new GridData(GridData.BEGINNING);
			gridData.horizontalAlignment = SWT.BEGINNING;
			gridData.horizontalSpan = 1;
			gridData.verticalAlignment = SWT.BEGINNING;
			gridData.grabExcessVerticalSpace = false;
			gridData.grabExcessHorizontalSpace = false;
			deleteFilesButton.setLayoutData(gridData);
		}		
	}
	
	@Override
	public Button getDeleteButton() {
		return deleteFilesButton;
	}
	
}
