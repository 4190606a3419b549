/*
 * Builds a content page view with a caption label above a bordered area for the container content,
 * both inside one composite that fills the parent. The outer composite is returned by
 * getControlComposite, and the bordered area is exposed through getContainerContentComposite.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.contentpages;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContainerContentPageView implements ContainerContentPresenterPage.Display {

	protected Logger logger = Logger.getLogger(this.getClass()); //Logger
	protected Label informationLabel;
	protected Composite contentComposite;
	protected Composite containerContentComposite;
	protected Button deleteFilesButton;

	@Override
	public void init(Composite parent) {
		
		// FILL_BOTH together with both grab flags lets the outer composite take all the space its
		// parent's grid layout offers.
		contentComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		int ncol = 1;
		layout.numColumns = ncol;
		contentComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		contentComposite.setLayoutData(data);


		Label containerContentLabel = new Label(this.contentComposite,SWT.NONE);
		containerContentLabel.setText(Messages.ContainerContentPageView_0);
		// The label keeps its preferred size at the top left: its alignment is BEGINNING and it
		// grabs no spare space, which leaves all extra room to the content area below.
		data = new GridData(SWT.BEGINNING);
		data.horizontalSpan = 1;
		data.verticalAlignment = SWT.BEGINNING;
		data.horizontalAlignment = SWT.BEGINNING;
		data.grabExcessHorizontalSpace = false;
		data.grabExcessVerticalSpace = false;
		containerContentLabel.setLayoutData(data);
		
		// Created after the label, so the one-column grid places it below; FILL_BOTH and grabbing
		// make it take the remaining height and width.
		this.containerContentComposite = new Composite(this.contentComposite, SWT.BORDER);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		this.containerContentComposite.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		this.containerContentComposite.setLayoutData(data);
	}

	@Override
	public Composite getContainerContentComposite() {
		return this.containerContentComposite;
	}

	@Override
	public Composite getControlComposite() {
		return this.contentComposite;
	}
	
	@Override
	public Button getDeleteFilesButton() {
		return this.deleteFilesButton;
	}
	
}
